/*
 * A plain RecyclerView adapter that lists domain lines, labelled by their 1-based position. Each
 * row shows selection state and the measured delay. getDelayMs drives the right side: -1 shows a
 * progress bar and -2 shows a red timeout/error label. Any other value shows milliseconds, green
 * below 200 and orange otherwise. Row taps go to the OnDomainClickListener given to the
 * constructor, together with the domain and its bound position.
 */
package info.zalbebex.pro.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.DomainInfo;
import info.zalbebex.pro.util.ResUtil;

import java.util.List;

public class DomainAdapter extends RecyclerView.Adapter<DomainAdapter.ViewHolder> {
    public interface OnDomainClickListener {
        /**
         * Called on a row tap with the entry and the position it was bound at.
         */
        void onDomainClick(DomainInfo domain, int position);
    }

    private List<DomainInfo> domains;
    private OnDomainClickListener listener;

    public DomainAdapter(List<DomainInfo> domains, OnDomainClickListener listener) {
        this.domains = domains;
        this.listener = listener;
    }

    private void notifyItemClick(DomainInfo domain, int position, View event) {
        // With a null listener, taps do nothing.
        if (listener != null) {
            listener.onDomainClick(domain, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DomainInfo domain = domains.get(position);
        // The label comes from the position, not from the domain data: index 0 shows "线路1".
        holder.lineNameView.setText("线路" + (position + 1));
        // Both branches set the background and text color because holders are recycled.
        if (domain.isSelected()) {
            holder.lineNameView.setTextColor(Color.RED);
            holder.parentLayout.setBackgroundResource(R.drawable.bg_premium_plan_selector);
        } else {
            holder.parentLayout.setBackgroundResource(R.drawable.bg_plan_selector);
            holder.lineNameView.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_content));
        }
        // -1 means the measurement is still running: the spinner shows and the delay text is
        // hidden.
        if (domain.getDelayMs() == -1L) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.delayView.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.delayView.setVisibility(View.VISIBLE);
            if (domain.getDelayMs() == -2L) {
                holder.delayView.setText("超时/错误");
                holder.delayView.setTextColor(Color.RED);
            } else {
                holder.delayView.setText(domain.getDelayMs() + " ms");
                // 设置延迟显示颜色
                if (domain.getDelayMs() < 200) {
                    holder.delayView.setTextColor(Color.parseColor("#4CAF50"));
                } else {
                    holder.delayView.setTextColor(Color.parseColor("#FF9800"));
                }
            }
        }
        // The lambda captures domain and position at bind time. If the list changes without a
        // rebind, a tap reports those captured values.
        holder.itemView.setOnClickListener(event -> {
            notifyItemClick(domain, position, event);
        });
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_domain, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return domains.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout parentLayout;

        TextView lineNameView;
        TextView delayView;

        ProgressBar progressBar;

        /**
         * Looks up the four views once per holder so that each bind only reads the stored fields.
         */
        public ViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.fl_parent);
            lineNameView = view.findViewById(R.id.tvUrl);
            delayView = view.findViewById(R.id.tvDelay);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
