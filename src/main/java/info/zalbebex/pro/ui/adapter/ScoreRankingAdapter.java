/*
 * Binds one ranking row: an avatar loaded at low priority with a cross-fade, the nickname, a
 * zero-padded rank number coloured by position, and a secondary line taken from whichever of
 * creation time, score or count the entry carries. A sign-in count or a signature can then fill
 * the description line.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.privenix.core.utils.ResUtil;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.ScoreRanking;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class ScoreRankingAdapter extends BaseQuickAdapter<ScoreRanking, BaseViewHolder> {

    public ScoreRankingAdapter(@Nullable List<ScoreRanking> list) {
        super(R.layout.item_score_ranking, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScoreRanking item) {
        ImageView ivHead = helper.getView(R.id.iv_face);
        GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(ivHead).setUrl(item.getAvatar())
                .setPriority(Priority.LOW).setCrossFade(true).build());
        helper.setText(R.id.tv_username, item.getNickname());
        // The rank comes from where the item sits in the adapter's data list, not from any field
        // of the entry, so it follows list order. One is added for display: index 0 shows "01",
        // index 8 shows "09" and index 9 shows "10".
        int position = getItemPosition(item);
        if (position < 9) {
            helper.setText(R.id.tv_num, "0" + (position + 1));
        } else {
            helper.setText(R.id.tv_num, "" + (position + 1));
        }
        // Indexes 0 to 2 get the red toolbar colour and every later row gets the hint colour; both
        // cases are set because rows are reused.
        if (position <= 2) {
            helper.setTextColor(R.id.tv_num, ResUtil.getColor(R.color.colorToolbar_red));
        } else {
            helper.setTextColor(R.id.tv_num, ResUtil.getColor(R.color.text_hint));
        }
        // Only the first non-empty value of creation time, score and count is used, in that order.
        // A count hides the time view and writes its text into the description view instead.
        if (EmptyUtil.isNotEmpty(item.getCreateTime())) {
            helper.setGone(R.id.tv_time, false);
            helper.setText(R.id.tv_time, item.getCreateTime());
        } else if (EmptyUtil.isNotEmpty(item.getScore())) {
            helper.setGone(R.id.tv_time, false);
            helper.setText(R.id.tv_time, "" + item.getScore());
        } else if (EmptyUtil.isNotEmpty(item.getCount())) {
            helper.setGone(R.id.tv_time, true);
            helper.setGone(R.id.tv_desc, false);
            helper.setText(R.id.tv_desc, "观看了约" + item.getCount() + "集动漫");
        }

        // A sign-in count overrides whatever the count branch wrote. The signature is used only
        // when no count is present, and it is shown only on the first three rows.
        if (EmptyUtil.isNotEmpty(item.getSignCount())) {
            helper.setGone(R.id.tv_desc, false);
            helper.setText(R.id.tv_desc, "累计打卡" + item.getSignCount() + "天");
        } else if (EmptyUtil.isNotEmpty(item.getSign()) && EmptyUtil.isEmpty(item.getCount())) {
            if (position <= 2) {
                helper.setVisible(R.id.tv_desc, true);
                helper.setText(R.id.tv_desc, item.getSign());
            } else {
                helper.setGone(R.id.tv_desc, true);
            }
        }
    }
}
