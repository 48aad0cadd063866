/*
 * Shows search suggestion strings one per row, writing each string into the row's single text
 * view.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;

import java.util.List;

public class SearchAssociateAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SearchAssociateAdapter(@Nullable List<String> data) {
        super(R.layout.item_search_associate, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvItem = helper.getView(R.id.tv_item);
        tvItem.setText(item);
    }
}
