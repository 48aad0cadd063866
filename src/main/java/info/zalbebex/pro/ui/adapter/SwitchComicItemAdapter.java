/*
 * Lists episodes in a switch grid, removing nameToRemove from each label and highlighting the
 * episode whose link ends with the current link. setCurrentLink reduces the link it is given
 * through HttpParamUtil.getRequestPath before storing it, and the suffix match uses that stored
 * value.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.ResUtil;

import java.util.List;

public class SwitchComicItemAdapter extends BaseQuickAdapter<Episode, BaseViewHolder> {
    String currentLink;
    String nameToRemove;

    public SwitchComicItemAdapter(@Nullable List<Episode> data, String link,String nameToRemove) {
        super(R.layout.item_grid_switch, data);
        currentLink = link;
        this.nameToRemove = nameToRemove;
    }

    @Override
    protected void convert(BaseViewHolder holder, Episode item) {
        TextView tv = holder.getView(R.id.tv_name);
        FrameLayout parent = holder.getView(R.id.fl_parent);
        // Removes every occurrence and then trims. For example, a name "Title 03" with
        // nameToRemove "Title" is shown as "03".
        tv.setText(item.getName().replace(nameToRemove,"").trim());
        // A null or empty current link leaves every item in the white, unhighlighted style.
        if (EmptyUtil.isNotEmpty(currentLink) && item.getLink().endsWith(currentLink)) {
            tv.setTextColor(ResUtil.getColor(R.color.text_highlight));
        } else {
            if (parent.getChildCount() >= 2) {
                parent.removeViewAt(1);
            }
            tv.setTextColor(ResUtil.getColor(R.color.white));
        }
    }

    public void setCurrentLink(String currentLink) {
        currentLink = HttpParamUtil.getRequestPath(currentLink);
        this.currentLink = currentLink;
        notifyDataSetChanged();
    }
}
