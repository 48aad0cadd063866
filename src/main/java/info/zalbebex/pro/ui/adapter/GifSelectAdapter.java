/*
 * Shows a list of GIF avatars, loading each URL into iv_logo through GlideUtils with animation and
 * cross-fade enabled. The constructor also reads the current logo value from LogoCache once and
 * keeps it in logoValue.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.GifAvatar;
import info.zalbebex.pro.util.cache.LogoCache;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class GifSelectAdapter extends BaseQuickAdapter<GifAvatar, BaseViewHolder> {

    /**
     * Read once in the constructor, so later LogoCache changes do not reach this instance.
     */
    private int logoValue;

    public GifSelectAdapter(@Nullable List<GifAvatar> data) {
        super(R.layout.item_gif_avatar, data);
        logoValue = LogoCache.getLogo();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final GifAvatar gifAvatar) {
        ImageView ivLogo = baseViewHolder.getView(R.id.iv_logo);
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(ivLogo)
                .setAnimate(true)
                .setUrl(gifAvatar.getUrl())
                .setCrossFade(true)
                .build());
    }

}
