/*
 * Shows a row of image thumbnails loaded with Glide. The selected thumbnail is fully opaque with a
 * coloured border, and the others are dimmed. Tapping a thumbnail moves the selection, redraws
 * only the old and new cells, and then reports the tapped position to the optional listener.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import info.zalbebex.pro.util.SizeUtils;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder>{

    /**
     * Must be non-null, since getItemCount reads its size directly.
     */
    List<String> imageUrls;


    private OnItemClickListener itemClickListener;
    private int selectedPosition = 0;


    public ThumbnailAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(imageUrls.get(position))
                .into((ImageView) holder.itemView);

        // 设置点击效果
        if (selectedPosition == position) {
            holder.itemView.setAlpha(1.0f); // 设置为完全不透明
            holder.itemView.setBackgroundColor(android.graphics.Color.parseColor("#FF6B81")); // 设置边框颜色
            // The 4px padding lets the background colour show around the image as a frame.
            // Unselected cells reset padding and background because recycled views keep their old
            // values.
            holder.itemView.setPadding(4, 4, 4, 4); // 设置边框宽度
        } else {
            holder.itemView.setAlpha(0.6f); // 设置为半透明
            holder.itemView.setBackgroundColor(android.graphics.Color.TRANSPARENT); // 去除边框颜色
            holder.itemView.setPadding(0, 0, 0, 0); // 去除边框宽度
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            // Redrawing both the old and the new position clears the previous frame. For example,
            // moving from 2 to 5 rebinds only rows 2 and 5.
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        int width = SizeUtils.dp2px(60.0F);
        int marginRight = SizeUtils.dp2px(8.0F);
        // Each thumbnail is 60dp wide and 1.5 times as tall, giving 90dp, with an 8dp gap on its
        // right.
        ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(width, (int) (width * 1.5));
        params.setMargins(0, 0, marginRight, 0);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
