/*
 * Shows a full-screen dialog that fetches a short-video URL from one of several configured sources
 * and plays it on a loop, sometimes showing a native ad in place of a fetch. initData splits the
 * "apiAddress" argument into "url#label" entries, selects the first and calls refreshImage.
 * refreshImage either calls loadContent directly or, once retryCount runs out, releases the player
 * and lets checkUserCache choose between an ad and content. A successful load stores videoUrl,
 * starts the player and wires the download button, which copies Glide's downloaded file into
 * Api.VIDEO_SAVE_PATH. The refresh button, the source picker and the "SWITCH_VIDEO_SOURCE" event
 * all lead back to refreshImage.
 */
package info.zalbebex.pro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.privenix.core.base.BaseDialogFragment;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;
import com.afollestad.materialdialogs.MaterialDialog;
import com.privenix.materialdialogs.util.DialogUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.SmallApiService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.SmallApiData;
import info.zalbebex.pro.ui.adapter.ApiSwitchAdapter;
import info.zalbebex.pro.ui.view.ShortVideoPlayer;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.FileUriUtils;
import info.zalbebex.pro.util.MyNativeADMediaListener;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.cache.UserCache;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ShowShortVideoFragment extends BaseDialogFragment {
    @BindView(R.id.cl_parent)
    ConstraintLayout cl_parent;
    @BindView(R.id.loadingView)
    QMUILoadingView loadingView;
    @BindView(R.id.iv_refresh)
    ImageView iv_refresh;
    @BindView(R.id.nativeAdContainer)
    NativeAdContainer nativeAdContainer;
    @BindView(R.id.iv_ad)
    ImageView iv_ad;
    @BindView(R.id.mMediaView)
    MediaView mMediaView;
    @BindView(R.id.rl_ad_parent)
    RelativeLayout rl_ad_parent;
    @BindView(R.id.videoPlayer)
    ShortVideoPlayer videoPlayer;
    @BindView(R.id.btn_download)
    ImageView btn_download;
    @BindView(R.id.tv_switch_api)
    TextView tv_switch_api;

    /**
     * Destination of the latest download copy, replaced on every successful Glide download.
     */
    File savedVideoFile;

    SimpleTarget<File> downloadTarget = null;
    /**
     * Set by either branch of loadContent; while it is empty the download click does nothing.
     */
    private String videoUrl;

    /**
     * The last loaded ad. It is destroyed at the start of each refresh and in onDestroy.
     */
    private NativeUnifiedADData nativeAd;
    /**
     * Each entry has the form "url#label". initData replaces it with the fixed-size list from
     * Arrays.asList.
     */
    List<String> apiList = new ArrayList<>();
    /**
     * The selected entry. Text before '#' is the request URL and text after it is the label, read
     * with split("#")[1], so a shown entry must contain '#'.
     */
    String currentApi;
    private File cacheDir;
    /**
     * Direct content loads left before refreshImage takes the ad-check path. It starts at 4 and
     * initRetryCount resets it.
     */
    int retryCount = 4;
    /**
     * Built on the first tap of tv_switch_api and reused afterwards, so the adapter's selected
     * position persists.
     */
    MaterialDialog apiDialog;
    ApiSwitchAdapter apiSwitchAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_image;
    }

    @Override
    public void initData(Bundle bundle) {
        // The save directory must exist before a download is copied into it.
        ensureCacheDir();

        // Example: "a#One,b#Two" yields two entries; "One" is shown and "a" is requested. The
        // arguments must hold "apiAddress".
        apiList = Arrays.asList(getArguments().getString("apiAddress").split(","));
        // With a single source there is nothing to switch to, so the label is hidden and never
        // parsed.
        if (apiList.size() == 1) {
            tv_switch_api.setVisibility(View.GONE);
        } else {
            tv_switch_api.setText(apiList.get(0).split("#")[1]);
        }
        currentApi = apiList.get(0);
        refreshImage();

        initVideoPlayer();
    }

    private void ensureCacheDir() {
        // Runs once per fragment; mkdirs also creates any missing parent directories.
        if (cacheDir != null) return;
        cacheDir = new File(Api.VIDEO_SAVE_PATH);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    @Override
    protected void initView(View view) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉Dialog的标题
        Window window = getDialog().getWindow();
        // Clearing the decor padding lets the MATCH_PARENT size reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes(); //获取Dialog布局参数(宽高)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT; //设置Dialog的宽为全屏
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;  //设置Dialog的高为全屏
        params.gravity = Gravity.CENTER; //设置Dialog居中显示
        params.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable()); //设置Dialog背景透明
    }

    @OnClick({R.id.cl_parent, R.id.tv_switch_api})
    void onClick(View view) {
        switch (view.getId()) {
            // A tap on the background closes the dialog.
            case R.id.cl_parent:
                dismiss();
                break;
            case R.id.tv_switch_api:
                if (apiDialog == null) {
                    apiSwitchAdapter = new ApiSwitchAdapter(apiList);
                    apiSwitchAdapter.setOnItemClickListener((adapter, view1, position) -> onApiSelected(adapter, view1, position));
                    // cancelable(false) means the picker closes only through onApiSelected.
                    apiDialog = new MaterialDialog.Builder(getContext())
                            .title("切换来源")
                            .customView(DialogUtils.listView(getContext(), null, apiSwitchAdapter, new LinearLayoutManager(getContext())), false)
                            .cancelable(false)
                            .build();
                }
                apiDialog.show();
                break;
        }
    }

    /**
     * Takes the tapped entry as currentApi, marks it selected, shows its label and fetches again.
     */
    private void onApiSelected(BaseQuickAdapter adapter, View view, int position) {
        currentApi = (String) adapter.getItem(position);
        // A null item returns before dismissing, so the picker stays open.
        if (currentApi == null) return;
        apiDialog.dismiss();
        apiSwitchAdapter.setSelectedPosition(position);
        tv_switch_api.setText(currentApi.split("#")[1]);
        refreshImage();
    }

    @Override
    protected void onLazyLoad() {
    }

    /**
     * Each call drops any ad and shows the spinner. Trace from 4: the first four calls, including
     * the one from initData, fetch directly and count down to 0. The fifth call releases the
     * player, goes through checkUserCache and resets the count.
     */
    @OnClick(R.id.iv_refresh)
    void refreshImage() {
        if (nativeAd != null) nativeAd.destroy();
        nativeAdContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        if (retryCount > 0) {
            loadContent();
            retryCount--;
        } else {
            // Stops and hides the current video before an ad or a new video is loaded.
            releaseVideoPlayer();
            checkUserCache();
            initRetryCount();
        }
    }

    /**
     * An ad is requested only when the observed value is true. With false, the content loads
     * instead.
     */
    public void checkUserCache() {
        UserCache.observeAppConfigEnabled(bindToLifecycle())
                .subscribe(new BaseObserve<Boolean>() {
                    @Override
                    public void onNext(Boolean isLifeVip) {
                        if (isLifeVip) {
                            loadAd();
                        } else {
                            loadContent();
                        }
                    }
                });
    }

    /**
     * Replaces the listener after each successful load. The handler reads videoUrl at click time,
     * so it always uses the newest URL.
     */
    public void bindDownloadClick() {
        btn_download.setOnClickListener(view -> onDownloadClicked(view));
    }

    private void onDownloadClicked(View view) {
        if(EmptyUtil.isEmpty(videoUrl)){
            return;
        }
        // asFile makes Glide download the video to a cache file, which onResourceReady then copies
        // out.
        Glide.with(this)
                .asFile()
                .load(videoUrl)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // The name is the millisecond time plus ".mp4" appended straight to the
                        // path, so VIDEO_SAVE_PATH must end with a separator.
                        String savePath = Api.VIDEO_SAVE_PATH + System.currentTimeMillis() + ".mp4";
                        savedVideoFile = new File(savePath);
                        if (savedVideoFile.exists()) {
                            savedVideoFile.delete();
                        }
                        copyVideoFile(resource, savedVideoFile);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ToastComponent.showError("保存失败, 请重试");
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        ToastComponent.showInfoMessage("加载中, 请稍后");
                    }
                });
    }

    public static Uri getFileUri(File model) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileUriUtils.getUriForFile(Utils.getApp(), "image/*", model) :
                Uri.fromFile(model);
    }

    public static void scanMediaFile(Activity activity, String path) {
        try {
            File file = new File(path);
            // Sends the scan request twice, once with the URI from getFileUri and once with a file
            // URI. Any exception is printed and swallowed, so the save still reports success.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getFileUri(file)));
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. On success it asks the media scanner to index
     * the file and shows its path. On any exception the partial target is deleted and an error
     * toast is shown.
     */
    public void copyVideoFile(File resourceFile, File targetFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(resourceFile);
            outputStream = new FileOutputStream(targetFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            scanMediaFile(getActivity(), targetFile.getPath());
            ToastComponent.showSuccess("已保存: " + targetFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            targetFile.delete();
            ToastComponent.showError("保存失败, 请重试");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                // Runs after the streams close, whether or not the copy succeeded, and removes the
                // Glide-provided source file.
                resourceFile.delete();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases this player and all videos, then unregisters so switchPlay stops receiving
        // events.
        if (videoPlayer != null) {
            releaseVideoPlayer();
            videoPlayer.releaseAllVideos();
        }
        EventBus.getDefault().unregister(this);
        if (downloadTarget != null) {
            downloadTarget.onDestroy();
        }
        if(nativeAd != null){
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes playback together with the fragment.
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    /**
     * Entries whose URL contains "?type=text" return the video URL as the plain response body.
     * Other entries return SmallApiData, where code 200 means the URL is in data. Both requests
     * send only the part before '#'.
     */
    private void loadContent() {
        if (currentApi.contains("?type=text")) {
            UseCase.get(SmallApiService.class)
                    .getSmallApiResponse(currentApi.split("#")[0])
                    .compose(bindToLifecycle())
                    .subscribe(new BaseObserve<Response<ResponseBody>>() {
                        @Override
                        public void doError(Throwable throwable, int errCode) {
                            super.doError(throwable, errCode);
                            // Here only errCode 0 shows a toast and hides the spinner; every code
                            // still goes to BaseObserve.doError first.
                            if (errCode == 0) {
                                ToastComponent.showError("获取失败,请稍后重试!");
                                // unbind nulls the bound views, so a response arriving after the
                                // view is gone must stop here.
                                if (loadingView == null) return;
                                loadingView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNext(Response<ResponseBody> bodyResponse) {
                            if (bodyResponse.isSuccessful()) {
                                try {
                                    // The body can be read only once. trim removes surrounding
                                    // whitespace, such as a trailing newline, from the URL.
                                    videoUrl = bodyResponse.body().string().trim();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastComponent.showError("获取失败,请稍后重试!");
                                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                                    return;
                                }
                                if (loadingView == null) return;
                                // The download button is wired only once a URL is known.
                                bindDownloadClick();
                                loadingView.setVisibility(View.GONE);
                                videoPlayer.setVisibility(View.VISIBLE);
                                // Sets up the URL with no title and starts playback.
                                // initVideoPlayer has already configured looping and the other
                                // options.
                                videoPlayer.getCurrentPlayer().setUp(videoUrl, false, "");
                                videoPlayer.getCurrentPlayer().startPlayLogic();
                            } else {
                                ToastComponent.showError("获取失败,请稍后重试!");
                                if (loadingView == null) return;
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            UseCase.get(SmallApiService.class)
                    .getSmallApiData(currentApi.split("#")[0])
                    .compose(bindToLifecycle())
                    .subscribe(new BaseObserve<SmallApiData>() {
                        @Override
                        public void doError(Throwable throwable, int errCode) {
                            super.doError(throwable, errCode);
                            if (errCode == 0) {
                                ToastComponent.showError("图片获取失败!");
                                if (loadingView == null) return;
                                loadingView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNext(SmallApiData smallApiData) {
                            // On any code other than 200, the server's message is shown as the
                            // error.
                            if (smallApiData.getCode() == 200) {
                                // The view check comes before the assignment, so a late response
                                // leaves videoUrl unchanged.
                                if (loadingView == null) return;
                                videoUrl = smallApiData.getData();
                                bindDownloadClick();
                                loadingView.setVisibility(View.GONE);
                                videoPlayer.setVisibility(View.VISIBLE);
                                videoPlayer.getCurrentPlayer().setUp(videoUrl, false, "");
                                videoPlayer.getCurrentPlayer().startPlayLogic();
                            } else {
                                ToastComponent.showError(smallApiData.getMsg());
                                if (loadingView == null) return;
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Subscriber(tag = "SWITCH_VIDEO_SOURCE", mode = ThreadMode.MAIN)
    public void switchPlay(String switchPlay) {
        refreshImage();
    }

    /**
     * Configures the player for looped playback, automatic full screen based on video size, a seek
     * ratio of 6 and controls that hide after 4000 ms.
     */
    private void initVideoPlayer() {
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setAutoFullWithSize(true);
        videoPlayer.setRotateViewAuto(true);
        videoPlayer.setFullHideStatusBar(false);
        videoPlayer.setLooping(true);
        videoPlayer.setSeekRatio(6.0f);
        videoPlayer.setDismissControlTime(4000);
        videoPlayer.setNeedShowWifiTip(false);
    }

    private void releaseVideoPlayer() {
        // Null-safe because it is reached both from refreshImage and from onDestroy.
        if (videoPlayer == null) return;
        videoPlayer.setVisibility(View.GONE);
        videoPlayer.release();
    }

    private void initRetryCount() {
        // Lifetime VIP users get eight direct loads between ad checks; all other users get four.
        retryCount = UserCache.isLifetimeVip() ? 8 : 4;
    }

    private void loadAd() {
        // When an ad loads, it is kept and shown and the download button is made unclickable. When
        // loading fails, content is fetched instead.
        TxAdUtils.loadNativeAd(getActivity(), "YOUR_NATIVE_AD_POS_ID", new TxAdUtils.AdListener() {
            @Override
            public void onNativeAdLoaded(NativeUnifiedADData nativeADData) {
                nativeAd = nativeADData;
                if (nativeAdContainer == null) return;
                // Setting a click listener makes a view clickable again, so the next successful
                // load through bindDownloadClick re-enables downloads.
                btn_download.setClickable(false);
                bindAdView(nativeADData);
                TxAdUtils.AdListener.super.onNativeAdLoaded(nativeADData);
            }

            @Override
            public boolean onAdFailed() {
                loadContent();
                return TxAdUtils.AdListener.super.onAdFailed();
            }
        });
    }

    /**
     * Shows the ad container, hides the spinner and registers the image, the media view and their
     * parent as click areas. Video ads play in mMediaView with sound. Image ads load getImgUrl
     * into iv_ad.
     */
    public void bindAdView(NativeUnifiedADData ad) {
        nativeAdContainer.setVisibility(View.VISIBLE);
        // The container becomes visible before this check. The bind stops here if the views were
        // already cleared.
        if (loadingView == null) return;
        loadingView.setVisibility(View.GONE);
        List<View> clickableViews = new ArrayList<View>() {{
            add(iv_ad);
            add(mMediaView);
            add(rl_ad_parent);
        }};

        ad.bindAdToView(getContext(), nativeAdContainer, null, clickableViews);
        if (ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) { // 视频广告
            ad.bindMediaView(mMediaView, new VideoOption.Builder()
                            .setAutoPlayMuted(false)
                            .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                            .build(),
                    new MyNativeADMediaListener());
        } else { // 图片广告
            GlideUtils.loadImage(GlideImageConfig.newBuilder()
                    .setImageView(iv_ad)
                    .setUrl(ad.getImgUrl())
                    .setCrossFade(false).setPriority(Priority.HIGH)
                    .build());
            ad.bindImageViews(new ArrayList<ImageView>() {
                {
                    add(iv_ad);
                }
            }, 0);
        }
    }
}
