/*
 * Shows one image full-screen in a dialog. initView reads an ImageData from the arguments and
 * finds imageView, and initData uses both, so initView must have run first. initData writes the
 * known resolution and size, then calls showImage, which picks a load path. With no width known,
 * it downloads the original, reads its bounds and sizes the view to screen width. With a detail
 * page, it shows the thumbnail, scrapes a size label and then loads the original through
 * loadImage, which retries once; otherwise it calls loadImage directly. The download button copies
 * the fetched file into the save folder and asks the media scanner to index it.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.privenix.core.base.BaseDialogFragment;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.utils.LogUtils;
import com.privenix.core.utils.ToastComponent;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.ImageData;
import info.zalbebex.pro.util.ApiUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.FileUriUtils;
import info.zalbebex.pro.util.FileUtils;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览
 */
public class PreviewImageFragment extends BaseDialogFragment {

    /**
     * Root layout. The binding class wires its click to onClick(View), which dismisses the dialog.
     */
    @BindView(R.id.cl_parent)
    ConstraintLayout cl_parent;

    /**
     * Holds "width x height", followed by size strings that initData, the detail-page scrape and
     * the GET_IMAGE_SIZE event append.
     */
    @BindView(R.id.tv_resolution)
    TextView tv_resolution;

    /**
     * Callbacks check this for null before touching views, because unbind clears it and Glide or
     * network callbacks may still arrive afterwards.
     */
    @BindView(R.id.loadingView)
    QMUILoadingView loadingView;

    /**
     * Found by hand in initView rather than bound, so unbind does not clear it.
     */
    ImageView imageView;

    /**
     * Deserialized in initView from the "image" argument that newInstance stores.
     */
    ImageData imageData;
    /**
     * Destination of the last download; each tap on the download button replaces it.
     */
    File savedFile = null;
    /**
     * Target of the unknown-size download, kept so onDestroy can call its onDestroy.
     */
    SimpleTarget<File> loadTarget = null;

    List<String> imageExtensions = new ArrayList<String>() {{
        add("jpg");
        add("png");
        add("jpeg");
    }};
    /**
     * Created lazily by ensureCacheDir from Api.IMAGE_SAVE_PATH.
     */
    private File cacheDir;

    MaterialDialog dialog = null;

    /**
     * Does its work once per instance: after the first call cacheDir is non-null and it returns
     * early. mkdirs also creates missing parents, and its result is not checked.
     */
    private void ensureCacheDir() {
        if (cacheDir != null) {
            return;
        }
        cacheDir = new File(Api.IMAGE_SAVE_PATH);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileUriUtils.getUriForFile(Utils.getContext(), "image/*", file);

        } else {
            return Uri.fromFile(file);
        }
    }

    private void dismissOnClick(View v) {
        dismiss();
    }

    /**
     * Runs as the Rx map step on the fetched detail page. It overwrites imageData's URL with the
     * href of the first a.download_icon, so the later loadImage(1) fetches that link. It returns
     * the HTML of the node after the first span.light in div.post_content whose text contains
     * "Size", or "" if none matches. If a selectFirst finds nothing it returns null, and the
     * exception that follows reaches onError.
     */
    private String parseDetailPage(Document doc) throws Throwable {
        imageData.setUrl(doc.selectFirst("a.download_icon").attr("href"));
        for (Element e : doc.selectFirst("div.post_content").select("span.light")) {
            if (e.text().contains("Size")) {
                String s = e.nextSibling().outerHtml();
                return s;
            }
        }
        return "";
    }

    /**
     * Loads the original into imageView, using the small URL as a thumbnail when present.
     * retryCount is the number of retries left: with 1, a failure schedules retryLoad after 500
     * ms, which calls loadImage(0); with 0, a failure hides the spinner and shows a toast. Does
     * nothing when there is no URL.
     */
    private void loadImage(final int retryCount) {
        if (imageData == null || EmptyUtil.isEmpty(imageData.getUrl())) {
            return;
        }
        String thumb = EmptyUtil.isNotEmpty(imageData.getSmallUrl()) ? imageData.getSmallUrl() : null;

        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(imageView)
                .setCrossFade(false)
                .setPriority(Priority.HIGH)
                .setListener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Both callbacks return false, so Glide still applies the result or the
                        // error to the view itself.
                        if (loadingView == null) {
                            return false;
                        }
                        if (retryCount > 0) {
                            loadingView.postDelayed(() -> PreviewImageFragment.this.retryLoad(), 500);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastComponent.show("原图加载失败, 请稍后重试!");
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (loadingView == null) {
                            return false;
                        }
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }
                }).setThumbnailUrl(thumb).setModel(imageModel()).build());
    }

    /**
     * Stores the ImageData in the arguments so it survives recreation; initView reads it back
     * under the same "image" key.
     */
    public static PreviewImageFragment newInstance(ImageData imageData) {
        PreviewImageFragment f = new PreviewImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("image", imageData);
        f.setArguments(args);
        return f;
    }

    /**
     * Sends two scan broadcasts for the same path, one with getFileUri's URI and one with a plain
     * file URI. Any exception is printed and swallowed.
     */
    public static void scanMediaFile(Context context, String imagePath) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getFileUri(new File(imagePath))));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the retry if the view was unbound during the 500 ms delay.
     */
    private void retryLoad() {
        if (loadingView == null) {
            return;
        }
        loadImage(0);
    }

    /**
     * If a local resource id is set, that resource is downloaded to a file and shown first;
     * otherwise the spinner starts. After that, the numbered steps below choose how to load the
     * original.
     */
    private void showImage(String source, final String targetName) {
        if (imageData.getTempImageRes() > 0) {
            Glide.with(getContext()).downloadOnly()
                    .load(imageData.getTempImageRes())
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            if (imageView == null) {
                                return;
                            }
                            if (loadingView == null) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            //0. 分辨率
                            String filePath = resource.getPath();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(filePath, options);
                            tv_resolution.setText(options.outWidth + " x " + options.outHeight);

                            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                            clp.width = ScreenUtils.getScreenWidth();         //屏幕宽度
                            clp.height = (int) ((float) (options.outHeight) / (float) (options.outWidth) * (float) (clp.width));
                            imageView.setLayoutParams(clp);
                            // Shows the decoded resource from its local file path.
                            GlideUtils.loadImage(GlideImageConfig
                                    .newBuilder()
                                    .setImageView(imageView)
                                    .setPriority(Priority.HIGH)
                                    .setUrl(resource.getAbsolutePath())
                                    .build());
                        }
                    });
        } else {
            loadingView.start();
        }
        //1. 判断分辨率是否预先获取了
        if (imageData.getW() == 0) {
            // A width of 0 means the size was not known in advance, so the whole file is
            // downloaded to read its real dimensions. The target is kept in loadTarget for
            // onDestroy.
            loadTarget = Glide.with(getContext()).downloadOnly()
                    .load(imageData.getUrl())
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            if (imageView == null) {
                                return;
                            }
                            if (loadingView == null) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            //0. 分辨率
                            String filePath = resource.getPath();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inJustDecodeBounds reads only the header: it fills outWidth,
                            // outHeight and outMimeType without allocating pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(filePath, options);
                            tv_resolution.setText(options.outWidth + " x " + options.outHeight);

                            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                            clp.width = ScreenUtils.getScreenWidth();         //屏幕宽度
                            // Keeps the aspect ratio at full screen width. For example, a 2000 x
                            // 1000 image on a 1080 px wide screen gets height 1000 / 2000 * 1080 =
                            // 540.
                            clp.height = (int) ((float) (options.outHeight) / (float) (options.outWidth) * (float) (clp.width));
                            imageView.setLayoutParams(clp);
                            // Loads the downloaded file by path, skipping both the memory cache
                            // and the disk cache.
                            GlideUtils.loadImage(GlideImageConfig
                                    .newBuilder()
                                    .setImageView(imageView)
                                    .setPriority(Priority.HIGH)
                                    .setSkipMemoryCache(true)
                                    .setSkipDiskCache(true)
                                    .setUrl(resource.getAbsolutePath())
                                    .build());
                        }
                    });
            // Returning here skips the detail-page and direct paths, so this branch never uses
            // loadImage or its retry.
            return;
        }
        //2. 有详情页
        if (EmptyUtil.isNotEmpty(imageData.getDetailUrl())) {
            //2.1 先加载缩略图
            GlideUtils.loadImage(GlideImageConfig
                    .newBuilder()
                    .setImageView(imageView)
                    .setPriority(Priority.HIGH)
                    .setThumbnailUrl(imageData.getSmallUrl())
                    .build());
            //2.2 根据详情页网页规则获取详情页图片尺寸
            JsoupUtils.fetchDocument(imageData.getDetailUrl())
                    .map(this::parseDetailPage)
                    .compose(bindToLifecycle())
                    .subscribe(new BaseObserve<String>() {
                        // Receives the size text from parseDetailPage, which may be empty, and
                        // appends it. Then it loads the original from the URL that the parse step
                        // stored.
                        @Override
                        public void onNext(String fileSize) {
                            if (tv_resolution == null) {
                                return;
                            }
                            tv_resolution.append("   " + fileSize);
                            //4. 加载原图:
                            loadImage(1);
                        }

                        // A failed fetch or parse still loads the original. The call is posted to
                        // the view's queue so it runs on the main thread, using whatever URL was
                        // set before.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (imageView == null) {
                                return;
                            }
                            //4. 加载原图:
                            imageView.post(() -> loadImage(1));
                        }
                    });
        } else {//3. 直接加载图片
            // No detail page: load the original with one retry.
            loadImage(1);
        }
    }

    /**
     * Any exception from show, such as calling it after the state was saved, is printed and
     * swallowed.
     */
    public void showIn(FragmentActivity activity) {
        try {
            this.show(activity.getSupportFragmentManager(), "PreviewImageFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends a size string posted on the main thread under the GET_IMAGE_SIZE tag. Each post adds
     * to the text, so repeated posts pile up.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_IMAGE_SIZE")
    public void getImageSize(String sb) {
        if (tv_resolution == null) {
            return;
        }
        tv_resolution.append("   " + sb);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }

    /**
     * Shows the preset size, which reads 0 x 0 when unknown; showImage overwrites it once the file
     * has been read. A readable byte size is added only when it is non-zero.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        ensureCacheDir();
        tv_resolution.setText(imageData.getW() + " x " + imageData.getH());
        if (imageData.getSize() != 0) {
            tv_resolution.append("   " + FileUtils.byte2FitMemorySize(imageData.getSize()));
        }
        LogUtils.debug(imageData.getSmallUrl());
        showImage(imageData.getSmallUrl(), "f" + System.currentTimeMillis());

        imageView.setOnClickListener(v -> dismissOnClick(v));
    }

    /**
     * Removes the title and padding and sets the window to match the parent on both axes, so the
     * dialog fills the screen with the custom animation.
     */
    @Override
    protected void initView(View view) {
        imageView = view.findViewById(R.id.iv_content);
        imageData = (ImageData) getArguments().getSerializable("image");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(wlp);
        // A ColorDrawable with no argument is transparent, which replaces the default dialog frame
        // background.
        window.setBackgroundDrawable(new ColorDrawable());

    }

    @OnClick({R.id.cl_parent})
    void onClick(View v) {
        if (v.getId() == R.id.cl_parent) {
            this.dismiss();
        }
    }

    /**
     * Unregisters from the event bus and releases the download target, if one was started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadTarget != null) {
            loadTarget.onDestroy();
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Copies 1 KB chunks until read returns a non-positive count. On success it triggers a media
     * scan and shows the saved path. Any exception deletes the partial target and shows an error
     * toast. The streams are closed in finally.
     */
    public void copyFile(File source, File target) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            scanMediaFile(getActivity(), target.getPath());
            info.zalbebex.pro.util.ToastComponent.showSuccess("已保存: " + target.getPath());
            // The source file is deleted only after a complete copy; a failed copy keeps it.
            source.delete();
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            info.zalbebex.pro.util.ToastComponent.showError("保存失败, 请重试");
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the URL contains the host string checked here, the URL is wrapped in a GlideUrl that
     * carries the Referer header from ApiUtils; otherwise the URL is returned as it is.
     */
    private Object imageModel() {
        if (imageData.getUrl().toString().contains("anime-pictures")) {
            return new GlideUrl(imageData.getUrl().toString(),
                    new LazyHeaders.Builder().addHeader("Referer", ApiUtils.animePicturesReferer).build());
        }
        return imageData.getUrl();
    }

    /**
     * Fetches the original as a File through the same model as loadImage, so the Referer rule also
     * applies to downloads.
     */
    @OnClick({R.id.iv_download})
    void onClick() {
        Glide.with(this)
                .asFile()
                .load(imageModel())
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        String filePath = resource.getPath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);
                        String mimeType = options.outMimeType;
                        String name = Api.IMAGE_SAVE_PATH;

                        // The name is the save path plus the id, or the current millis when the id
                        // is null. For example, id 123 with image/png gives the save path followed
                        // by 123.png.
                        name += imageData.getId() == null ? System.currentTimeMillis() : imageData.getId();
                        // The extension comes from the header's MIME type, with unknown types
                        // falling back to .jpg. When the type is empty, no extension is added.
                        if (EmptyUtil.isNotEmpty(mimeType)) {
                            switch (mimeType) {
                                case "image/gif":
                                    name += ".gif";
                                    break;
                                case "image/png":
                                    name += ".png";
                                    break;
                                case "image/jpeg":
                                    name += ".jpg";
                                    break;
                                default:
                                    name += ".jpg";
                                    break;
                            }
                        }
                        savedFile = new File(name);
                        // Replaces any earlier save of the same image.
                        if (savedFile.exists()) {
                            savedFile.delete();
                        }
                        copyFile(resource, savedFile);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        info.zalbebex.pro.util.ToastComponent.showError("保存失败, 请重试");
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        info.zalbebex.pro.util.ToastComponent.showInfoMessage("加载中, 请稍后");
                    }
                });
    }
}
