/*
 * Opens the anime detail screen for a tapped ranking entry, passing the title, URL and cover of
 * the Ranking at that position.
 */
package info.zalbebex.pro.ui.adapter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import info.zalbebex.pro.mvp.model.entity.Ranking;
import info.zalbebex.pro.util.UIHelper;

/**
 *  排行列表点击
 */
class RankItemClickListener implements OnItemClickListener {
    /**
     * Set by ComicHomeAdapter's initializer; its context must be an Activity, since it is cast
     * before the screen is opened.
     */
    ComicHomeAdapter comicHomeAdapter;
    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        Ranking item = (Ranking) adapter.getItem(position);
        if (item == null) return;
        UIHelper.openAnimeDetailWithCover((Activity) comicHomeAdapter.getContext(),item.getTitle(),
                item.getUrl(),item.getCover());
    }
}
