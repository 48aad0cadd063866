/*
 * Lays out colour swatches, one per colour int, and shows a selection frame over the swatch equal
 * to the chosen colour. Choosing a colour also writes it to DanmuConfig.disabledValue, the same
 * static the adapter reads its starting selection from.
 */
package info.zalbebex.pro.ui.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout;

import info.zalbebex.pro.DanmuConfig;
import info.zalbebex.pro.R;

import java.util.List;

public class SelectDanmuColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int selectedColor = DanmuConfig.disabledValue;

    public SelectDanmuColorAdapter(@Nullable List<Integer> data) {
        super(R.layout.item_danmu_color, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Integer item) {
        QMUIRadiusImageView backView = helper.getView(R.id.fl_color);
        QMUIRoundFrameLayout frontView = helper.getView(R.id.fl_selected);
        // Compares the colour ints by value after unboxing item.
        if (item == selectedColor) {
            frontView.setVisibility(View.VISIBLE);
        } else {
            frontView.setVisibility(View.GONE);
        }
        backView.setImageDrawable(new ColorDrawable(item));
    }

    /**
     * Updates the instance field and the static config together, so a newly created adapter starts
     * on the same colour, then redraws every swatch.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        //更新到静态配置类中
        DanmuConfig.disabledValue = selectedColor;
        notifyDataSetChanged();
    }
}
