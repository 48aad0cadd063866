/*
 * Plays a short drama's episodes full screen, one per page of a vertical ViewPager2. loadData
 * fetches the drama detail for the "apiAddress" argument, fills the pager and `videoList`, and
 * creates `lastPlay`. Every page change, whether from a swipe, the episode menu or a PLAY_NEXT
 * event, runs onPageSelected. That stops all playback and calls loadVideoUrl, which either plays
 * an mp4 URL it already has or fetches one by video id first. playVideo starts the visible page's
 * holder, saves the episode to ShortTvCache and posts it on SHORT_TV_PLAY_CHANGE.
 */
package info.zalbebex.pro.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.privenix.core.base.BaseDialogFragment;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.ReleaseUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.OtherService;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.ShortTvDetailResult;
import info.zalbebex.pro.mvp.model.entity.ShortTvLastPlay;
import info.zalbebex.pro.ui.adapter.ShortTvItemHolder;
import info.zalbebex.pro.ui.adapter.ShortTvPagerAdapter;
import info.zalbebex.pro.ui.adapter.SwitchItemAdapter;
import info.zalbebex.pro.ui.view.LoadingDialog;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.ShortTvCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 短剧播放
 * 竖向 ViewPager2 切换上下视频
 */
public class ShowShortTvFragment2 extends BaseDialogFragment {

    /**
     * Null until loadData succeeds; playVideo only saves and broadcasts progress when it is set.
     */
    ShortTvLastPlay lastPlay;
    @BindView(R.id.cl_parent)
    ConstraintLayout cl_parent;
    ShortTvPagerAdapter pagerAdapter;
    /**
     * Episode list from the detail response. It is also used as a URL cache, because loadVideoUrl
     * writes fetched mp4 URLs back into its items.
     */
    List<ShortTvDetailResult.VideoItem> videoList;
    private int pendingPosition = 0;
    /**
     * Index into videoList of the selected episode. It is set by selectPosition and
     * onPageSelected.
     */
    int currentPosition = 0;
    /**
     * Holder last played or released by playVideo or resetHolder; onPause and onResume pause and
     * resume its video.
     */
    ShortTvItemHolder currentHolder;
    /**
     * The menu sheet and its adapter are built lazily by showMenu, so `switchAdapter` stays null
     * until the menu is first opened. That is why other methods check it before use.
     */
    QMUIBottomSheet bottomSheet;
    SwitchItemAdapter switchAdapter;
    @BindView(R.id.loadingView)
    QMUILoadingView loadingView;
    LoadingDialog loadingDialog;
    MaterialDialog materialDialog;
    @BindView(R.id.tv_menu)
    TextView tv_menu;
    @BindView(R.id.viewPager)
    ViewPager2 viewPager;
    String videoTitle = "";
    String videoInfo = "";

    private void goToPosition(int position) {
        selectPosition(position);
    }


    /**
     * setCurrentItem fires onPageSelected when the page actually changes, and that callback does
     * the loading and playing. Passing false skips the scroll animation.
     */
    private void selectPosition(int position) {
        currentPosition = position;
        if (switchAdapter != null) {
            switchAdapter.setSelectedPosition(position);
        }
        viewPager.setCurrentItem(position, false);
    }

    private void playItem(int position) {
        // A delayed post can run after the views are unbound, which leaves `viewPager` null.
        if (viewPager == null) {
            return;
        }
        ShortTvDetailResult.VideoItem item = videoList.get(position);
        playVideo(position, item.getUrl_mp4());
    }

    private void onItemSelected(BaseQuickAdapter adapter, View view, final int position) {
        // Dismiss the sheet before moving, so the page change happens with the menu closed.
        bottomSheet.dismiss();
        goToPosition(position);
    }


    public static ShowShortTvFragment2 newInstance(String apiAddress) {
        return ShowShortTvFragment2.newInstanceAt(apiAddress, 0);
    }

    /**
     * The bundle keys "apiAddress" and "position" are read back by loadData and loadVideoUrl.
     * newInstance passes 0, which loadData treats as "no jump".
     */
    public static ShowShortTvFragment2 newInstanceAt(String apiAddress, int jumpPos) {

        ShowShortTvFragment2 fragment = new ShowShortTvFragment2();

        Bundle bundle = new Bundle();
        bundle.putString("apiAddress", apiAddress);
        bundle.putInt("position", jumpPos);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Every path returns true, so onPageSelected always records the new position. An empty list
     * returns before any lookup, so nothing plays.
     */
    private boolean loadVideoUrl(int position) {
        if (EmptyUtil.isEmpty(videoList)) {
            return true;
        }
        ShortTvDetailResult.VideoItem item = videoList.get(position);
        if (EmptyUtil.isNotEmpty(item.getUrl_mp4())) {
            loadingView.setVisibility(View.GONE);
            // A URL already in the list is played directly. It is deferred 200 ms through the
            // pager's message queue instead of being started inline.
            viewPager.postDelayed(() -> playItem(position), 200);
            return true;
        }
        // With no URL yet, the holder's previous player is released before the request for this
        // episode's URL starts.
        resetHolder(position);
        UseCase.get(OtherService.class)
                .getShortTvVideo(getArguments().getString("apiAddress"), item.getVideo_id())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp<String>>() {
                    @Override
                    public void onFailure(Throwable e, int errorCode) {
                        super.onFailure(e, errorCode);
                        e.printStackTrace();
                        // Only errorCode 0 shows a toast and hides the spinner here; other codes
                        // are handled only by BaseObserve's own onFailure.
                        if (errorCode == 0) {
                            ToastComponent.showError("获取失败,请稍后重试!");
                            if (loadingView == null) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(BaseResp<String> baseResp) {
                        // A null `loadingView` means the bindings were cleared while the request
                        // was in flight, so the result is dropped.
                        if (loadingView == null) {
                            return;
                        }
                        if (EmptyUtil.isNotEmpty(baseResp.getData())) {
                            loadingView.setVisibility(View.GONE);
                            // The URL is stored before the position check so that returning to
                            // this episode later skips the network call.
                            videoList.get(position).setUrl_mp4(baseResp.getData());
                            // If the user has swiped to another page while this request was
                            // running, `currentPosition` has moved on. The URL is then kept but
                            // not played.
                            if (position != currentPosition) {
                                return;
                            }
                            playVideo(position, baseResp.getData());
                        } else {
                            ToastComponent.showError("获取失败,请稍后重试!");
                            if (loadingView == null) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

        return true;
    }

    private void playVideo(int position, String videoUrl) {
        if (viewPager == null) {
            return;
        }
        // ViewPager2's first child is its internal RecyclerView. The holder lookup returns null
        // when that page is not laid out, and in that case nothing plays and nothing is saved.
        RecyclerView mRecyclerView = (RecyclerView) viewPager.getChildAt(0);
        // 获取当前可见view对应的 ViewHolder
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            // The cast assumes ShortTvPagerAdapter only creates ShortTvItemHolder instances.
            currentHolder = (ShortTvItemHolder) viewHolder;
            currentHolder.play(videoUrl);

            if (lastPlay != null) {
                lastPlay.setPosition(position);
                // Saves the episode index and title to ShortTvCache and broadcasts it, so a later
                // newInstanceAt can resume from that position.
                lastPlay.setPositionTxt(videoList.get(position).getTitle());
                ShortTvCache.setLastPlay(lastPlay);
                EventBus.getDefault().post(lastPlay, "SHORT_TV_PLAY_CHANGE");
            }
        }
    }


    /**
     * Uses the same holder lookup as playVideo, but releases the player instead of starting it. It
     * also makes that holder `currentHolder`.
     */
    private void resetHolder(int position) {
        if (viewPager == null) {
            return;
        }
        RecyclerView mRecyclerView = (RecyclerView) viewPager.getChildAt(0);
        // 获取当前可见view对应的 ViewHolder
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            currentHolder = (ShortTvItemHolder) viewHolder;
            currentHolder.releasePlayer();
        }
    }


    public void showIn(FragmentActivity activity) {
        // Any exception from show(), such as one raised after the activity's state is saved, is
        // printed, and the dialog is simply not shown.
        try {
            show(activity.getSupportFragmentManager(), "ShowShortTvFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "CLICK_VIDEO_BACK_BTN")
    public void back(String msg) {
        dismiss();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_short_tv2;
    }


    @Override
    public void setupViews(Bundle savedInstanceState) {
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // The adapter starts empty, and loadData fills it with setVideos once the detail arrives.
        pagerAdapter = new ShortTvPagerAdapter(getActivity(), new ArrayList<>());

        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int position) {
                super.onPageScrollStateChanged(position);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                // Every page after the first gives a DiBaseActivity host the chance to show its
                // reward-ad dialog.
                if (position > 0 && getActivity() instanceof DiBaseActivity) {
                    ((DiBaseActivity) (getActivity())).checkAndShowAdRewardDialog();
                }
                // All players are released before loading the new page, so only one episode plays
                // at a time.
                GSYVideoManager.releaseAllVideos();
                if (loadVideoUrl(position)) {
                    currentPosition = position;
                    if (switchAdapter != null) {
                        switchAdapter.setSelectedPosition(position);
                    }
                }
            }
        });
    }

    @Override
    protected void setupDialog(View view) {
        // Turns the dialog into a borderless full-screen window. The no-argument ColorDrawable is
        // transparent, so the window shows no background of its own.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(layoutParams);

        window.setBackgroundDrawable(new ColorDrawable());
    }


    @Override
    public void onDestroy() {
        // Stops playback and drops the event subscriptions before the dialogs are released and the
        // fragment is torn down.
        GSYVideoManager.releaseAllVideos();
        EventBus.getDefault().unregister(this);
        ReleaseUtils.release(materialDialog, loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentHolder != null) {
            currentHolder.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentHolder != null) {
            currentHolder.resumeVideo();
        }
    }

    @Override
    public void loadData() {
        // The spinner stays visible after this request succeeds, until loadVideoUrl hides it for
        // the episode being shown.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        String apiAddress = getArguments().getString("apiAddress");
        UseCase.get(OtherService.class)
                .getShortTvDetail(apiAddress)
                .timeout(15, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<ShortTvDetailResult>() {
                    @Override
                    public void onNext(ShortTvDetailResult result) {
                        videoList = result.getData().getVideo_list();
                        pagerAdapter.setVideos(videoList);
                        // For example, 80 episodes produce "选集·全80集·免费观看".
                        tv_menu.setText("选集·全" +videoList.size()+"集·免费观看");
                        videoTitle = result.getData().getDetail().getTitle();
                        videoInfo =  result.getData().getDetail().getDuration() + "/" + result.getData().getDetail().getCategory_schema();
                        lastPlay = new ShortTvLastPlay(videoTitle, apiAddress);
                        int toPos = getArguments().getInt("position", 0);
                        // A nonzero start position jumps straight there. The resulting
                        // onPageSelected then loads and plays that episode.
                        if (toPos != 0) {
                            viewPager.setCurrentItem(toPos, false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, int errorCode) {
                        super.onFailure(e, errorCode);
                        if (errorCode == 0) {
                            ToastComponent.showError("获取失败,请稍后重试!");
                            if (loadingView == null) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "PLAY_NEXT")
    public void playNext(String msg) {
        // Stops at the last episode. With 10 episodes and currentPosition 9 nothing happens; at 8
        // it moves to 9.
        if (EmptyUtil.isEmpty(videoList) || currentPosition >= videoList.size() - 1) {
            return;
        }
        ++currentPosition;
        goToPosition(currentPosition);
    }

    @OnClick({R.id.ll_bottom})
    void showMenu() {
        if (EmptyUtil.isEmpty(videoList)) {
            return;
        }
        // Built once, using the title, info and list from loadData. The empty-list check above
        // ensures that data has arrived.
        if (bottomSheet == null) {
            bottomSheet = new QMUIBottomSheet(getContext());
            bottomSheet.getBehavior().setAllowDrag(true);
            View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_grid, null);
            RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
            TextView tv_title = root.findViewById(R.id.tv_title);
            ExpandableTextView tv_type = root.findViewById(R.id.tv_type);
            tv_title.setText(videoTitle);
            tv_type.setContent(videoInfo);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            switchAdapter = new SwitchItemAdapter(videoList, currentPosition,videoTitle);
            switchAdapter.setOnItemClickListener((adapter, view, position) -> onItemSelected(adapter, view, position));
            recyclerView.setAdapter(switchAdapter);
            bottomSheet.addContentView(root);
        }
        // Resynced on every open, because swipes change `currentPosition` while the sheet is
        // hidden.
        switchAdapter.setSelectedPosition(currentPosition);
        bottomSheet.show();
    }
}
