/*
 * Drives a side panel that slides in from the right. It lists playback lines in a horizontal strip
 * and the episodes of the viewed line in a four-column grid. setupEpisodes must run first: it
 * creates the adapters, finds where the current link sits in the default line and records the
 * playing line. The line being viewed (the line adapter's selection) is kept apart from
 * playingLine and currentEpisodeIndex, which change only when an episode is played.
 * switchToEpisode posts the Episode on EventBus under "SWITCH_PLAY_EPISODE"; selectEpisode only
 * syncs the panel to an episode picked elsewhere.
 */
package info.zalbebex.pro.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.privenix.core.eventbus.EventBus;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.ui.adapter.DarkEpisodeAdapter;
import info.zalbebex.pro.ui.adapter.DarkLineAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.EpisodeUtils;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectEpisodePopupWindow extends BasePopupWindow {
    RecyclerView episodeRecycler;
    DarkEpisodeAdapter episodeAdapter;
    RecyclerView lineRecycler;
    DarkLineAdapter lineAdapter;
    LinearLayout parentLayout;
    AnimeDetail animeDetail;

    private int lineOffset = 0;
    private int episodeOffset = 0;
    private int spacing = SizeUtils.dp2px(5.0F);
    /**
     * Position to center in the grid on the next show; 0 means no scroll.
     */
    int pendingEpisodeIndex = 0;
    /**
     * Position of the playing episode in the playing line's list.
     */
    int currentEpisodeIndex = 0;
    /**
     * Line of the playing episode; a line only looked at in the panel leaves it.
     */
    private int playingLine = 0;
    /**
     * Cleared and refilled in place by each setupEpisodes call; it is the list handed to
     * DarkLineAdapter when that adapter is first made.
     */
    List<String> lineNames = new ArrayList<>();

    //true 正序  false 反序
    private boolean ascending = true;

    public SelectEpisodePopupWindow(Context context) {
        super(context);

    }

    @Override
    public List<Animator> createHideAnimators() {
        return new ArrayList<Animator>() {
            {
                // Slides the panel from its resting place to one screen width to the right, off
                // screen; the show animator runs the reverse.
                add(ObjectAnimator.ofFloat(parentLayout, "translationX", 0, ScreenUtils.getScreenWidth()));
            }
        };
    }

    /**
     * 显示动画
     */
    @Override
    public List<Animator> createShowAnimators() {
        return new ArrayList<Animator>() {
            {
                add(ObjectAnimator.ofFloat(parentLayout, "translationX", ScreenUtils.getScreenWidth(), 0));
            }
        };
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.popup_play_memu, null);
        episodeRecycler = view.findViewById(R.id.recyclerView);
        parentLayout = view.findViewById(R.id.ll_parent);
        lineRecycler = view.findViewById(R.id.lineRecyclerView);

        // The adapters are attached later, in setupEpisodes.
        return view;
    }

    @Override
    public void show(View parent) {
        super.show(parent);
        // 滚动到待定位的集数
        if (pendingEpisodeIndex != 0) {
            episodeAdapter.scrollToPositionCenter(pendingEpisodeIndex);
            pendingEpisodeIndex = 0;
        }

    }


    static void dispatchEpisodeClick(SelectEpisodePopupWindow window,
                                     int position) {
        window.switchToEpisode(position);
    }

    private void onLineClick(AnimeDetail animeDetail, BaseQuickAdapter adapter, View v, int position) {
        // Ignores clicks when there is no detail or the position has no line. adapter and v are
        // not read, which is why playNextEpisode can pass null for them.
        if (animeDetail == null || EmptyUtil.isEmpty(animeDetail.getEpisodes()) || animeDetail.getEpisodes().size() <= position) {
            return;
        }
        // Only the view changes: the grid shows the clicked line and its order is re-read, while
        // playingLine and currentEpisodeIndex stay as they were.
        lineAdapter.setSelectedPosition(position);
        episodeAdapter.setNewInstance(animeDetail.getEpisodes().get(position));
        ascending = EpisodeUtils.isAscending(animeDetail.getEpisodes().get(position));
    }

    public void setupEpisodes(AnimeDetail animeDetail, String link) {
        this.animeDetail = animeDetail;
        //setup line
        lineNames.clear();
        for (int i = 0; i < animeDetail.getEpisodes().size(); i++) {
            // Each label carries the line number counted from 1 and its episode count, e.g.
            // "线路1;12个视频" for a first line with 12 episodes.
            lineNames.add("线路" + (i + 1) + ";" + animeDetail.getEpisodes().get(i).size() + "个视频");
        }
        // The adapters and their click listeners are created only on the first call; later calls
        // reuse them.
        if (lineAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            lineRecycler.setLayoutManager(layoutManager);

            lineAdapter = new DarkLineAdapter(lineNames, animeDetail.getDefaultLine());
            lineAdapter.setOnItemClickListener((adapter, v, position) -> {
                    onLineClick(animeDetail, adapter, v, position);
            });
        }

        //setup episode
        if (episodeAdapter == null) {
            episodeRecycler.setLayoutManager(new GridLayoutManager(context, 4));
            episodeAdapter = new DarkEpisodeAdapter(animeDetail.getEpisodes().get(animeDetail.getDefaultLine()), link);
            episodeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    dispatchEpisodeClick(SelectEpisodePopupWindow.this, position);
                }
            });
        }
        //setup adapter
        lineRecycler.setAdapter(lineAdapter);
        episodeRecycler.setAdapter(episodeAdapter);

        //setup defaults
        ascending = EpisodeUtils.isAscending(animeDetail.getEpisodes().get(animeDetail.getDefaultLine()));
        pendingEpisodeIndex = 0;
        // Counts the episodes before the one whose link matches: a match at the third episode
        // gives 2, and with no match the count ends equal to the line's size.
        Iterator<Episode> iterator = animeDetail.getEpisodes().get(animeDetail.getDefaultLine()).iterator();
        while (iterator.hasNext()) {
            Episode anime = iterator.next();
            if (anime.getLink().equals(link)) {
                break;
            }
            pendingEpisodeIndex++;
        }
        currentEpisodeIndex = pendingEpisodeIndex;
        // The default line starts out as both the viewed line and the playing line.
        playingLine = animeDetail.getDefaultLine();
    }

    public boolean playNextEpisode() {
        // The next episode comes from the playing line, so a line only looked at is left first.
        if (lineAdapter.getSelectedPosition() != playingLine) {
            onLineClick(animeDetail, null, null, playingLine);
        }
        // An empty line has no next episode.
        if (episodeAdapter.getItemCount() == 0) {
            ToastComponent.showWarn("没有下一集了");
            return false;
        }
        // In ascending order the next episode is one position later and the last position is the
        // end. In descending order it is one position earlier and position 0 is the end. With 12
        // ascending episodes, index 11 stops here; a descending list at index 3 moves to 2.
        if (ascending && (currentEpisodeIndex >= (episodeAdapter.getItemCount() - 1))) {
            ToastComponent.showWarn("没有下一集了");
            return false;
        }
        if (!ascending && (currentEpisodeIndex == 0)) {
            ToastComponent.showWarn("没有下一集了");
            return false;
        }
        int nextIndex = ascending ? (currentEpisodeIndex + 1) : (currentEpisodeIndex - 1);
        switchToEpisode(nextIndex);
        return true;
    }

    private void switchToEpisode(int j) {
        // Positions past the end of the grid are ignored.
        if (j >= episodeAdapter.getItemCount()) return;
        dismiss();
        int i = j;
        ToastComponent.showInfo("切换中, 请稍后!");
        // The chosen episode's link becomes the highlighted one, and the Episode is stamped with
        // the viewed line and its own position, which selectEpisode later reads back.
        episodeAdapter.setLink(

                episodeAdapter.getItem(i).getLink()
        );
        episodeAdapter.getItem(i).setSelectLinePosition(
                lineAdapter.getSelectedPosition()
        );
        episodeAdapter.getItem(i).setNumber(i);
        EventBus.getDefault().post(episodeAdapter.getItem(i), "SWITCH_PLAY_EPISODE");
        currentEpisodeIndex = i;
        // Playing from a line that was only being viewed makes it the playing line.
        playingLine = lineAdapter.getSelectedPosition();
    }

    public void selectEpisode(Episode episode) {
        // Returns at once if the episode is already highlighted, and ignores line positions
        // outside the detail's lines.
        if (episode.getLink().equals(episodeAdapter.getLink())) return;
        int selectPosition = episode.getSelectLinePosition();
        if (selectPosition < 0 || selectPosition >= animeDetail.getEpisodes().size()) return;
        if (selectPosition != lineAdapter.getSelectedPosition()) {
            lineAdapter.setSelectedPosition(selectPosition);
            episodeAdapter.setNewInstance(
                    animeDetail.getEpisodes().get(selectPosition)
            );
            ascending = EpisodeUtils.isAscending(animeDetail.getEpisodes().get(selectPosition));
        }
        episodeAdapter.setSelectedName(episode.getName());
        episodeAdapter.setLink(episode.getLink());
        // The position stamped by switchToEpisode becomes both the current index and the spot to
        // center on the next show.
        currentEpisodeIndex = pendingEpisodeIndex = episode.getNumber();
        playingLine = selectPosition;
    }
}
