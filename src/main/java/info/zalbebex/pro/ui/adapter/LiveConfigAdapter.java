package info.zalbebex.pro.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.LiveConfig;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.cache.ThemeCache;

public class LiveConfigAdapter extends BaseQuickAdapter<LiveConfig, BaseViewHolder> {

    private LiveConfig selectedConfig;

    @Override
    protected void convert(BaseViewHolder helper, LiveConfig item) {
        helper.setText(R.id.tv_name, item.getTitle());

        // Configs are matched to the selection by title, so every config sharing that title is
        // highlighted. With no selection, no row is highlighted.
        if (getSelectedConfig() != null && item.getTitle().equals(getSelectedConfig().getTitle())) {
            helper.setTextColor(R.id.tv_name, ResUtil.getColor(ThemeCache.getToolbarColor()));
        } else {
            helper.setTextColor(R.id.tv_name, ResUtil.getColor(R.color.text_content));
        }
    }

    public LiveConfig getSelectedConfig() {
        return selectedConfig;
    }

    protected LiveConfigAdapter() {
        super(0);
    }
}
