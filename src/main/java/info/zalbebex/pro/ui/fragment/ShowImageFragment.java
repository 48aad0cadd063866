/*
 * Shows a full-screen dialog that fetches a media URL from one of several configured sources and
 * displays it as a fitted image or a looping video. The user can refresh it, switch sources, or
 * save it to a local directory. initView sizes the window and finds the image view. initData
 * splits the "apiAddress" argument into "request#label" entries, picks the first, and calls
 * refreshImage. refreshImage fetches through loadImage while retryCount lasts; once it is spent,
 * it shows a native ad through observeAdEnabled and loadAd, or shows the image again when ads are
 * off. Saving goes from the Glide file, to an extension, to copyFile, to a media-scan broadcast.
 */
package info.zalbebex.pro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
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
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.SmallApiData;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.ui.adapter.ApiSwitchAdapter;
import info.zalbebex.pro.ui.view.ShortVideoPlayer;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.FileUriUtils;
import info.zalbebex.pro.util.MyNativeADMediaListener;
import info.zalbebex.pro.util.TxAdEvents;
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

/**
 * 预览图片Fragment
 */
public class ShowImageFragment extends BaseDialogFragment {

    @BindView(R.id.iv_ad)
    ImageView iv_ad;
    @BindView(R.id.mMediaView)
    MediaView mMediaView;
    @BindView(R.id.videoPlayer)
    ShortVideoPlayer videoPlayer;
    @BindView(R.id.btn_download)
    ImageView btn_download;
    @BindView(R.id.iv_refresh)
    ImageView iv_refresh;
    /**
     * Not bound by ButterKnife; initView assigns it with findViewById, so it is null until
     * initView has run.
     */
    ImageView contentView;

    @BindView(R.id.loadingView)
    QMUILoadingView loadingView;
    @BindView(R.id.tv_resolution)
    TextView tv_resolution;
    @BindView(R.id.nativeAdContainer)
    NativeAdContainer nativeAdContainer;
    @BindView(R.id.rl_ad_parent)
    RelativeLayout rl_ad_parent;
    @BindView(R.id.tv_switch_api)
    TextView tv_switch_api;
    @BindView(R.id.cl_parent)
    ConstraintLayout cl_parent;

    /**
     * Built lazily on the first tap of tv_switch_api and reused after that, together with
     * apiSwitchAdapter.
     */
    MaterialDialog apiSwitchDialog;
    ApiSwitchAdapter apiSwitchAdapter;

    /**
     * Holds a whole "request#label" entry: loadImage sends the part before '#', and the switch
     * label shows the part after it, so an entry must contain '#'.
     */
    String currentApi;

    /**
     * 图片下载到的缓存目录
     */
    private File cacheDir;

    /**
     * 下载后的图片
     */
    File savedFile = null;

    /**
     * 需要下载的目标图片
     */
    SimpleTarget<File> imageTarget = null;

    /**
     * 可切换的api列表
     */
    List<String> apiList = new ArrayList<>();

    /**
     * 剩余可刷新图片的次数, 用完后展示广告
     */
    int retryCount = 5;
    /**
     * Set by each successful fetch in loadImage; a ".mp4" suffix selects the video player instead
     * of Glide, both for display and for the saved file's extension.
     */
    private String imageUrl;
    /**
     * The most recently loaded ad, kept so refreshImage and onDestroy can destroy it.
     */
    private NativeUnifiedADData adData;

    /**
     * Creates the directory at most once per fragment; later calls return at once because cacheDir
     * is already set.
     */
    private void ensureCacheDir() {
        if (cacheDir != null) {
            return;
        }

        cacheDir = new File(Api.IMAGE_SAVE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 扣分
     */
    private void deductScore() {
        // doOnNext runs deductUserScore for every emitted response before the observer's empty
        // onNext, whatever the response contains; bindToLifecycle ties the request to this
        // fragment's lifecycle.
        UseCase.get(UserService.class)
                .exchangeScore("EAT_AVATAR")
                .doOnNext(resp -> deductUserScore(resp)).compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void onNext(BaseResp baseResp) {

                    }

                    @Override
                    public void doError(Throwable throwable, int code) {
                        super.doError(throwable, code);
                        // Only code 0 shows this toast; other codes get only the handling in
                        // super.doError.
                        if (code == 0) {
                            ToastComponent.showError("操作失败，请稍后重试!");
                        }
                    }
                });
    }

    /**
     * 获取图片uri
     */
    public static Uri getImageUri(File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileUriUtils.getUriForFile(Utils.getApp(),
                    "image/*", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    @OnClick({R.id.cl_parent, R.id.tv_switch_api})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_parent:
                onCloseClick(view);
                break;
            case R.id.tv_switch_api:
                // The adapter reads apiList as initData left it. cancelable(false) means back and
                // outside taps don't close the dialog; only onApiSelected dismisses it.
                if (apiSwitchDialog == null) {
                    apiSwitchAdapter = new ApiSwitchAdapter(apiList);
                    apiSwitchAdapter.setOnItemClickListener(this::onApiSelected);
                    apiSwitchDialog = new MaterialDialog.Builder(getContext())
                            .title("切换来源")
                            .customView(DialogUtils.listView(getContext(), null, apiSwitchAdapter, new LinearLayoutManager(getContext())), false)
                            .cancelable(false)
                            .build();
                }
                apiSwitchDialog.show();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.iv_refresh)
    void refreshImage() {
        // Any shown ad is destroyed first, and the ad container is hidden with the spinner
        // showing, before either branch runs.
        if (adData != null) {
            adData.destroy();
        }
        nativeAdContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();

        // initData resets the count and then calls this, so the first display uses one try.
        // Example with 5: loads run at counts 5, 4, 3, 2 and 1. The sixth call sees 0, hides the
        // content, goes to the ad path, and resets to 5, or to 10 for a lifetime VIP.
        if (retryCount > 0) {
            contentView.setVisibility(View.VISIBLE);
            loadImage();
            retryCount--;
        } else {
            contentView.setVisibility(View.GONE);
            releaseVideoPlayer();
            observeAdEnabled();
            initRetryCount();
        }
    }

    /**
     * Ignores the response and subtracts a fixed 100 from the cached user's score, then writes it
     * back. For example, a score of 350 becomes 250.
     */
    private static void deductUserScore(BaseResp baseResp) {
        UserInfo userInfo = UserCache.loadCurrentUser();
        userInfo.setScore(userInfo.getScore() - 100);
        // 修改本地缓存
        UserCache.saveUser(userInfo);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * A null item returns before the dialog is dismissed, so the dialog stays open for another
     * choice.
     */
    private void onApiSelected(BaseQuickAdapter adapter, View view, int position) {
        currentApi = (String) adapter.getItem(position);
        if (currentApi == null) {
            return;
        }
        apiSwitchDialog.dismiss();
        apiSwitchAdapter.setSelectedPosition(position);
        // The label is the part after '#'; the refresh that follows fetches from the new source
        // and uses up one retry.
        tv_switch_api.setText(currentApi.split("#")[1]);
        // 切换成功, 刷新图片
        refreshImage();
    }

    private void onDownloadClick(View view) {
        // The click listener is only bound after a URL arrives, but the URL check still prevents a
        // save with nothing loaded.
        if (EmptyUtil.isEmpty(imageUrl)) return;
        Glide.with(this)
                .asFile()
                .load(imageUrl)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        String path = resource.getPath();
                        // The timestamp is appended directly to Api.IMAGE_SAVE_DIR with no
                        // separator added, and the extension is appended after it.
                        String savePath = Api.IMAGE_SAVE_DIR + System.currentTimeMillis();

                        if (imageUrl.endsWith(".mp4")) {
                            savePath += ".mp4";
                        } else {
                            // inJustDecodeBounds reads only the header, so outMimeType is filled
                            // without allocating pixels. Any type other than PNG or GIF becomes
                            // ".jpg"; for example, "image/webp" gives ".jpg". A null or empty type
                            // leaves no extension.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            String mimeType = options.outMimeType;
                            if (EmptyUtil.isNotEmpty(mimeType)) {
                                switch (mimeType) {
                                    case "image/png":
                                        savePath += ".png";
                                        break;
                                    case "image/gif":
                                        savePath += ".gif";
                                        break;
                                    case "image/jpeg":
                                    default:
                                        savePath += ".jpg";
                                        break;
                                }
                            }
                        }

                        // An existing file of the same name is deleted first. copyFile then also
                        // deletes Glide's downloaded file.
                        savedFile = new File(savePath);
                        if (savedFile.exists()) {
                            savedFile.delete();
                        }
                        copyFile(resource, savedFile);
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

    /**
     * 加载图片广告
     */
    private void loadAd() {
        // Each callback below runs on this anonymous listener, so `this` passed to TxAdEvents is
        // the listener, not the fragment.
        TxAdUtils.loadNativeAd(this.getActivity(), "YOUR_NATIVE_AD_POSITION_ID", new TxAdUtils.AdListener() {
            @Override
            public void onNativeAdLoaded(NativeUnifiedADData ad) {
                // Stored before the view check so onDestroy can still destroy an ad that arrives
                // after the views are gone.
                adData = ad;
                if (nativeAdContainer == null) return;

                // Download is disabled while the ad covers the content; the next successful fetch
                // re-enables it through bindDownloadClick.
                btn_download.setClickable(false);
                bindAdView(ad);

                TxAdEvents.onAdReceived(this, ad);
            }

            @Override
            public boolean onAdFailed() {
                // On failure, falls back to fetching content so the dialog is not left empty; the
                // return value comes from TxAdEvents.isAdAvailable.
                if (contentView == null) return false;

                contentView.setVisibility(View.VISIBLE);
                loadImage();
                return TxAdEvents.isAdAvailable(this);
            }

            // The remaining callbacks only forward to TxAdEvents.
            @Override
            public void onADExposure() {
                TxAdEvents.onAdExposed(this);
            }

            @Override
            public void onClose() {
                TxAdEvents.onAdClosed(this);
            }

            @Override
            public void onShow() {
                TxAdEvents.onAdTimeout(this);
            }

            @Override
            public void onAdClicked(String reqType) {
                TxAdEvents.onAdClicked(this);
            }

            @Override
            public void onAdDismissed() {
                TxAdEvents.onAdDestroyed(this);
            }

            @Override
            public void onLeftApplication() {
                TxAdEvents.onAdClicked(this);
            }

            @Override
            public void onSplashDismissed() {
                TxAdEvents.onAdLoaded(this);
            }

            @Override
            public void onRewardClose(boolean hasRewarded) {
                TxAdEvents.onAdVideoMuteChanged(this, hasRewarded);
            }

            @Override
            public void onRewardVerified() {
                TxAdEvents.onAdSkipped(this);
            }
        });
    }

    private void loadImage() {
        // Sends only the part of currentApi before '#'. A response code of 200 is the only success
        // case.
        UseCase.get(SmallApiService.class)
                .getSmallApiData(currentApi.split("#")[0])
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<SmallApiData>() {
                    @Override
                    public void onNext(SmallApiData smallApiData) {
                        if (smallApiData.getCode() == 200) {
                            // The check runs on the whole argument string, not on currentApi, so
                            // every source in a list containing "qq" anywhere triggers the
                            // deduction.
                            if (getArguments().getString("apiAddress").contains("qq")) {
                                deductScore();
                            }
                            imageUrl = smallApiData.getData();
                            // Rebinds the download listener for the new URL; setOnClickListener
                            // also makes the button clickable again after loadAd turned that off.
                            bindDownloadClick();
                            if (imageUrl.endsWith(".mp4")) {
                                // The null checks on loadingView cover responses that arrive after
                                // the views are unbound. The download click is already bound by
                                // then.
                                if (loadingView == null) return;
                                loadingView.setVisibility(View.GONE);
                                videoPlayer.setVisibility(View.VISIBLE);
                                contentView.setVisibility(View.GONE);
                                videoPlayer.getCurrentPlayer().setUp(imageUrl, false, "");
                                videoPlayer.getCurrentPlayer().startPlayLogic();
                            } else {
                                // Switching from a video to an image stops and hides the player
                                // before Glide loads into contentView.
                                releaseVideoPlayer();
                                contentView.setVisibility(View.VISIBLE);
                                loadImageWithGlide();
                            }
                        } else {
                            // Shows the server's message and only hides the spinner; whatever was
                            // displayed before stays on screen.
                            ToastComponent.showError(smallApiData.getMsg());
                            if (loadingView == null) return;
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void doError(Throwable throwable, int code) {
                        super.doError(throwable, code);
                        if (code == 0) {
                            ToastComponent.showError("图片获取失败!");
                            if (loadingView == null) return;
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * api is one or more comma-separated "request#label" entries; initData reads it back from the
     * arguments.
     */
    public static ShowImageFragment newInstance(String api) {
        ShowImageFragment fragment = new ShowImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("apiAddress", api);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends two scan broadcasts for the same path: one with getImageUri's URI (a content URI on N
     * and later) and one with a file URI. On older versions both are the same. Any exception is
     * printed and swallowed.
     */
    public static void scanMediaFile(Activity activity, String path) {
        try {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getImageUri(new File(path))));
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(path))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseVideoPlayer() {
        // The player view is null once the views are unbound, so callbacks that arrive late return
        // here.
        if (videoPlayer == null) return;

        videoPlayer.setVisibility(View.GONE);
        videoPlayer.release();
    }

    private void initRetryCount() {
        // Lifetime VIPs get 10 loads per cycle and everyone else gets 5.
        retryCount = UserCache.isLifetimeVip() ? 10 : 5;
    }

    /**
     * Fit-centered with no animation or cross-fade. The listener returns false in both callbacks,
     * so Glide still puts the result or the error drawable into the view.
     */
    private void loadImageWithGlide() {
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(contentView)
                .setCrossFade(false)
                .setPriority(Priority.HIGH)
                .setListener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target target, boolean isFirstResource) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        ToastComponent.showError("图片加载失败, 请重试~");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Object resource, @NonNull Object model, Target target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        // If the views are already gone, this returns before touching the spinner.
                        if (tv_resolution == null) return false;

                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        BitmapDrawable bitmap = (BitmapDrawable) resource;
                        // Writes the intrinsic size as "W x H", such as "1080 x 1920".
                        // getImageSize may later append more text to it.
                        tv_resolution.setText(bitmap.getIntrinsicWidth() + " x " + bitmap.getIntrinsicHeight());
                        return false;
                    }
                })
                .setAnimate(false)
                .setFitCenter(true)
                .setUrl(imageUrl)
                .build());
    }

    /**
     * 将下载的文件copy到指定的文件中, 并删除原文件
     */
    public void copyFile(File form, File to) {
        // Copies in 1 KB chunks until read returns -1. The scan and the success toast run only
        // after the whole copy finishes.
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(form);
            out = new FileOutputStream(to);
            // 以每次读1kb的方式读取文件
            byte[] buffer = new byte[1024];
            int length;
            // 将内容读到buffer
            while ((length = in.read(buffer)) > 0) {
                // 将buffer写到输出流
                out.write(buffer, 0, length);
            }

            scanMediaFile(getActivity(), to.getPath());
            ToastComponent.showSuccess("已保存: " + to.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            ToastComponent.showError("保存失败, 请重试");
        } finally {
            // The streams are closed and the source is deleted whether or not the copy succeeded.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                form.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听广告开关, 开启时加载广告
     */
    public void observeAdEnabled() {
        // Acts on each value emitted while the fragment is alive. true loads an ad, and false
        // makes the content visible and fetches a new item.
        UserCache.observeAppConfigEnabled(bindToLifecycle())
                .subscribe(new BaseObserve<Boolean>() {
                    @Override
                    public void onNext(Boolean enabled) {
                        if (enabled) {
                            loadAd();
                        } else if (contentView != null) {
                            // With ads disabled, the image loads instead.
                            contentView.setVisibility(View.VISIBLE);
                            loadImage();
                        }
                    }
                });
    }

    /**
     * Called after each successful fetch so the listener works with the latest imageUrl.
     */
    public void bindDownloadClick() {
        btn_download.setOnClickListener(this::onDownloadClick);
    }

    /**
     * Exceptions from show, such as the IllegalStateException raised after the activity has saved
     * its state, are printed and swallowed, and the dialog is not shown.
     */
    public void showDialog(FragmentActivity activity) {
        try {
            show(activity.getSupportFragmentManager(), "PreviewImageFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread for events tagged "GET_IMAGE_SIZE" and appends the size after three
     * spaces to the existing resolution text.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_IMAGE_SIZE")
    public void getImageSize(String size) {
        if (tv_resolution == null) return;

        tv_resolution.append("   " + size);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_image;
    }

    @Override
    public void initData(Bundle bundle) {
        // Depends on contentView, which initView must already have set, because refreshImage makes
        // it visible and loads into it.
        ensureCacheDir();
        // Arrays.asList returns a fixed-size list backed by the split array; the switch adapter
        // receives this same list.
        apiList = Arrays.asList(getArguments().getString("apiAddress").split(","));
        // Sources whose argument contains "qq" lose the refresh button, so only the first load
        // runs.
        if (getArguments().getString("apiAddress").contains("qq")) {
            iv_refresh.setVisibility(View.GONE);
        }
        if (apiList.size() == 1) {
            tv_switch_api.setVisibility(View.GONE);
        } else {
            tv_switch_api.setText(apiList.get(0).split("#")[1]);
        }
        currentApi = apiList.get(0);
        // The counter is reset before the first refreshImage so that load uses a full cycle.
        initRetryCount();
        refreshImage();
        contentView.setOnClickListener(this::onCloseClick);

        // The player is configured after the fetch starts; this is fine because the video URL is
        // only set up when the asynchronous response arrives.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setAutoFullWithSize(true);
        videoPlayer.setRotateViewAuto(true);
        videoPlayer.setFullHideStatusBar(false);
        videoPlayer.setLooping(true);
        videoPlayer.setSeekRatio(6);
        videoPlayer.setDismissControlTime(4000);
        videoPlayer.setNeedShowWifiTip(false);
    }

    @Override
    protected void onInitFinished() {

    }

    @Override
    protected void initView(View view) {
        // Must be found here, because initData reads contentView in refreshImage.
        contentView = view.findViewById(R.id.iv_content);

        // Strips the title, the decor padding and the framed background so the dialog fills the
        // screen. The ColorDrawable has no color set, so it draws nothing.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        params.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    public void onDestroy() {
        // The player is released before releaseAll. The EventBus subscriber is unregistered and
        // the ad is destroyed before super.onDestroy.
        if (videoPlayer != null) {
            releaseVideoPlayer();
            videoPlayer.releaseAll();
        }
        EventBus.getDefault().unregister(this);

        // imageTarget is only cleaned up when it has been set; the ad is destroyed here too, in
        // case it loaded after the last refresh.
        if (imageTarget != null) {
            imageTarget.onDestroy();
        }
        if (adData != null) {
            adData.destroy();
        }
        super.onDestroy();
    }

    public void bindAdView(NativeUnifiedADData adData) {
        // The container is shown before the spinner check; the views listed next are the ones the
        // ad is bound to for clicks.
        nativeAdContainer.setVisibility(View.VISIBLE);
        if (loadingView == null) return;
        loadingView.setVisibility(View.GONE);

        adData.bindAdToView(getContext(), nativeAdContainer, null, new ArrayList<View>() {{
            add(iv_ad);
            add(mMediaView);
            add(rl_ad_parent);
        }});
        // 2: 视频类广告
        if (adData.getAdPatternType() == 2) {
            adData.bindMediaView(mMediaView, new VideoOption.Builder()
                            .setAutoPlayMuted(true)
                            .setAutoPlayPolicy(1).build(),
                    new MyNativeADMediaListener());
        } else {
            // A non-video ad is drawn by loading its image URL into iv_ad and then registering
            // that view with bindImageViews.
            GlideUtils.loadImage(GlideImageConfig.newBuilder()
                    .setImageView(iv_ad)
                    .setUrl(adData.getImgUrl())
                    .setCrossFade(false)
                    .setPriority(Priority.HIGH)
                    .build());
            adData.bindImageViews(new ArrayList<ImageView>() {{
                add(iv_ad);
            }}, 0);
        }

    }
}
