/*
 * Makes a picture from the entered text and a chosen template, shows it and can save a copy to the
 * pictures folder. create sends the template's position in modelNames along with the text to
 * ToolsService, downloads the returned address to a file with Glide and keeps that file in
 * picFile, deleting the one it replaces. Picking a template in the sheet sets the button text and
 * calls create again. Saving copies picFile to Api.SAVE_DIR under a time-based name, asks the
 * media scanner to index it and leaves picFile in place until onDestroy deletes it.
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
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.FileUriUtils;
import info.zalbebex.pro.util.FileUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CreatePicActivity extends DiBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.iv_pic)
    ImageView iv_pic;
    @BindView(R.id.btn_switch)
    QMUIRoundButton btn_switch;
    @BindView(R.id.et_search)
    EditText et_search;
    /**
     * Order matters: create sends a name's index, so inserting or reordering entries changes what
     * each name asks for.
     */
    List<String> modelNames = new ArrayList<String>() {{
        add("[举牌]可爱小猪");
        add("[举牌]棉花团子");
        add("[举牌]软糖萌妹");
        add("[举牌]软萌小女孩");
        add("[手写]希望你幸福");
        add("[手写]新年快乐");
        add("[手写]金榜题名");
        add("[手写]爱没有方向");
        add("[手写]我的不败之神");
        add("[手写]别质疑我的爱");
        add("[手写]遇见你超级幸福");
        add("[手写]爱人先爱己");
        add("[手写]我的爱只给");
        add("[手写]以爱之名留在身边");
        add("[手写]时间会验证我的爱");
        add("[手写]与你相遇");
        add("[娱乐]爱坚不可摧");
    }};
    /**
     * Latest downloaded picture; null until the first download finishes, and saving is refused
     * until then.
     */
    File picFile;

    private void onBackClick(View view) {
        finish();
    }

    QMUIBottomSheet modelSheet;

    private void onModelSelected(QMUIBottomSheet dialog, View itemView, int position, String tag) {
        // The button text is set before create because create reads the chosen template back from
        // that text.
        btn_switch.setText(modelNames.get(position));
        create();
        dialog.dismiss();
    }

    /**
     * Only the image header is read, to pick the extension, and the bytes copied come from
     * picFile. For example "image/png" gives SAVE_DIR + millis + ".png", any other type such as
     * "image/webp" gives ".jpg", and an unreadable header leaves the name with no extension.
     */
    private String saveImageFromPath(String path) throws Throwable {
        String mime = "";
        String fix = "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        //只解码图片边界信息，用于读取 MIME 类型
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (EmptyUtil.isNotEmpty(mime = options.outMimeType)) {
            switch (options.outMimeType) {
                case "image/gif":
                    fix = ".gif";
                    break;
                case "image/png":
                    fix = ".png";
                    break;
                case "image/jpeg":
                    fix = ".jpg";
                    break;
                default:
                    fix = ".jpg";
                    break;
            }
        }
        String desPath = Api.SAVE_DIR + System.currentTimeMillis() + fix;
        File desFile = new File(desPath);
        // The pictures folder may not exist yet.
        desFile.getParentFile().mkdirs();
        if (desFile.exists()) {
            desFile.delete();
        }
        // copyFile keeps picFile; it is removed on the next download or at destroy.
        copyFile(picFile, desFile);

        return desPath;
    }

    /**
     * 通知系统扫描，出现在相册里
     */
    public static void scanMediaFile(Activity context, String filePath) {
        // Two scan requests are sent, one with the Uri from toContentUri and one with a plain file
        // Uri; a failure is only printed, so the save still counts as done.
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, toContentUri(new File(filePath))));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri toContentUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// android N 及以上通过 FileUriUtils 获取文件Uri
            return FileUriUtils.getUriForFile(Utils.getApp(), "image/*", file);
        } else {// 调用系统方法
            return Uri.fromFile(file);
        }
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.layout_create_pic;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // These defaults are what create reads for the first picture.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onBackClick);
        et_search.setText("次元库");
        btn_switch.setText(modelNames.get(0));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void afterCreate() {
        // The first picture is requested as soon as the screen is created, without a tap.
        create();
    }

    @OnClick({R.id.btn_save, R.id.btn_switch})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch:
                // The sheet lists modelNames in order, so the position it reports is a valid index
                // into that list.
                if (modelSheet == null) {
                    QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
                    for (String temp : modelNames) {
                        builder.addItem(temp);
                    }
                    modelSheet = builder.setTitle("选择模型")
                            .setOnSheetItemClickListener(this::onModelSelected)

                            .build();
                    modelSheet.getBehavior().setAllowDrag(true);
                }

                modelSheet.show();
                break;
            case R.id.btn_save:
                // Until the first download lands there is nothing to copy.
                if (picFile == null) {
                    ToastComponent.showError("请等待图片加载成功后再保存!");
                    return;
                }
                // Errors from saveImageFromPath, including the RuntimeException from copyFile, end
                // the stream without reaching onNext, so the success toast appears only after a
                // complete copy.
                Observable.just(picFile.getAbsolutePath()).map(this::saveImageFromPath).compose(bindToLifecycle()).subscribe(new BaseObserve<String>() {
                    @Override
                    public void onNext(@NonNull String _path) {
                        ToastComponent.showSuccess("保存成功:" + _path);
                    }
                });
                break;
        }

    }

    @OnClick(R.id.btn_make)
    void create() {
        // Blank text sends no request.
        if (EmptyUtil.isEmpty(et_search.getText().toString())) {
            ToastComponent.showError("请输入文本！");
            return;
        }
        // The template is sent as its index, found from the button text: "[手写]新年快乐" gives 5.
        UseCase.get(ToolsService.class).createPic(modelNames.indexOf(btn_switch.getText().toString()), et_search.getText().toString())
                .compose(this.bindToLifecycle())
                .subscribe(new BaseObserve<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        Glide.with(CreatePicActivity.this)
                                .asFile()
                                .load(s)
                                .into(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(@androidx.annotation.NonNull File resource, @Nullable Transition<? super File> transition) {
                                        // The previous file is deleted only when the new one has a
                                        // different path, so a download that reuses the same file
                                        // is not deleted from under picFile.
                                        if (picFile != null && !resource.getPath().equals(picFile.getPath())) {
                                            FileUtils.deleteFile(picFile);
                                        }
                                        picFile = resource;
                                        // The picture is shown from the local file rather than the
                                        // network address.
                                        GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(iv_pic).setPriority(Priority.HIGH).setCrossFade(true).setAnimate(true).setUrl(resource.getAbsolutePath()).build());
                                    }

                                    @Override
                                    public void onLoadStarted(@Nullable Drawable placeholder) {
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    }
                                });
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReleaseUtils.release(modelSheet);
        // Only the working file is deleted; copies already saved to SAVE_DIR are separate files
        // and stay.
        FileUtils.deleteFile(picFile);
    }


    /**
     * 复制文件
     *
     * @param sourceFile 源文件
     * @param targetFile 复制后的文件
     */
    public void copyFile(File sourceFile, File targetFile) {
        InputStream inBuff = null;
        OutputStream outBuff = null;
        try {
            // 新建文件输入流
            inBuff = new FileInputStream(sourceFile);

            // 新建文件输出流
            outBuff = new FileOutputStream(targetFile);

            // 缓冲数组
            byte[] b = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((len = inBuff.read(b)) > 0) {
                outBuff.write(b, 0, len);
            }
            // The media scan and toast happen only after the whole file is written. Exceptions are
            // printed and rethrown.
            scanMediaFile(CreatePicActivity.this, targetFile.getPath());
            ToastComponent.showSuccess("已保存: " + targetFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping the error makes the save stream fail instead of reporting success.
            throw new RuntimeException(e);
        } finally {
            // Streams are closed even after a failure, input first.
            try {
                // 关闭流
                if (inBuff != null) {
                    inBuff.close();
                }
                if (outBuff != null) {
                    outBuff.close();
                }
                // The source is deleted after both streams are closed, whether or not the copy
                // succeeded, unless it is the current picFile.
                if (sourceFile != picFile) {
                    sourceFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
