/*
 * Screen that fetches a random video URL for the tool passed in its intent, plays it on a loop,
 * and can save it to the device. initViews reads the "tool" extra and configures toolbar and
 * player; afterCreate then calls create, which requests a URL through ToolsService and starts
 * playback, so tool must already be set when create runs. Refresh repeats create, while save
 * downloads the current URL through Glide, copies it to a timestamped .mp4 under Api.SAVE_PATH,
 * deletes the download and asks the media scanner to index the copy. onDestroy releases the
 * player.
 */
package info.zalbebex.pro.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.ToolsService;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.AppConfig;
import info.zalbebex.pro.ui.view.ShortVideoPlayer;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.FileUriUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.Utils;

import io.reactivex.rxjava3.annotations.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RandomVIdeoActivity extends DiBaseActivity {


    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.videoPlayer)
    ShortVideoPlayer videoPlayer;

    /**
     * Set only in initViews; create reads its id for the request and initViews its title for the
     * toolbar.
     */
    AppConfig.MineItem tool;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.layout_random_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The intent must carry a serializable MineItem under "tool"; another type makes this cast
        // throw.
        tool = (AppConfig.MineItem) getIntent().getSerializableExtra("tool");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onNavigationClick);
        mToolBar.setTitle(tool.getTitle());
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

    private void onNavigationClick(View view) {
        finish();
    }

    @Override
    protected void afterCreate() {
        create();
    }

    /**
     * On Android N and above the Uri comes from FileUriUtils with the application context; below
     * that a plain file Uri is built from the path.
     */
    public static Uri getFileUri(File imageFile) {
        Uri fileUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            fileUri = FileUriUtils.getUriForFile(Utils.getApp(), "image/*", imageFile);
        } else {
            fileUri = Uri.fromFile(imageFile);
        }

        return fileUri;
    }

    // Asks the media scanner to index the saved file so it shows up in the gallery.
    public static void scanMediaFile(Activity context, String aimVideoFilePath) {
        try {
            // Two broadcasts with the same scan action go out, one with the Uri from getFileUri
            // and one with a plain file Uri. Any exception is only printed, so the caller goes on
            // to show its success toast.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getFileUri(new File(aimVideoFilePath)));
            context.sendBroadcast(intent);

            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(aimVideoFilePath)));
            context.sendBroadcast(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call sends a new request; bindToLifecycle ties the subscription to this activity's
     * lifecycle, and each URL received replaces the one playing.
     */
    void create() {
        UseCase.get(ToolsService.class)
                .getRandomVideo(tool.getId())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        videoPlayer.setVisibility(View.VISIBLE);
                        // The URL is trimmed of surrounding whitespace, then set up with caching
                        // off and an empty title before playback starts.
                        videoPlayer.getCurrentPlayer().setUp(s.trim(), false, "");
                        videoPlayer.getCurrentPlayer().startPlayLogic();
                    }
                });
    }


    @OnClick({R.id.btn_save, R.id.btn_refresh})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // Nothing to save until a URL has been set, for example before the first request
                // has returned.
                if (EmptyUtil.isEmpty(videoPlayer.getPlayUrl())) {
                    return;
                }
                // Glide fetches the URL as a local file; onLoadStarted shows an info toast, and a
                // failed load shows an error toast and writes nothing.
                Glide.with(this).asFile().load(videoPlayer.getPlayUrl()).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@androidx.annotation.NonNull File resource, @Nullable Transition<? super File> transition) {
                        // The name is the current time in milliseconds, for example SAVE_PATH
                        // followed by 1234567890123.mp4, so each save gets its own file.
                        String path = Api.SAVE_PATH + System.currentTimeMillis() + ".mp4";
                        File videoFile = new File(path);
                        // The save folder may not exist yet.
                        videoFile.getParentFile().mkdirs();
                        // Any file already at that path is removed before copying.
                        if (videoFile.exists()) {
                            videoFile.delete();
                        }
                        copyVideoFile(resource, new File(path));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ToastComponent.showError("保存失败, 请重试");
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        ToastComponent.showInfo("保存中, 请稍后");
                    }
                });
                break;
            case R.id.btn_refresh:
                create();
                break;
            default:
                break;
        }
    }

    /**
     * The binding's unbind sets videoPlayer to null, so this method and onDestroy check for null
     * before using it.
     */
    private void releasePlayer() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setVisibility(View.GONE);
        videoPlayer.release();
    }

    @Override
    protected void onDestroy() {
        if (null != videoPlayer) {
            releasePlayer();
            videoPlayer.releaseAll();
        }
        super.onDestroy();
    }

    /**
     * Copies target (the source) into targetFile. Scanning and the success toast run only after
     * the full copy; a failure prints a stack trace and shows an error toast.
     */
    public void copyVideoFile(File target, File targetFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(target);
            out = new FileOutputStream(targetFile);
            // Copies in 1024-byte chunks until read returns -1 at end of file; a 2500-byte file is
            // written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // Runs only after the whole copy succeeds, so a failed copy never reaches the scan or
            // the success toast.
            scanMediaFile(this, targetFile.getPath());
            ToastComponent.showSuccess("已保存: " + targetFile.getPath());

        } catch (Exception e) {
            e.printStackTrace();
            ToastComponent.showError("保存失败, 请重试");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                // The downloaded source file is deleted whether or not the copy succeeded.
                target.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
