/*
 * Shows collections as cover-and-title tiles and lets the user toggle them into a shared selection
 * list capped at nine. The adapter edits the selectedCollections list it was given, so the caller
 * sees changes directly. After each accepted toggle it runs the listener so the caller can refresh
 * anything that depends on the selection.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Collection;

import java.util.List;

public class SelectCollectionAdapter extends RecyclerView.Adapter<SelectCollectionAdapter.ViewHolder> {

    private List<Collection> collections;
    /**
     * Owned by the caller and changed in place here. Membership goes through contains and remove,
     * so it follows Collection's equality.
     */
    private List<Collection> selectedCollections;
    private Runnable selectionListener;

    public SelectCollectionAdapter(List<Collection> collections, List<Collection> selectedCollections, Runnable listener) {
        this.collections = collections;
        this.selectedCollections = selectedCollections;
        this.selectionListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_collection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Collection collection = collections.get(position);
        holder.title.setText(collection.getTitle());
        Glide.with(holder.itemView.getContext())
                .load(collection.getCover())
                .placeholder(R.color.text_hint)  // 添加占位图资源 ID
                .into(holder.cover);

        // Selection is read at bind time and captured by the click handler. The mask and the tick
        // icon are shown or hidden together.
        final boolean isSelected = selectedCollections.contains(collection);
        holder.selectedMask.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            toggleSelection(isSelected, collection, position, v);
        });
    }

    /**
     * Removes a selected item or adds an unselected one, then redraws only that row and notifies
     * the listener.
     */
    private void toggleSelection(boolean isSelected, Collection collection, int position, View v) {
        if (isSelected) {
            selectedCollections.remove(collection);
        } else {
            // Caps the selection at nine. With nine already chosen, tapping another shows a toast
            // and returns before the redraw and the listener, so nothing changes.
            if (selectedCollections.size() < 9) {
                selectedCollections.add(collection);
            } else {
                Toast.makeText(v.getContext(), "最多只能选择9部作品哦", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        notifyItemChanged(position);

        if (selectionListener != null) {
            selectionListener.run();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the list shows no rows.
        return collections == null ? 0 : collections.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding does not repeat the lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        View selectedMask;
        ImageView selectedIcon;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            selectedMask = itemView.findViewById(R.id.view_selected_mask);
            selectedIcon = itemView.findViewById(R.id.iv_selected_icon);
        }
    }
}
