/*
 * Lists one row per search source, each a BasePagingResult, and names the row through SourceCache
 * from its request link. The row whose domain equals currentResult's domain is coloured with the
 * theme colour, and other rows use the content text colour. currentResult must be set before rows
 * bind, because convert reads its domain.
 */
package info.zalbebex.pro.ui.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.cache.SourceCache;
import info.zalbebex.pro.util.cache.ThemeCache;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class SearchResourceAdapter extends BaseQuickAdapter<BasePagingResult<SearchItem>, BaseViewHolder> {
    /**
     * Read once when the adapter is created, so every row of this instance uses that value.
     */
    int themeColor = ThemeCache.getToolbarColor();
    @Getter
    @Setter
    private BasePagingResult currentResult;

    public SearchResourceAdapter(@Nullable List<BasePagingResult<SearchItem>> data) {
        super(R.layout.item_search_source, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BasePagingResult<SearchItem> item) {
        helper.setText(R.id.tv_name, SourceCache.getSourceName(item.getRequestLink()));
        if (item.getDomain().equals(getCurrentResult().getDomain())) {
            helper.setTextColor(R.id.tv_name, ResUtil.getColor(themeColor));
        } else {
            helper.setTextColor(R.id.tv_name, ResUtil.resolveThemeAttribute(R.attr.text_content));
        }
    }

}
