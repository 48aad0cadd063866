/*
 * Renders recommendation plates. Each plate row has a name, an optional description and a nested
 * horizontal list of anime. The nested adapter is created once per view holder and given new data
 * on later binds. Tapping an anime opens its detail screen through UIHelper with its title and
 * link, which requires the adapter's context to be an Activity.
 */
package info.zalbebex.pro.ui.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.RecommendPlate;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.UIHelper;

import java.util.List;

/**
 * 展示分列表适配器
 */
public class RecommendPlateAdapter extends BaseQuickAdapter<RecommendPlate, BaseViewHolder> {

    public RecommendPlateAdapter(@Nullable List<RecommendPlate> data) {
        super(R.layout.item_recommend_plate, data);
    }

    /**
     * pos belongs to the nested list, so the item is looked up in the nested adapter and cast to
     * Anime.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
        Anime anime = (Anime) adapter.getItem(pos);
        UIHelper.openAnimeDetail((Activity) getContext(), anime.getTitle(), anime.getLink());
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendPlate item) {
        // 设置标签数据
        helper.setText(R.id.tv_name, item.getName());

        TextView tv_desc = helper.getView(R.id.tv_desc);
        // The description collapses when empty and is shown again on rebinding, which covers
        // recycled rows.
        if (EmptyUtil.isEmpty(item.getDesc())) {
            tv_desc.setVisibility(View.GONE);
        } else {
            tv_desc.setVisibility(View.VISIBLE);
            tv_desc.setText(item.getDesc());
        }

        RecyclerView recyclerView = helper.getView(R.id.rv_items);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

        // Only the last plate gets a 10dp bottom margin; others are reset to 0 because recycled
        // rows may have been last before.
        if (getItemPosition(item) == getItemCount() - 1) {
            params.bottomMargin = SizeUtils.dp2px(10);
        } else {
            params.bottomMargin = SizeUtils.dp2px(0);
        }

        // On a fresh holder the layout manager, adapter and click listener are set up. A recycled
        // holder already has them, so only its data is swapped.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

            BaseQuickAdapter adapter = new AnimeListAdapter(item.getAnimes(), true);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener((adapter1, view, position) -> onItemClick(adapter1, view, position));
        } else {
            ((AnimeListAdapter) recyclerView.getAdapter()).setNewData(item.getAnimes());
        }
    }

    /**
     * Asks the parent not to intercept the gesture, so horizontal drags stay with the nested list.
     * Returning false leaves the touched view to handle the event itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 禁止父布局拦截触摸事件
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
}
