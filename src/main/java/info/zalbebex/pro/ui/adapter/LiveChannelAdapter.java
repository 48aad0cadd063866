/*
 * Binds each channel's name into the row's name text view.
 */
package info.zalbebex.pro.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.LiveConfig;

public class LiveChannelAdapter extends BaseQuickAdapter<LiveConfig.Channel, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, LiveConfig.Channel item) {
        helper.setText(R.id.tv_name, item.getName());
    }

    protected LiveChannelAdapter() {
        super(0);
    }
}
