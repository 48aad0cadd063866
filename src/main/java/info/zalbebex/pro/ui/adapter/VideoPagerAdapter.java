/*
 * Supplies a RecyclerView with one short-video row per URL string, inflating the same layout for
 * every position and passing the URL and position to a RecyclerItemNormalHolder, which is also
 * given this adapter. The constructor keeps the caller's list reference, so addItem appends to
 * that same list. Each row's player is paused, stripped of callbacks and released when the row
 * leaves the window, and released again when the holder is recycled.
 */
package info.zalbebex.pro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.EmptyUtil;

import java.util.List;

public class VideoPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;
    private Context context;

    public VideoPagerAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type for every position, so any holder can be reused for any URL.
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_short_video, parent, false);
        return new RecyclerItemNormalHolder(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ((RecyclerItemNormalHolder) holder).setAdapter(this);
        ((RecyclerItemNormalHolder) holder).bindVideo(position, items.get(position));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        RecyclerItemNormalHolder normalHolder = (RecyclerItemNormalHolder) holder;
        // A holder may have no player yet; then there is nothing to stop.
        if (normalHolder.getVideoPlayer() == null) {
            return;
        }
        // Pause first, then drop callbacks so no player events reach this holder while it is off
        // screen, and only then release.
        normalHolder.getVideoPlayer().onVideoPause();
        normalHolder.getVideoPlayer().setVideoAllCallBack(null);

        normalHolder.getVideoPlayer().release();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        RecyclerItemNormalHolder normalHolder = (RecyclerItemNormalHolder) holder;
        if (normalHolder.getVideoPlayer() == null) {
            return;
        }

        normalHolder.getVideoPlayer().release();
    }

    public void addItem(String url) {
        items.add(url);
        // The new URL is the last element, so its index is the new size minus one; with 5 items
        // before the add, position 5 is announced.
        notifyItemInserted(getItemCount() - 1);
    }

    public boolean containsItem(String url) {
        // An empty list answers false without a lookup.
        if (EmptyUtil.isEmpty(items)) {
            return false;
        }
        return items.contains(url);
    }
}
