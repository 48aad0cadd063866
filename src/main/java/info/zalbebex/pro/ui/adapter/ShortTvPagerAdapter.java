/*
 * Feeds a list of short-video items to a RecyclerView and binds each page's ShortTvItemHolder with
 * its position and title. Every row uses the same view type and holder class, which is what lets
 * the casts in bind and detach succeed. A page's player is released as soon as its view is
 * detached from the window.
 */
package info.zalbebex.pro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.ShortTvDetailResult;

import java.util.List;

public class ShortTvPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<ShortTvDetailResult.VideoItem> videos;
    private Context context;

    public ShortTvPagerAdapter(Context context, List<ShortTvDetailResult.VideoItem> videos) {
        this.videos = videos;
        this.context = context;
    }

    /**
     * Replaces the list reference and rebinds all pages. The list must not be null, because
     * getItemCount reads its size directly.
     */
    public void setVideos(List<ShortTvDetailResult.VideoItem> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShortTvItemHolder listHolder = (ShortTvItemHolder) holder;
        // Links the holder back to this adapter before binding. The adapter position becomes the
        // player's play position.
        listHolder.setAdapter(this);
        listHolder.bindVideo(position,videos.get(position).getTitle());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_short_tv_pager, parent, false);
        return new ShortTvItemHolder(context,view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ShortTvItemHolder tvItemHolder = (ShortTvItemHolder)holder;
        //释放资源
        tvItemHolder.getPlayer().release();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

}
