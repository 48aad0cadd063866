/*
 * Binds Anime entries into cells of a list that supports loading more pages: each cell gets a
 * cover loaded through GlideUtils, a title, and an update label that is shown only when the entry
 * has update text.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class AnimeListAdapter extends BaseQuickAdapter<Anime, BaseViewHolder> implements LoadMoreModule {

    public AnimeListAdapter(@Nullable List<Anime> data) {
        super(R.layout.item_anime_new, data);

    }

    /**
     * Passing true picks the item_recommend layout instead of item_anime_new, so both layouts must
     * contain iv_cover, tv_name and tv_update for convert to work.
     */
    public AnimeListAdapter(@Nullable List<Anime> data, boolean isAnime) {
        super(isAnime?R.layout.item_recommend:R.layout.item_anime_new, data);

    }

    @Override
    protected void convert(BaseViewHolder holder, Anime item) {
        ImageView iv_cover = holder.getView(R.id.iv_cover);
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(iv_cover)
                .setUrl(item.getImg())
                .build());
        holder.setText(R.id.tv_name, item.getTitle());
        holder.setVisible(R.id.tv_update, EmptyUtil.isNotEmpty(item.getUpdate()));
        holder.setText(R.id.tv_update, item.getUpdate());

    }


}
