/*
 * Offers a fixed set of five round logo drawables. The selected index starts from
 * LogoCache.getLogo(), and a check mark is shown on that row. Each row is labelled with its
 * position followed by "号".
 */
package info.zalbebex.pro.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.cache.LogoCache;

import java.util.ArrayList;

public class LogoSwitchAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Stored as a position in the list below, so cached values must follow the same order.
     */
    private int selectedIndex = LogoCache.getLogo();

    public LogoSwitchAdapter() {
        super(R.layout.item_logo, new ArrayList<Integer>() {
            {
                add(R.mipmap.logo6_round);
                add(R.mipmap.logo4_round);
                add(R.mipmap.logo5_round);
                add(R.mipmap.logo7_round);
                add(R.mipmap.logo_round);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_logo, item);

        // getItemPosition looks the item up by value; the resource ids are distinct, so each row
        // finds its own position. Labels start from 0.
        helper.setText(R.id.tv_index, getItemPosition(item) + "号");
        helper.setGone(R.id.iv_select, selectedIndex != getItemPosition(item));
        // The spacer is collapsed on the last row only.
        helper.setGone(R.id.space, getItemPosition(item) == getItemCount() - 1);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // A full refresh is needed because both the old and the new rows must redraw their check
        // marks.
        notifyDataSetChanged();
    }
}
