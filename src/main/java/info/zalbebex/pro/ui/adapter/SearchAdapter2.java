/*
 * Binds search results into a card that has a type tag, source, time, file count, tags and
 * description. Each item goes to one of three binders: magnetic info first, then AliYun info, and
 * the net-disk binder for everything else. Each binder sets the visibility of all eight views it
 * receives, so a reused row can switch between kinds without keeping visibility from an earlier
 * kind. Paging results share the adapter's list as in SearchAdapter, and updateResult hands off to
 * replaceResult.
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

public class SearchAdapter2 extends BaseQuickAdapter<SearchItem, BaseViewHolder> implements LoadMoreModule {
    private BasePagingResult<SearchItem> pagingResult;

    public SearchAdapter2(@Nullable List<SearchItem> data) {
        super(R.layout.item_search2, data);
    }


    /**
     * Adds the page's items only when data already exists, then stores the result and points its
     * list at the adapter's list, so it reports every loaded item.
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
        // A null entry returns before any view lookup or binding.
        if (item == null) {
            return;
        }
        ImageView ivCover = helper.getView(R.id.iv_cover);
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvType = helper.getView(R.id.tv_type_tag);
        TextView tvSource = helper.getView(R.id.tv_source);
        TextView tvTime = helper.getView(R.id.tv_time);
        TextView tvDes = helper.getView(R.id.tv_desc);
        TextView tvTags = helper.getView(R.id.tv_tags);
        TextView tvFileCount = helper.getView(R.id.tv_file_size);


        // An item that carries both magnetic and AliYun info is rendered as magnetic because that
        // check comes first.
        if (EmptyUtil.isNotEmpty(item.getMagneticInfo())) {
            //磁力
            bindMagneticView(helper, item, ivCover, tvTitle, tvType, tvSource, tvTime, tvDes, tvTags, tvFileCount);
        } else if (EmptyUtil.isNotEmpty(item.getAliYunInfo())) {
            //阿里云
            bindAliYunView(helper, item, ivCover, tvTitle, tvType, tvSource, tvTime, tvDes, tvTags, tvFileCount);
        } else {
            //百度/迅雷/夸克等网盘
            bindNetDiskView(helper, item, ivCover, tvTitle, tvType, tvSource, tvTime, tvDes, tvTags, tvFileCount);
        }
        // Set after the binders and always from the plain title; the binders only choose its line
        // limit.
        tvTitle.setText(item.getTitle());
    }


    /**
     * Gives the type tag a fixed label with the magnetic background and highlight colour. The
     * source view is always shown with the name resolveSourceName derives from the link, even when
     * that name is empty.
     */
    private void bindMagneticView(BaseViewHolder helper, SearchItem item, ImageView ivCover, TextView tvTitle, TextView tvType, TextView tvSource, TextView tvTime,
                                  TextView tvDes, TextView tvTags, TextView fileSize) {
        ivCover.setVisibility(View.GONE);
        //设置类型为磁力
        tvType.setVisibility(View.VISIBLE);
        tvType.setText("磁力");
        tvType.setBackgroundResource(R.drawable.bg_magnetic_tag);
        tvType.setTextColor(ResUtil.getColor(R.color.text_highlight));
        tvSource.setVisibility(View.VISIBLE);
        tvSource.setText(resolveSourceName(item.getLink()));
        //日期
        if (EmptyUtil.isNotEmpty(item.getMagneticInfo().getTime())) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(item.getMagneticInfo().getTime());
        } else {
            tvTime.setVisibility(View.GONE);
        }
        //文件大小
        if (EmptyUtil.isNotEmpty(item.getMagneticInfo().getSize())) {
            fileSize.setVisibility(View.VISIBLE);
            fileSize.setText(item.getMagneticInfo().getSize());
        } else {
            fileSize.setVisibility(View.GONE);
        }
        // The tags line prefers the download and complete counts and needs both of them. Otherwise
        // it falls back to the publisher, and with neither it collapses. The description is always
        // hidden for this kind.
        if (EmptyUtil.isNotEmpty(item.getMagneticInfo().getDownloadCount()) && EmptyUtil.isNotEmpty(item.getMagneticInfo().getCompleteCount())) {
            tvTags.setVisibility(View.VISIBLE);
            tvTags.setText("下载：" + item.getMagneticInfo().getDownloadCount() + "  完成：" + item.getMagneticInfo().getCompleteCount());
        } else if (EmptyUtil.isNotEmpty(item.getMagneticInfo().getPublisher())) {
            tvTags.setVisibility(View.VISIBLE);
            tvTags.setText("发布者：" + item.getMagneticInfo().getPublisher());

        } else {
            tvTags.setVisibility(View.GONE);
        }
        tvDes.setVisibility(View.GONE);
        tvTitle.setMaxLines(4);
    }

    /**
     * Gives the type tag a fixed label with its own background and colour. The source view shows
     * the publisher or a default label when there is none.
     */
    private void bindAliYunView(BaseViewHolder helper, SearchItem item, ImageView ivCover, TextView tvTitle, TextView tvType, TextView tvSource, TextView tvTime,
                                TextView tvDes, TextView tvTags, TextView tvFileCount) {
        ivCover.setVisibility(View.GONE);
        //设置类型为阿里云
        tvType.setVisibility(View.VISIBLE);
        tvType.setText("阿里云");
        tvType.setBackgroundResource(R.drawable.bg_alipay_tag);
        tvType.setTextColor(ResUtil.getColor(R.color.yellow_dark));
        //替换阿里云来源
        tvSource.setVisibility(View.VISIBLE);
        if (EmptyUtil.isNotEmpty(item.getAliYunInfo().getPublisher())) {
            tvSource.setText(item.getAliYunInfo().getPublisher());
        } else {
            tvSource.setText("阿里云盘");
        }
        //设置时间
        if (EmptyUtil.isNotEmpty(item.getAliYunInfo().getSize())) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(item.getAliYunInfo().getSize());
        } else {
            tvTime.setVisibility(View.GONE);
        }

        //设置文件数量
        if (EmptyUtil.isNotEmpty(item.getAliYunInfo().getFileCount())) {
            tvFileCount.setVisibility(View.VISIBLE);
            tvFileCount.setText(item.getAliYunInfo().getFileCount() + " 文件");
        } else {
            tvFileCount.setVisibility(View.GONE);
        }
        tvTags.setVisibility(View.GONE);
        // A non-empty description is shown at up to four lines.
        if (EmptyUtil.isNotEmpty(item.getDescription())) {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setMaxLines(4);
            tvDes.setText(item.getDescription());
        } else {
            tvDes.setVisibility(View.GONE);
        }
        tvTitle.setMaxLines(4);
    }

    /**
     * Loads the cover as SearchAdapter does: only when a URL exists, with the default cover as
     * fallback for comics only.
     */
    private void bindNetDiskView(BaseViewHolder helper, SearchItem item, ImageView ivCover, TextView tvTitle, TextView tvType, TextView tvSource, TextView tvTime,
                                 TextView tvDes, TextView tvTags, TextView tvFileCount) {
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
        //类型标签
        if (item.getNetDiskInfo() != null && EmptyUtil.isNotEmpty(item.getNetDiskInfo().getName())) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(item.getNetDiskInfo().getName());
            tvType.setBackgroundResource(R.drawable.bg_disk_type_tag);
            tvType.setTextColor(ResUtil.getColor(R.color.common_blue));
        } else if (item.isPanSou()) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText("网盘");
            tvType.setBackgroundResource(R.drawable.bg_disk_type_tag);
            tvType.setTextColor(ResUtil.getColor(R.color.common_blue));
        } else if (EmptyUtil.isNotEmpty(item.getLink()) && item.getLink().startsWith("magnet")) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText("磁力");
            tvType.setBackgroundResource(R.drawable.bg_magnetic_tag);
            tvType.setTextColor(ResUtil.getColor(R.color.text_highlight));

        } else {
            tvType.setVisibility(View.GONE);

        }
        // The source view shows the tags and the time view shows the status. The file-count and
        // tags views are always hidden for this kind.
        if (EmptyUtil.isNotEmpty(item.getTags())) {
            tvSource.setVisibility(View.VISIBLE);
            tvSource.setText(item.getTags());
        } else {
            tvSource.setVisibility(View.GONE);
        }
        if (EmptyUtil.isNotEmpty(item.getStatus())) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(item.getStatus());
        } else {
            tvTime.setVisibility(View.GONE);
        }
        tvFileCount.setVisibility(View.GONE);
        tvTags.setVisibility(View.GONE);

        // Visibility and colour follow the plain description, while the text prefers parsed rich
        // text. The line limit is four for pan-search items and two otherwise, and both colours
        // are set explicitly for reused rows.
        if (EmptyUtil.isNotEmpty(item.getDescription())) {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setMaxLines(item.isPanSou() ? 4 : 2);
            if (EmptyUtil.isNotEmpty(item.getParsedRichText())) {
                tvDes.setText(item.getParsedRichText());
            } else {
                tvDes.setText(item.getDescription());
            }
            if (item.getDescription().startsWith("来源")) {
                tvDes.setTextColor(ResUtil.getColor(R.color.text_highlight));
            } else {
                tvDes.setTextColor(ResUtil.getColor(R.color.text_hint));
            }

        } else {
            tvDes.setVisibility(View.GONE);
        }
        // A title containing the verification phrase gets ten lines; every other title gets two.
        if (EmptyUtil.isNotEmpty(item.getTitle()) && item.getTitle().contains("搜索验证")) {
            tvTitle.setMaxLines(10);
        } else {
            tvTitle.setMaxLines(2);
        }
    }


    /**
     * Checks host fragments in the listed order and returns the first match. A null or empty link
     * and a link that matches nothing both return "". The magnet prefix is checked last, so a
     * magnet link that also contains a listed fragment gets that host's name.
     */
    private String resolveSourceName(String link) {
        if (EmptyUtil.isEmpty(link)) return "";
        if (link.contains("pan.baidu.com")) return "百度网盘";
        if (link.contains("aliyundrive.com") || link.contains("alipan.com")) return "阿里云盘";
        if (link.contains("quark.cn")) return "夸克网盘";
        if (link.contains("xunlei.com")) return "迅雷网盘";
        if (link.contains("115.com")) return "115网盘";
        if (link.contains("uc.cn")) return "UC网盘";
        if (link.startsWith("magnet")) return "磁力链接";
        return "";
    }


    /**
     * Replaces the list only when the adapter is empty or the domain changed. pagingResult must
     * already be set whenever data exists, because its domain is read.
     */
    public void updateResult(BasePagingResult<SearchItem> result) {
        if (EmptyUtil.isEmpty(this.getData()) || !pagingResult.getDomain().equals(result.getDomain())) {
            replaceResult(result);
        }
    }

    /**
     * Installs the result's list as the adapter's data, stores the result, and points the result
     * back at that same list.
     */
    public void replaceResult(BasePagingResult<SearchItem> result) {
        this.setNewInstance(result.getResults());
        this.pagingResult = result;
        result.setResults(this.getData());
    }
}
