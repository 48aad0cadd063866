/*
 * Fills a grid with each episode's name, trimmed of surrounding whitespace. It keeps no selection
 * state and adds no click handling of its own.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Episode;

import java.util.List;

public class SwitchDownloadItemAdapter extends BaseQuickAdapter<Episode, BaseViewHolder> {

    public SwitchDownloadItemAdapter(@Nullable List<Episode> data) {
        super(R.layout.item_grid_switch2, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Episode item) {
        TextView textView = holder.getView(R.id.tv_name);
        // The name must be non-null, since trim is called on it directly.
        textView.setText(item.getName().trim());
    }
}
