/*
 * Chooses and installs the seek bar thumb drawable for the video player. getSeekThumbResId maps an
 * index stored in PlayerCache to one of 28 drawables. The first is the default thumb from the
 * com.shuyu.gsyvideoplayer R class, and the rest are the app's own. applySeekThumb sets a given
 * drawable id on a SeekBar; only the default id is set unchanged, and any other is resized first.
 */
package info.zalbebex.pro.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.shuyu.gsyvideoplayer.R;

import info.zalbebex.pro.util.cache.PlayerCache;

import java.util.ArrayList;
import java.util.List;

public class ThumbUtils {


    public static int getSeekThumbResId() {
        int thumbPosition = PlayerCache.getThumbPosition();
        // The list is rebuilt on each call. Index 0 is the library default and indexes 1 to 27 are
        // the app thumbs, so valid stored values run from 0 to 27.
        List<Integer> list = new ArrayList<Integer>(){
            {
                add(R.drawable.video_seek_thumb);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb1);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb2);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb3);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb4);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb5);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb6);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb7);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb8);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb9);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb10);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb11);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb12);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb13);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb14);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb15);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb16);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb17);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb18);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb19);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb20);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb21);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb22);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb23);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb24);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb25);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb26);
                add(info.zalbebex.pro.R.drawable.icon_seek_thumb27);

            }
        };
        // Any stored index outside 0 to 27, such as -1, falls back to the default thumb.
        return (thumbPosition < 0 || thumbPosition > list.size() - 1) ?
                R.drawable.video_seek_thumb : list.get(thumbPosition);
    }

     public static void applySeekThumb(SeekBar seekBar, int resId) {
        if (seekBar == null) {
            return;
        }
        try {
            // The library default is set as it is; every other id is rescaled below.
            if (resId == R.drawable.video_seek_thumb) {
                seekBar.setThumb(ContextCompat.getDrawable(seekBar.getContext(), resId));
            } else {
                Drawable thumbDrawable = ContextCompat.getDrawable(seekBar.getContext(), resId);
                // Height over intrinsic width keeps the image's proportions. A 60x90 image has
                // ratio 1.5, so where 15dp is 45 pixels it becomes 45x67 after truncation.
                float ratio = (1.0f * thumbDrawable.getIntrinsicHeight() /
                        thumbDrawable.getIntrinsicWidth());
                // The cast requires a BitmapDrawable. Anything else throws, as does a null
                // drawable; the catch below absorbs it and the SeekBar keeps its previous thumb.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(seekBar.getContext().getResources(),
                        Bitmap.createScaledBitmap(((BitmapDrawable) thumbDrawable).getBitmap(),
                                SizeUtils.dp2px(15.0f), (int) (SizeUtils.dp2px(15.0f) * ratio), true));
                // The bounds are set to the scaled bitmap's intrinsic size so the SeekBar lays the
                // thumb out at that size.
                bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(),
                        bitmapDrawable.getIntrinsicHeight());
                seekBar.setThumb(bitmapDrawable);
                seekBar.setThumbOffset(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
