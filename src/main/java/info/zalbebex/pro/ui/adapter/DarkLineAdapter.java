/*
 * Lists playback lines in the dark style. Each string holds a title and a count separated by ';'.
 * The row at selectedPosition gets the highlighted background and white text. setSelectedPosition
 * moves the highlight and rebinds all rows.
 */
package info.zalbebex.pro.ui.adapter;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.ResUtil;

import java.util.List;

public class DarkLineAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int selectedPosition;

    public DarkLineAdapter(@Nullable List<String> data, int selectedPosition) {
        super(R.layout.item_line_dark, data);
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, String item) {
        LinearLayout parent = baseViewHolder.getView(R.id.parent);
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        TextView tvCount = baseViewHolder.getView(R.id.tv_count);
        // Each item needs a non-empty part after ';'. "Line A;12" gives title "Line A" and count
        // "12". Both "Line A" and "Line A;" yield a single element, so split[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] split = item.split(";");
        tvTitle.setText(split[0]);
        tvCount.setText(split[1]);
        if (tvTitle.getText().length() > 6) {
            tvTitle.setTextSize(Dimension.SP, 12);
        } else {
            tvTitle.setTextSize(Dimension.SP, 14);
        }
        // The position comes from looking up the item value in the data list. Two equal strings
        // therefore both compare using the first one's index.
        if (getItemPosition(item) == selectedPosition) {
            // 设置成深色高亮
            parent.setBackgroundResource(R.drawable.shape_episode_dark_selected);
            tvTitle.setTextColor(Color.WHITE);
        } else {
            parent.setBackgroundResource(R.drawable.shape_episode_dark);
            tvTitle.setTextColor(ResUtil.getColor(R.color.bar_divider));
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinds all rows so the old and new highlighted rows both redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
