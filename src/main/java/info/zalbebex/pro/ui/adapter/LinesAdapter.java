/*
 * Shows each line string as a rounded button, with one selected index drawn in white and the rest
 * in the hint colour. The host changes the selection through setSelectedIndex.
 */
package info.zalbebex.pro.ui.adapter;

import android.content.res.ColorStateList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.ResUtil;

import java.util.List;

/**
 * 线路适配器
 */
public class LinesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public LinesAdapter(@Nullable List<String> data) {
        super(R.layout.item_line, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        QMUIRoundButton roundButton = helper.getView(R.id.roundBtn);

        // The button label comes from the string itself. Every "js:" is removed; otherwise, a
        // string containing "#" shows only its text before the first "#", e.g. "name#rest" shows
        // "name"; any other string is shown as is.
        if (item.contains("js:")) {
            roundButton.setText(item.replace("js:", ""));
        } else if (item.contains("#")) {
            roundButton.setText(item.split("#")[0]);
        } else {
            roundButton.setText(item);
        }

        // The header count is subtracted so selectedIndex is compared as an index into the data
        // list, not a raw adapter position.
        if (selectedIndex == helper.getAdapterPosition() - getHeaderLayoutCount()) {
            roundButton.setStrokeColors(ColorStateList.valueOf(ResUtil.getColor(R.color.white)));
            roundButton.setTextColor(ResUtil.getColor(R.color.white));
        } else {
            roundButton.setStrokeColors(ColorStateList.valueOf(ResUtil.getColor(R.color.text_hint)));
            roundButton.setTextColor(ResUtil.getColor(R.color.text_hint));
        }
    }

    /**
     * Starts at 0, so the first line is highlighted until the host says otherwise.
     */
    private int selectedIndex = 0;

    /**
     * When isNotifyData is false the index changes silently, and rows keep their old colours until
     * something else rebinds them.
     */
    public void setSelectedIndex(int selectedIndex, boolean isNotifyData) {
        this.selectedIndex = selectedIndex;
        if (isNotifyData)
            this.notifyDataSetChanged();
    }
}
