/*
 * Draws category tabs from strings of the form label&rest, highlighting the tab whose whole string
 * equals selectedItem with a background, bold text and the highlight color.
 */
package info.zalbebex.pro.ui.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.ResUtil;

public class CategoryTabAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Compared with equals against the full item, suffix included; null leaves every tab plain,
     * and assigning it does not refresh the list by itself.
     */
    String selectedItem;

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        TextView tv_name = holder.getView(R.id.tv_name);
        // Shows only the text before the first '&', so "Action&12" shows "Action"; a string
        // without '&' is shown whole.
        tv_name.setText(item.split("&")[0]);
        if (item.equals(selectedItem)){
            tv_name.setBackgroundResource(R.drawable.shape_category_select);
            Paint tp = tv_name.getPaint();
            tp.setFakeBoldText(true);
            tv_name.setTextColor(ResUtil.getColor(R.color.text_highlight));
        }else {
            // The selected branch's background, color and bold flag are all reset here, since a
            // recycled tab view may still carry the highlight.
            tv_name.setBackground(null);
            Paint tp = tv_name.getPaint();
            tv_name.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_content));
            tp.setFakeBoldText(false);

        }



    }

    protected CategoryTabAdapter() {
        super(R.layout.item_category_tab);
    }
}
