/*
 * Lists paging results labelled by their request link and highlights the one whose link matches
 * the selected result. The theme colour is read once at construction. Changing the selection does
 * not redraw the list by itself.
 */
package info.zalbebex.pro.ui.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.cache.ThemeCache;

import java.util.List;

public class PanSearchResourceAdapter extends BaseQuickAdapter<BasePagingResult<SearchItem>, BaseViewHolder> {

    private BasePagingResult selectedResult;
    int themeColor;

    public PanSearchResourceAdapter(@Nullable List<BasePagingResult<SearchItem>> data) {
        super(R.layout.item_search_source, data);

        // Read once here, so a later theme change only shows up in a newly built adapter.
        themeColor = ThemeCache.getToolbarColor();
    }

    @Override
    protected void convert(BaseViewHolder helper, BasePagingResult<SearchItem> item) {
        helper.setText(R.id.tv_name, item.getRequestLink());

        // The selected result is dereferenced here, so setSelectedResult must be called before the
        // first bind. Rows are matched by link text, so every result sharing the selected link is
        // highlighted.
        if (item.getRequestLink().equals(getSelectedResult().getRequestLink())) {
            helper.setTextColor(R.id.tv_name, ResUtil.getColor(themeColor));
        } else {
            helper.setTextColor(R.id.tv_name, ResUtil.resolveThemeAttribute(R.attr.text_content));
        }
    }

    public BasePagingResult getSelectedResult() {
        return selectedResult;
    }

    /**
     * No notify is issued; the caller must refresh the list for highlights to move.
     */
    public void setSelectedResult(BasePagingResult selectedResult) {
        this.selectedResult = selectedResult;
    }
}
