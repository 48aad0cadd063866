/*
 * Binds week-update entries into a multi-type quick adapter that registers only item type 0, and
 * casts every entity to WeekUpdate. For each row, convert sets margins by position, shows or hides
 * the cover and loads it through Glide, sets the title, and styles the status line by whether the
 * entry is new, with a fixed placeholder when the chapter is empty. The toolbar colour used for
 * new entries is read from ThemeCache once per adapter instance.
 */
package info.zalbebex.pro.ui.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.WeekUpdate;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

public class WeekUpdateAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Read when the adapter is built, so a later theme change does not reach an existing adapter.
     */
    int newStatusColor = ThemeCache.getToolbarColor();

    public WeekUpdateAdapter() {
        // Entities must report item type 0 to map to this layout.
        addItemType(0, R.layout.item_week_update);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity multiItemEntity) {

        ConstraintLayout parent = helper.getView(R.id.parent);
        ImageView iv_cover = helper.getView(R.id.iv_cover);

        // Hidden on every bind, so a recycled row never shows a count.
        helper.setVisible(R.id.tv_count, false);

        WeekUpdate weekUpdate = (WeekUpdate) multiItemEntity;

        // Both margins are written in each branch, so a recycled row never keeps the margins of
        // its previous position.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) parent.getLayoutParams();
        // Only the first row gets a 12dp top margin; every row has a 12dp bottom margin, giving
        // 12dp above the list and between all rows.
        if (getItemPosition(multiItemEntity) == 0) {
            layoutParams.topMargin = SizeUtils.dp2px(12f);
            layoutParams.bottomMargin = SizeUtils.dp2px(12f);
        } else {
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = SizeUtils.dp2px(12f);
        }
        parent.setLayoutParams(layoutParams);

        if (EmptyUtil.isEmpty(weekUpdate.getCover())) {
            iv_cover.setVisibility(View.GONE);
        } else {
            // Set back to visible explicitly, because a recycled view may have been hidden for an
            // entry without a cover.
            iv_cover.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(iv_cover)
                .setCrossFade(true).setUrl(weekUpdate.getCover()).build());
        }

        helper.setText(R.id.tv_title, weekUpdate.getTitle());

        TextView tv_status = helper.getView(R.id.tv_status);

        // New entries are bold and use the cached toolbar colour; others use the regular face and
        // the description colour, both passed through ResUtil.getColor.
        tv_status.setTypeface(weekUpdate.isNew() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tv_status.setTextColor(ResUtil.getColor(weekUpdate.isNew() ? newStatusColor : R.color.text_description));

        // An empty chapter shows a fixed placeholder message instead of blank text.
        if (EmptyUtil.isEmpty(weekUpdate.getChapter())) {
            tv_status.setText("更新失踪了~");
        } else {
            tv_status.setText(weekUpdate.getChapter());
        }
    }
}
