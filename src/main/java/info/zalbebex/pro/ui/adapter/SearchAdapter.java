/*
 * Renders search results in three layouts chosen per item: entries with magnetic info, entries
 * with AliYun info, and all others, which may also show a cover image and rich text. The class
 * implements LoadMoreModule so the library can drive paging, and it keeps the latest
 * BasePagingResult next to the list. appendResult, updateResult and replaceResult all end by
 * pointing the result's results at the adapter's own data list. The stored paging result and the
 * adapter therefore share one list that holds every loaded item.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<SearchItem, BaseViewHolder> implements LoadMoreModule {
    /**
     * Most recent page result handed in. Its results list is the adapter's data list, and its
     * domain decides whether updateResult replaces that list.
     */
    private BasePagingResult<SearchItem> pagingResult;

    public SearchAdapter(@Nullable List<SearchItem> data) {
        super(R.layout.item_search, data);

    }

    /**
     * Adds the page's items only when the adapter already holds data. In every case it stores the
     * result and repoints the result's list at the adapter's list. For example, after a 20-item
     * page is appended to 20 existing rows, getResults() reports all 40.
     */
    public void appendResult(BasePagingResult<SearchItem> result) {
        if (EmptyUtil.isNotEmpty(this.getData())) {
            this.addData(result.getResults());
        }
        this.pagingResult = result;
        result.setResults(this.getData());
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchItem item) {
        ImageView ivCover = helper.getView(R.id.iv_cover);
        TextView tvTitle = helper.getView(R.id.tv_title);
        // A null entry returns before any text or visibility is set, so the row keeps what it
        // showed before.
        if (item == null) {
            return;
        }
        // In this library setGone(id, true) collapses a view and setVisible(id, true) shows it.
        // Magnetic rows show the date joined to the size, or the date alone. The counts line
        // appears only when both the download count and the complete count are present.
        if (EmptyUtil.isNotEmpty(item.getMagneticInfo())) {
            //磁力
            ivCover.setVisibility(View.GONE);
            helper.setVisible(R.id.tv_status, true);
            if (EmptyUtil.isNotEmpty(item.getMagneticInfo().getSize())) {
                helper.setText(R.id.tv_status, item.getMagneticInfo().getTime() + " · " + item.getMagneticInfo().getSize());
            } else {
                helper.setText(R.id.tv_status, item.getMagneticInfo().getTime());
            }
            if (!EmptyUtil.isEmpty(item.getMagneticInfo().getDownloadCount())
                    && !EmptyUtil.isEmpty(item.getMagneticInfo().getCompleteCount())) {
                helper.setVisible(R.id.tv_tags, true);
                helper.setText(R.id.tv_tags, "下载：" + item.getMagneticInfo().getDownloadCount()
                        + "   完成：" + item.getMagneticInfo().getCompleteCount());
            } else {
                helper.setGone(R.id.tv_tags, true);
            }
            tvTitle.setMaxLines(4);
            helper.setGone(R.id.tv_desc, true);
        } else if (EmptyUtil.isNotEmpty(item.getAliYunInfo())) {
            ivCover.setVisibility(View.GONE);
            if (EmptyUtil.isEmpty(item.getAliYunInfo().getPublisher())) {
                helper.setGone(R.id.tv_tags, true);
            } else {
                helper.setVisible(R.id.tv_tags, true);
                helper.setText(R.id.tv_tags, "来源：" + item.getAliYunInfo().getPublisher());

            }

            if (EmptyUtil.isEmpty(item.getAliYunInfo().getSize())) {
                helper.setGone(R.id.tv_status, true);
            } else {
                helper.setVisible(R.id.tv_status, true);
                helper.setText(R.id.tv_status, "收录时间: " + item.getAliYunInfo().getSize());
            }
            tvTitle.setMaxLines(4);
            // The description collapses when empty; otherwise it is capped at four lines.
            helper.setGone(R.id.tv_desc, EmptyUtil.isEmpty(item.getDescription()));
            TextView tvDec = helper.getView(R.id.tv_desc);
            tvDec.setMaxLines(4);
            tvDec.setText(item.getDescription());
        } else {
            // For all other items the cover loads only when a URL exists. Comic items fall back to
            // the default cover on a missing or failed image, and other items pass resource id 0.
            if (EmptyUtil.isEmpty(item.getCover())) {
                ivCover.setVisibility(View.GONE);
            } else {
                ivCover.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(GlideImageConfig.newBuilder()
                        .setImageView(ivCover)
                        .setFallbackResId(item.isComic() ? R.drawable.default_cover : 0)
                        .setErrorResId(item.isComic() ? R.drawable.default_cover : 0)
                        .setUrl(item.getCover()).build());
            }
            // setGone takes the emptiness check directly, so an empty status or tags value
            // collapses its view and a non-empty one is shown.
            helper.setGone(R.id.tv_status, EmptyUtil.isEmpty(item.getStatus()));
            helper.setText(R.id.tv_status, item.getStatus());
            helper.setGone(R.id.tv_tags, EmptyUtil.isEmpty(item.getTags()));
            helper.setText(R.id.tv_tags, item.getTags());
            TextView tvDec = helper.getView(R.id.tv_desc);
            // Pan-search items allow four description lines and others allow two. Parsed rich text
            // wins over the plain description, but visibility still follows the plain description.
            tvDec.setMaxLines(item.isPanSou() ? 4 : 2);
            if (EmptyUtil.isEmpty(item.getParsedRichText())) {
                tvDec.setText(item.getDescription());
            } else {
                tvDec.setText(item.getParsedRichText());
            }
            helper.setGone(R.id.tv_desc, EmptyUtil.isEmpty(item.getDescription()));

            // A description that begins with the source prefix is drawn in the highlight colour.
            // The hint colour is set in the other case because rows are reused.
            if (EmptyUtil.isNotEmpty(item.getDescription()) && item.getDescription().startsWith("来源")) {
                helper.setTextColor(R.id.tv_desc, ResUtil.getColor(R.color.text_highlight));
            } else {
                helper.setTextColor(R.id.tv_desc, ResUtil.getColor(R.color.text_hint));
            }

            // A title containing the verification phrase gets up to ten lines instead of two.
            if (EmptyUtil.isNotEmpty(item.getTitle()) && item.getTitle().contains("搜索验证")) {
                tvTitle.setMaxLines(10);
            } else {
                tvTitle.setMaxLines(2);
            }
        }
        // Runs for all three layouts: the title's rich text takes precedence over the plain title.
        if (EmptyUtil.isNotEmpty(item.getTitleRichText())) {
            tvTitle.setText(item.getTitleRichText());
        } else {
            tvTitle.setText(item.getTitle());
        }
    }

    public BasePagingResult<SearchItem> getPagingResult() {
        return pagingResult;
    }

    /**
     * Replaces the list only when the adapter is empty or the incoming result has a different
     * domain; a same-domain result is ignored while data is present. pagingResult must be set
     * whenever data exists, because its domain is read here.
     */
    public void updateResult(BasePagingResult<SearchItem> result) {
        if (EmptyUtil.isEmpty(this.getData())
                || !pagingResult.getDomain().equals(result.getDomain())) {
            this.setNewInstance(result.getResults());
            this.pagingResult = result;
            result.setResults(this.getData());
        }
    }

    /**
     * Swaps in the result's list as the adapter's data without any check, then shares that list
     * with the result as the other paths do.
     */
    public void replaceResult(BasePagingResult<SearchItem> result) {
        this.setNewInstance(result.getResults());
        this.pagingResult = result;
        result.setResults(this.getData());
    }
}
