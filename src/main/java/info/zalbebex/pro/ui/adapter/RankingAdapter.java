/*
 * Shows ranking rows whose count label depends on the sort type given at construction. Only type 0
 * is registered, and every item is cast to Ranking. Margins, the count label and the status tag
 * are all reset on each bind, so recycled rows carry no state from the previous item.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Ranking;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class RankingAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    String sortType;

    public RankingAdapter(@Nullable List<MultiItemEntity> data, String sortType) {
        super(data);
        this.sortType = sortType;
        addItemType(0, R.layout.item_ranking);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        ConstraintLayout parent = (ConstraintLayout) helper.getView(R.id.parent);
        ImageView coverView = (ImageView) helper.getView(R.id.iv_cover);

        // The params object is changed in place and then set back, so the new margins are applied.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) parent.getLayoutParams();

        // Only the first row gets a 12dp top margin; every row gets 12dp below. The else branch
        // zeroes the top margin again for recycled views.
        if (getItemPosition(item) == 0) {
            params.topMargin = SizeUtils.dp2px(12);
            params.bottomMargin = SizeUtils.dp2px(12);
        } else {
            params.topMargin = 0;
            params.bottomMargin = SizeUtils.dp2px(12);
        }

        parent.setLayoutParams(params);

        Ranking ranking = (Ranking) item;

        GlideImageConfig glideImageConfig = GlideImageConfig.newBuilder()
                .setImageView(coverView)
                .setCenterCrop(true)
                .setUrl(ranking.getCover())
                .build();
        GlideUtils.loadImage(glideImageConfig);

        helper.setText(R.id.tv_title, ranking.getTitle());

        // A zero count makes the label invisible but keeps its space, while an empty status
        // further down collapses completely.
        if (ranking.getCount() == 0) {
            helper.setVisible(R.id.tv_count, false);
        } else {
            helper.setVisible(R.id.tv_count, true);
            // "PLAY" labels plays and "COLLECTION" labels collections; any other sort type falls
            // through to likes. For example, a count of 1500 under "PLAY" shows "1500 次播放".
            if (sortType.equals("PLAY")) {
                helper.setText(R.id.tv_count, ranking.getCount() + " 次播放");
            } else if (sortType.equals("COLLECTION")) {
                helper.setText(R.id.tv_count, ranking.getCount() + " 人收藏");
            } else {
                helper.setText(R.id.tv_count, ranking.getCount() + " 人喜欢");
            }
        }

        // Both branches set visibility, so a recycled row never shows a stale status.
        if (EmptyUtil.isEmpty(ranking.getStatus())) {
            helper.setGone(R.id.tv_status, true);
        } else {
            helper.setVisible(R.id.tv_status, true);
            helper.setText(R.id.tv_status, ranking.getStatus());
        }
    }
}
