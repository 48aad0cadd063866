/*
 * Renders a picture from two texts through ToolsService, using the tool item passed in the "tool"
 * extra, then shows it and lets the user save a copy to Api.SAVE_DIR. create sends the request and
 * downloads the returned address with Glide as a file. It sizes iv_pic to that file's aspect ratio
 * and shows the save button. onClick copies the file into the save folder, named by MIME type, and
 * asks the media scanner to index it. imageFile is the shared state: each new download deletes the
 * previous one, a save clears it, and onDestroy deletes whatever is left.
 */
package info.zalbebex.pro.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.ReleaseUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.ToolsService;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.AppConfig;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.FileUriUtils;
import info.zalbebex.pro.util.FileUtils;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreatePicTwoActivity extends DiBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.btn_create)
    QMUIRoundButton btn_create;
    @BindView(R.id.btn_save)
    QMUIRoundButton btn_save;
    @BindView(R.id.et_text1)
    EditText et_text1;
    @BindView(R.id.et_text2)
    EditText et_text2;
    @BindView(R.id.iv_pic)
    ImageView iv_pic;
    QMUIBottomSheet bottomSheet;
    AppConfig.MineItem toolItem;
    /**
     * The downloaded file now on screen, or null before the first download finishes and after a
     * save.
     */
    File imageFile;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.layout_create_pic_two;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolItem = (AppConfig.MineItem) getIntent().getSerializableExtra("tool");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onBackClick);
        mToolBar.setTitle(toolItem.getTitle());

    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    @Override
    protected void afterCreate() {
        // Runs one request right away with whatever text the fields start with; if either field is
        // empty, only the error toast shows.
        create();
    }


    @OnClick(R.id.btn_create)
    void create() {
        // The save button stays hidden from here until a download succeeds, and a failed load
        // leaves it hidden.
        btn_save.setVisibility(View.GONE);
        if (EmptyUtil.isEmpty(et_text1.getText().toString()) || EmptyUtil.isEmpty(et_text2.getText().toString())) {
            ToastComponent.showError("请输入文本！");
            return;
        }

        // bindToLifecycle ties the subscription to this activity's lifecycle. The emitted string
        // is used as the image address to download.
        UseCase.get(ToolsService.class).createPicWithTwoTexts(toolItem.getId(), et_text1.getText().toString(), et_text2.getText().toString()).
                compose(this.bindToLifecycle()).subscribe(new BaseObserve<String>() {
            @Override
            public void onNext(@NonNull String s) {
                // asFile makes Glide fetch the address into a local file instead of decoding it
                // into a bitmap, so the same file can later be copied unchanged when saving.
                Glide.with(CreatePicTwoActivity.this).asFile().load(s).skipMemoryCache(true).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@androidx.annotation.NonNull File resource, @Nullable Transition<? super File> transition) {
                        String imageFilePath = resource.getPath();
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, only outWidth, outHeight and the MIME type
                        // are read, and no pixel memory is allocated.
                        bitmapOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageFilePath, bitmapOptions);
                        // iv_pic's parent must be a FrameLayout, otherwise this cast throws.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_pic.getLayoutParams();
                        // The width is the screen width less 30dp. For example, on a 1080px screen
                        // where dp2px(30) gives 90, the width is 990, and an 800x600 image gives
                        // 600 / 800 * 990 = 742.5, truncated to a height of 742.
                        layoutParams.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30);
                        // The float cast keeps the ratio fractional; in int arithmetic 600 / 800
                        // would be 0 and the view would collapse to zero height.
                        layoutParams.height = (int) ((float) bitmapOptions.outHeight / bitmapOptions.outWidth * layoutParams.width);
                        iv_pic.setLayoutParams(layoutParams);
                        // Deletes the previous download before the reference is replaced, so only
                        // the picture on screen stays on disk.
                        if (imageFile != null) {
                            FileUtils.deleteFile(imageFile);
                        }
                        imageFile = resource;
                        // Loads the view from the local file path and skips the memory cache, so
                        // the new file is decoded rather than an older cached bitmap.
                        GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(iv_pic).setPriority(Priority.HIGH).setCrossFade(true).
                                setSkipMemoryCache(true).setUrl(resource.getAbsolutePath()).build());
                        btn_save.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                    }
                });
            }
        });
    }

    @OnClick(R.id.btn_save)
    void onClick(View v) {
        // Only btn_save is bound to this handler, so the switch has a single case.
        switch (v.getId()) {
            case R.id.btn_save:
                // imageFile is null before the first download completes and after each save,
                // because saving moves the file away.
                if (imageFile == null) {
                    ToastComponent.showError("请等待图片加载成功后再保存!");
                    return;
                }
                // No scheduler is set, so the copy in map runs synchronously on the thread that
                // subscribes, here the main thread handling the click. An exception thrown there
                // goes to the observer's error path instead of onNext.
                Observable.just(imageFile.getAbsolutePath()).map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String s) throws Throwable {
                        return saveImageFromPath(s);
                    }
                }).compose(bindToLifecycle()).subscribe(new BaseObserve<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        // Shown in addition to the toast copyFile already shows; s is the full
                        // saved path.
                        ToastComponent.showSuccess("保存成功:" + s);
                    }
                });
                break;
        }
    }

    private String saveImageFromPath(String imagePath) throws Throwable {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bitmapOptions);
        // outMimeType is null when the file could not be decoded, and then the name gets no
        // extension at all.
        String imageType = bitmapOptions.outMimeType;
        String name = Api.SAVE_DIR + System.currentTimeMillis();
        if (EmptyUtil.isNotEmpty(imageType)) {
            // For example, a PNG saved at time t in milliseconds becomes SAVE_DIR + t + ".png".
            // Any other type, such as image/webp, falls to the default ".jpg".
            switch (imageType) {
                case "image/jpeg":
                    name += ".jpg";
                    break;
                case "image/png":
                    name += ".png";
                    break;
                case "image/gif":
                    name += ".gif";
                    break;
                default:
                    name += ".jpg";
            }
        }

        File file = new File(name);
        // The pictures folder may not exist yet.
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }

        // Copies imageFile, not the path argument. copyFile deletes the source after a complete
        // copy, so imageFile is cleared.
        copyFile(imageFile, file);
        imageFile = null;
        // Returns the full path of the new file, which onClick shows in its toast.
        return name;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReleaseUtils.release(bottomSheet);
        // Deletes the download if it was never saved; after a save imageFile is already null.
        FileUtils.deleteFile(imageFile);
    }

    public static Uri buildImageUri(File outImage) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileUriUtils.getUriForFile(Utils.getContext(),
                    "image/*", outImage);
        } else {
            imageUri = Uri.fromFile(outImage);
        }
        return imageUri;
    }

    /**
     * Sends the scan request twice, once with buildImageUri's Uri and once with a plain file Uri.
     * Any exception is printed and swallowed, so a failed broadcast does not stop the copy that
     * called it.
     */
    public static void scanMediaFile(Activity a, String path) {

        try {
            a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    buildImageUri(new File(path))));
            a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(path))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks, then starts a media scan and shows the path. Errors are printed and
     * rethrown, so saveImageFromPath fails instead of returning the name.
     */
    public void copyFile(File oldFile, File newFile) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            fileInputStream = new FileInputStream(oldFile);
            fileOutputStream = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) > 0) {
                // Writes only the byteRead bytes just filled, so the last partial chunk is not
                // padded with stale buffer contents.
                fileOutputStream.write(buffer, 0, byteRead);
            }
            // The source is deleted only after the whole loop completes; an exception during
            // copying leaves it in place.
            oldFile.delete();

            scanMediaFile(this, newFile.getPath());
            ToastComponent.showSuccess("已保存: " + newFile.getPath());


        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed whatever happened. A close error is only printed, so it does
            // not replace an exception already on its way out.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
