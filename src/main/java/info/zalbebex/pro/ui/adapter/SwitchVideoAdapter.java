/*
 * Lists video sources by name. The selected row gets the highlight colour and its check icon, and
 * the other rows use the theme's text_content colour. setSelectedPosition redraws all rows.
 */
package info.zalbebex.pro.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.VideoItem;
import info.zalbebex.pro.util.ResUtil;

import java.util.List;

public class SwitchVideoAdapter extends BaseQuickAdapter<VideoItem, BaseViewHolder> {
    private int selectedPosition = 0;

    public SwitchVideoAdapter(List<VideoItem> list) {
        super(R.layout.item_video, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoItem item) {
        helper.setText(R.id.tv_name, item.getName());

        helper.setTextColor(R.id.tv_name,
                selectedPosition == getItemPosition(item) ? ResUtil.getColor(R.color.text_highlight)
                        : ResUtil.resolveThemeAttribute(R.attr.text_content));

        // Hides the check icon on every row except the selected one.
        helper.setGone(R.id.iv_select, selectedPosition != getItemPosition(item));

        // Hides the bottom spacer on the last row only. With 5 items, only position 4 has no
        // spacer.
        helper.setGone(R.id.space, getItemPosition(item) == getItemCount() - 1); // 最后一个item不显示底部间隔
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
