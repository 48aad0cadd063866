/*
 * Builds a side menu that slides in from the right edge and lists playback lines and episodes as
 * tappable text items. fillDetail must run after createContentView has bound the layouts. It
 * rebuilds both float layouts and tags each item with its position and with its line string or
 * Episode. The current choice is colored green. A tap recolors the items, starts the dismiss
 * animation and posts an EventBus event. selectedLine and selectedEpisode hold the child position
 * of the green item, and playNextEpisode reuses that to click the following item.
 */
package info.zalbebex.pro.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.privenix.core.eventbus.EventBus;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;

import java.util.ArrayList;
import java.util.List;

public class PlayMenuPopupWindow extends BasePopupWindow {
    ScrollView scrollView;
    TextView linesEmptyView;
    QMUIFloatLayout lineLayout;
    QMUIFloatLayout episodeLayout;

    /**
     * Child positions in lineLayout and episodeLayout of the items shown green; the click handlers
     * use them to find the item to turn back to white.
     */
    private int selectedLine = 0;
    private int selectedEpisode = 0;
    private int itemPadding = SizeUtils.dp2px(5f);

    public PlayMenuPopupWindow(Context context) {
        super(context);
    }

    /**
     * Compares the tapped item's integer tag with selectedLine, so tapping the current line does
     * nothing. Otherwise it closes the menu, moves the green mark and posts the new position.
     */
    private void selectLine(View v) {
        int index = Integer.parseInt(v.getTag().toString());
        if (index == selectedLine) {
            return;
        }

        animateDismiss();

        TextView newSelectLine = (TextView) v;
        newSelectLine.setTextColor(Color.GREEN);

        TextView lastLine = (TextView) lineLayout.getChildAt(selectedLine);
        if (null != lastLine) {
            lastLine.setTextColor(Color.WHITE);
        }

        selectedLine = index;
        // Receivers get the line's position, not the line string stored under tag_view_line.
        EventBus.getDefault().post(index, "SWITCH_PLAY_LINE_BY_POPUP");
    }

    /**
     * Same flow as selectLine, but it also shows a toast, and the event carries the Episode object
     * stored under tag_view_line rather than the position.
     */
    private void selectEpisode(View v) {
        int index = Integer.parseInt(v.getTag().toString());
        if (index == selectedEpisode) {
            return;
        }

        animateDismiss();

        TextView newSelectEposode = (TextView) v;
        newSelectEposode.setTextColor(Color.GREEN);

        // Looking up by selectedEpisode works because episode tags equal child positions,
        // separators included; see the counting in fillDetail.
        TextView lastEposode = (TextView) episodeLayout.getChildAt(selectedEpisode);
        if (null != lastEposode) {
            lastEposode.setTextColor(Color.WHITE);
        }
        selectedEpisode = index;

        ToastComponent.showSuccess("切换中, 请稍后~");
        EventBus.getDefault().post(v.getTag(R.string.tag_view_line), "SWITCH_PLAY_EPISODE");
    }

    @Override
    public List<Animator> createHideAnimators() {
        return new ArrayList<Animator>() {{
            // Slides the content from x offset 0 to a full screen width, off the right edge; the
            // show animator runs the same move in reverse.
            add(ObjectAnimator.ofFloat(scrollView, "translationX", 0, ScreenUtils.getScreenWidth()));
        }};
    }

    @Override
    public List<Animator> createShowAnimators() {
        return new ArrayList<Animator>() {{
            add(ObjectAnimator.ofFloat(scrollView, "translationX", ScreenUtils.getScreenWidth(), 0));
        }};
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.popup_play_memu, null);
        // The shared layout's panel of float layouts is this menu's; the list panel stays hidden.
        view.findViewById(R.id.ll_parent).setVisibility(View.GONE);
        scrollView = view.findViewById(R.id.sv_content);
        scrollView.setVisibility(View.VISIBLE);
        linesEmptyView = view.findViewById(R.id.tv_title);
        lineLayout = view.findViewById(R.id.qfl_lines);
        episodeLayout = view.findViewById(R.id.ll_episode);
        return view;
    }

    /**
     * Clears both layouts first, so calling it again replaces the items rather than appending to
     * them.
     */
    public void fillDetail(PlayDetail detail) {
        lineLayout.removeAllViews();
        episodeLayout.removeAllViews();
        if (EmptyUtil.isNotEmpty(detail.getLines())) {
            linesEmptyView.setVisibility(View.VISIBLE);
            for (int i = 0; i < detail.getLines().size(); i++) {
                TextView line = new TextView(context);
                line.setText("线路" + (i + 1));
                line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                line.setTag(i);
                line.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                line.setTag(R.string.tag_view_line, detail.getLines().get(i));
                // The current line is found by string equality with the play link, so getPlayLink
                // must be non-null whenever lines exist.
                if (detail.getPlayLink().equals(detail.getLines().get(i))) {
                    selectedLine = i;
                    line.setTextColor(Color.GREEN);
                } else {
                    line.setTextColor(Color.WHITE);
                }
                line.setOnClickListener(v -> selectLine(v));
                lineLayout.addView(line);
            }
        } else {
            linesEmptyView.setVisibility(View.GONE);
        }

        if (EmptyUtil.isNotEmpty(detail.getEpisodes())) {
            // index counts every child added, separators too, so it always equals the child
            // position. With groups of 3 and 2 episodes, the episodes get 0 to 2, the separator 3
            // and the rest 4 and 5.
            int index = 0;
            for (int j = 0; j < detail.getEpisodes().size(); j++) {
                List<Episode> episode = detail.getEpisodes().get(j);
                for (int i = 0; i < episode.size(); i++) {
                    TextView line = new TextView(context);
                    line.setText(episode.get(i).getName());
                    line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    line.setTag(index);
                    line.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                    line.setTag(R.string.tag_view_line, episode.get(i));
                    if (episode.get(i).isSelect()) {
                        selectedEpisode = index;
                        line.setTextColor(Color.GREEN);
                    } else {
                        line.setTextColor(Color.WHITE);
                    }
                    line.setOnClickListener(v -> selectEpisode(v));
                    episodeLayout.addView(line);
                    index++;
                }

                // separator between episode groups, tagged -1
                if (j != detail.getEpisodes().size() - 1) {
                    // A 1dp white bar spanning the width marks each group boundary, except after
                    // the last group. Tag -1 lets playNextEpisode stop there instead of clicking
                    // into the next group.
                    TextView line = new TextView(context);
                    line.setTag(-1);
                    line.setBackgroundColor(ResUtil.getColor(R.color.white));
                    episodeLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(1f)));
                    index++;
                }
            }
        }
    }

    public int getSelectedLine() {
        return selectedLine;
    }

    /**
     * Returns true only when it triggered a switch. In the example from fillDetail, from item 2
     * the next child is the separator, so it warns and returns false. From item 5, the last child,
     * there is no next item.
     */
    public boolean playNextEpisode() {
        if (episodeLayout.getChildCount() == 0 || selectedEpisode == episodeLayout.getChildCount() - 1) {
            ToastComponent.showWarn("没有下一集了");
            return false;
        }

        TextView nextEpisode = (TextView) episodeLayout.getChildAt(selectedEpisode + 1);
        if (null == nextEpisode) {
            ToastComponent.showWarn("切换失败, 请返回重试!");
            return false;
        }

        // Tags were set as Integer objects, so toString and parsing recover the position or -1.
        int index = Integer.valueOf(nextEpisode.getTag().toString());
        if (index == -1) {
            ToastComponent.showWarn("当前线路已全部播放结束!");
            return false;
        }

        // performClick goes through selectEpisode, so the recoloring, dismiss and
        // SWITCH_PLAY_EPISODE event happen just as for a tap.
        nextEpisode.performClick();
        ToastComponent.showInfoMessage("正在为你切换 " + nextEpisode.getText() + ", 请稍后...");
        return true;
    }
}
