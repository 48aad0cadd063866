/*
 * Lists API choices as strings of the form prefix#name with a checkbox, checking the single row
 * whose position equals selectedPosition, which starts at the first row.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;

import java.util.List;

public class ApiSwitchAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int selectedPosition = 0;

    public ApiSwitchAdapter(@Nullable List<String> data) {
        super(R.layout.item_api, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Shows the text between the first and second '#', so "1#Main" shows "Main"; an item
        // without '#' makes index 1 throw.
        helper.setText(R.id.tv_name, item.split("#")[1]);
        CheckBox checkBox = helper.getView(R.id.checkbox);
        int connectionPosition = getItemPosition(item);
        boolean isChecked = connectionPosition == selectedPosition;
        checkBox.setChecked(isChecked);

    }

    /**
     * Redraws every row so both the previously checked and the newly checked box update.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
