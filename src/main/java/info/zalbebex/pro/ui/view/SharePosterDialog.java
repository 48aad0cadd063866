/*
 * Builds a full-screen dialog that turns one of several image URLs into a share poster and lets
 * the user save it to the gallery. The constructor builds every view at once and starts loading
 * the first URL. Tapping a thumbnail reloads the main image through the same path: Glide decodes
 * the bitmap, a computation thread composes the poster, and the main thread updates the UI. The
 * latest successful result is kept in poster, which the save button and releasePoster both use.
 * Showing the dialog pauses the shared GSY video player, and dismissing it resumes playback.
 */
package info.zalbebex.pro.ui.view;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.ui.adapter.ThumbnailAdapter;
import info.zalbebex.pro.ui.fragment.PreviewImageFragment;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SharePosterUtils;
import info.zalbebex.pro.util.ToastComponent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class SharePosterDialog extends Dialog {
    List<String> imageUrls;
    String title;
    String subtitle;
    String watermark;
    /**
     * Holds the most recent poster that finished for the current request. It stays null until the
     * first build succeeds, so tapping save before then only shows an error toast.
     */
    Bitmap poster;
    /**
     * Incremented on every load request, so only the latest request updates the poster.
     */
    private int loadGeneration;


    /**
     * Delegates with an empty watermark, which leaves the choice between the two poster builders
     * to the EmptyUtil check in loadPoster.
     */
    public SharePosterDialog(@NonNull Context context, List<String> imageUrls, String title, String subtitle) {
        this(context, imageUrls, title, subtitle, "");
    }

    public SharePosterDialog(@NonNull Context context,List<String> imageUrls, String title, String subtitle, String watermark) {
        super(context);
        this.imageUrls = imageUrls;
        this.title = title;
        this.subtitle = subtitle;
        this.watermark = watermark;
        initViews();
    }

    /**
     * Runs inside the constructor, so all views exist and the first load has already started
     * before show() is called. requestWindowFeature must come before setContentView, because
     * window features cannot be requested once content is set.
     */
    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_share_poster);

        // 设置窗口全屏
        if(this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Transparent background plus MATCH_PARENT on both axes lets the layout cover the
            // whole screen instead of sitting in the default dialog frame.
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // 初始化控件
        ImageView ivPosterDisplay = findViewById(R.id.ivPosterDisplay);
        ProgressBar pbLoading = findViewById(R.id.pbLoading);
        RecyclerView rvPosterThumbnails = findViewById(R.id.rvPosterThumbnails);
        Button btnSavePoster = findViewById(R.id.btnSavePoster);
        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);

        // 初始化RecyclerView
        rvPosterThumbnails.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built over the same list as this dialog, so a clicked thumbnail position
        // indexes straight back into imageUrls in loadPosterAt.
        ThumbnailAdapter adapter = new ThumbnailAdapter(imageUrls);
        rvPosterThumbnails.setAdapter(adapter);

        // 设置缩略图点击监听
        adapter.setOnItemClickListener(position -> loadPosterAt(ivPosterDisplay, pbLoading, position));

        // 初始加载第一个海报
        loadPoster(imageUrls.get(0), title, subtitle, ivPosterDisplay, pbLoading);

        // 设置按钮事件
        btnSavePoster.setOnClickListener(this::onSaveClick);
        // Both handlers are static because they only touch the global GSYVideoManager, so pausing
        // on show and resuming on dismiss always come as a pair.
        setOnDismissListener(SharePosterDialog::onDismiss);
        setOnShowListener(SharePosterDialog::onShow);
        btnCloseDialog.setOnClickListener(this::onCloseClick);
    }

    // 加载指定位置的海报
    private void loadPosterAt(ImageView ivPosterDisplay, ProgressBar pbLoading, int position) {
        String posterUrl = imageUrls.get(position);
        loadPoster(posterUrl, title, subtitle, ivPosterDisplay, pbLoading);
    }

    // 异步加载并生成海报
    private void loadPoster(String posterUrl, String title, String subtitle, ImageView ivPosterDisplay, ProgressBar pbLoading) {
        // Each call takes a new number before any async work starts. For example, the initial load
        // gets 1 and a thumbnail tap gets 2; if load 1's poster arrives after that tap, 1 != 2 and
        // it is dropped in both the success and error paths.
        final int generation = ++loadGeneration;
        // 显示加载动画
        pbLoading.setVisibility(View.VISIBLE);
        // Half alpha dims the old image as a loading state; both the success and error callbacks
        // restore it to 1.
        ivPosterDisplay.setAlpha(0.5f);

        // 使用Glide加载海报图片
        Glide.with(getContext())
                .asBitmap()
                .load(posterUrl)
                .into(new CustomTarget<Bitmap>() {
                    // Glide delivers the decoded bitmap on the main thread, so the poster
                    // composition is pushed to a computation thread and only the result comes back
                    // to the main thread for the view update.
                    @Override
                    public void onResourceReady(@NonNull Bitmap posterBitmap, Transition<? super Bitmap> transition) {
                        // 在后台线程生成最终海报
                        Observable.fromCallable(() -> {
                            // Both builders take subtitle before title, the reverse of this
                            // method's parameter order. The watermarked variant is used only when
                            // the watermark field is non-empty.
                            if(EmptyUtil.isNotEmpty(watermark)) {
                                return SharePosterUtils.createPoster(posterBitmap, watermark, subtitle, title);
                            }
                            return SharePosterUtils.createSimplePoster(posterBitmap, subtitle, title);
                        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(finalPoster -> {
                                    if (generation != loadGeneration) {
                                        return;
                                    }
                                    // 保存海报实例
                                    poster = finalPoster;
                                    // 更新UI
                                    ivPosterDisplay.setImageBitmap(finalPoster);
                                    ivPosterDisplay.setAlpha(1.0f);
                                    pbLoading.setVisibility(View.GONE);
                                }
                                , throwable -> {
                                    // On failure the previous poster field is left untouched, so a
                                    // later save still stores the last poster that succeeded.
                                    if (generation != loadGeneration) {
                                        return;
                                    }
                                    pbLoading.setVisibility(View.GONE);
                                    ivPosterDisplay.setAlpha(1.0f);
                                    ToastComponent.showError("生成海报失败!");
                                });
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    private void onSaveClick(View view) {
        // Guards the window between opening the dialog and the first successful build, when poster
        // is still null.
        if(poster == null) {
            ToastComponent.showError("未生成海报!");
        }else {
            savePoster(getContext(), poster);
        }
    }

    private static void onDismiss(DialogInterface dialog) {
        // 播放
        GSYVideoManager.onResume(false);
    }

    private static void onShow(DialogInterface dialog) {
        // 停止播放
        GSYVideoManager.onPause();
    }

    private void onCloseClick(View view) {
        dismiss();
    }




    // 保存到手机相册
    public static void savePoster(Context context, Bitmap poster) {
        // From Android Q on, the image is inserted through MediaStore into a DCIM subfolder and
        // written via the returned content Uri. Older versions write a millisecond-timestamp .jpg
        // under Api.IMAGE_SAVE_DIR, creating the folder if it is missing. Both paths then share
        // the same compress, toast and close steps.
        String path = Api.IMAGE_SAVE_DIR;
        String filename = path + System.currentTimeMillis() + ".jpg";
        OutputStream fos = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                // RELATIVE_PATH only exists from API 29, which is why this setup sits inside the Q
                // branch.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/DIDI_IMAGES");
                Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
                // insert returns null when the provider cannot create a row. Returning here still
                // runs the finally block, which skips the close because fos is still null.
                if (imageUri == null) {
                    ToastComponent.showError("保存海报失败!");
                    return;
                }
                fos = context.getContentResolver().openOutputStream(imageUri);
            } else {
                File imagesDir = new File(path);
                if (!imagesDir.exists()){
                    imagesDir.mkdirs();
                }
                File image = new File(filename);
                image.createNewFile();
                fos = new FileOutputStream(image);
            }
            // Quality 100 is the highest JPEG setting. The call writes through whichever stream
            // the branch opened.
            poster.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            ToastComponent.showSuccess("已保存到相册: " + path);
            // 通知系统图库更新
            PreviewImageFragment.scanMediaFile(context, filename);

        } catch (IOException e) {
            // Failures are logged and reported with an error toast.
            e.printStackTrace();
            ToastComponent.showError("保存海报失败!");
        } finally {
            // Closes the stream opened by either branch; a failing close is only printed and never
            // reported to the user.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 释放海报资源
    public void releasePoster() {
        // The isRecycled check makes a repeated call do nothing. The field keeps its reference
        // after recycling.
        if (poster != null && !poster.isRecycled()) {
            poster.recycle();
        }
    }

}
