/*
 * Static helpers that build and fire Android intents for browsing, sharing, settings, files and
 * the app's own screens, plus clipboard, system-bar and dark-mode queries. Most helpers wrap the
 * platform call in try/catch, so a failure prints a stack trace or shows a toast instead of
 * reaching the caller. The screen openers funnel into two builders. startPlayOrReadActivity picks
 * the reading or playing screen by testing animeLink with isSupportedUrl, and openAnimeDetailFull
 * adds only the optional extras that are non-empty. Helpers that take no Context reach the system
 * through Utils.getApp().
 */
package info.zalbebex.pro.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIDeviceHelper;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.http.api.ApiComic;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.webs.BaoZiMh;
import info.zalbebex.pro.mvp.model.webs.Biqug;
import info.zalbebex.pro.mvp.model.webs.CoCo;
import info.zalbebex.pro.mvp.model.webs.DingMH;
import info.zalbebex.pro.mvp.model.webs.GaoNao;
import info.zalbebex.pro.mvp.model.webs.HaoManHua;
import info.zalbebex.pro.mvp.model.webs.Kkk;
import info.zalbebex.pro.mvp.model.webs.KuKan;
import info.zalbebex.pro.mvp.model.webs.Kumw;
import info.zalbebex.pro.mvp.model.webs.LABIMANHUA;
import info.zalbebex.pro.mvp.model.webs.MH555;
import info.zalbebex.pro.mvp.model.webs.ManBen;
import info.zalbebex.pro.mvp.model.webs.ManHW;
import info.zalbebex.pro.mvp.model.webs.ManhuaLa;
import info.zalbebex.pro.mvp.model.webs.Mwai;
import info.zalbebex.pro.mvp.model.webs.RuMh;
import info.zalbebex.pro.mvp.model.webs.YYDS;
import info.zalbebex.pro.mvp.model.webs.YYMH;
import info.zalbebex.pro.ui.activity.AnimeDetailActivity;
import info.zalbebex.pro.ui.activity.ComicsReadActivity;
import info.zalbebex.pro.ui.activity.LoginActivity;
import info.zalbebex.pro.ui.activity.PayActivity;
import info.zalbebex.pro.ui.activity.PlayDetailActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.File;

public class UIHelper {
    /* 调用浏览器打开网址 */
    public static void openUrl(Context context, String src) {
        // Any failure to parse the URI or start a viewer, such as no app handling it, is caught
        // here. The user then sees a toast that includes Constants.userToken, and the caller never
        // sees the exception.
        try {
            Uri uri = Uri.parse(src);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A non-Activity context, such as the application, cannot start an activity without
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastComponent.showInfo("未找到可打开应用，你可以到浏览器打开" + Constants.userToken + "进行更新!");
        }
    }

    /* 复制到剪贴板 */
    public static void copyToClipboard(String value) {
        // All errors are swallowed, including a missing clipboard service, so the copy may
        // silently not happen.
        try {
            ClipData clip = ClipData.newPlainText("", value);
            ClipboardManager clipboard = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
        }
    }

    /**
     * Copies value and shows toast, when one is given, as confirmation.
     */
    public static void copyToClipboard(String value, String toast) {
        // The one-argument copy reports nothing, so the toast below is shown even when the copy
        // failed.
        copyToClipboard(value);
        if (EmptyUtil.isNotEmpty(toast)) {
            ToastComponent.showInfo(toast);
        }
    }

    /**
     * First tries a VIEW intent typed with the MIME type guessed from the URL's extension. If that
     * throws, it retries with an untyped VIEW intent. It returns false only when both attempts
     * throw, after showing toastMessage as a long toast.
     */
    public static Boolean openFileWithMimeType(String fileUrl, String toastMessage) {
        try {
            // An extension the MIME map does not know, or a URL with no extension, gives a null
            // mimeType, and the first intent then carries no type.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(fileUrl), mimeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Utils.getApp().startActivity(intent);
        } catch (Exception ex1) {
            try {
                ex1.printStackTrace();
                // The second attempt lets the system match on the URI alone, which can succeed
                // when no app is registered for the guessed type.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.getApp().startActivity(intent1);
            } catch (Exception ex2) {
                // Uses the application context, so this path needs no Activity.
                Toast.makeText(Utils.getApp(), toastMessage, Toast.LENGTH_LONG).show();
                return Boolean.valueOf(false);
            }

        }

        return Boolean.valueOf(true);
    }

    /* 获取剪贴板内容 */
    public static String getClipboardText() {
        // Starts as null so that every early exit and every exception returns null.
        String clipboard = null;
        try {
            ClipboardManager clipboardManager = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboardManager.getPrimaryClip();
            //未进行任何拷贝时，剪贴板为空
            if (clipData.getItemCount() == 0) {
                return null;
            }
            ClipData.Item cbItem = clipData.getItemAt(0);
            // Only items with text count. An item holding just a URI or an intent leaves the
            // result null.
            if (cbItem != null && cbItem.getText() != null) {
                clipboard = cbItem.getText().toString();
            }
            return clipboard;
        } catch (Exception e) {
            return clipboard;
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        try {
            return QMUIStatusBarHelper.getStatusbarHeight(Utils.getCurrentContext());
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is a fixed 25 dp converted to pixels, used when the QMUI lookup throws.
            return SizeUtils.dp2px(25.0F);
        }
    }

    /* 获取文件URI */
    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileUriUtils.getUriForFile(Utils.getApp(), "image/*", file);
        }
        return Uri.fromFile(file);
    }

    /* 隐藏系统UI */
    public static void hideSystemUi(final Activity context) throws Exception {
        // Below API 28, sticky immersive mode lets the hidden bars reappear only briefly on a
        // swipe. From 28, the layout flags let content draw under the bar areas, and plain
        // IMMERSIVE keeps the bars hidden until a swipe, after which they stay shown. Callers must
        // catch the declared Exception.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Returns true when url passes any site class's address check, starts with the fixed prefix,
     * or starts with ApiComic.BASE_URL. Null or empty returns false before any check runs. The ||
     * chain stops at the first match, in the listed order.
     */
    public static boolean isSupportedUrl(String url) {
        if (EmptyUtil.isEmpty(url)) return false;
        return ManhuaLa.isTureAddress(url)
                || BaoZiMh.isTureAddress(url)
                || ManHW.isTureAddress(url)
                || Kumw.isTureAddress(url)
                || Biqug.isTureAddress(url)
                || CoCo.isTureAddress(url)
                || KuKan.isTureAddress(url)
                || DingMH.isTureAddress(url)
                || Kkk.isTureAddress(url)
                || LABIMANHUA.isTureAddress(url)
                || GaoNao.isTureAddress(url)
                || YYDS.isTureAddress(url)
                || YYMH.isTureAddress(url)
                || ManBen.isTureAddress(url)
                || HaoManHua.isTureAddress(url)
                || RuMh.isTureAddress(url)
                || MH555.isTureAddress(url)
                || Mwai.isTureAddress(url)
                || (EmptyUtil.isNotEmpty(url) && url.startsWith("http://fan.qie/"))
                || (EmptyUtil.isNotEmpty(url) && url.startsWith(ApiComic.BASE_URL));
    }

    /* 判断操作系统是不是暗模式 */
    public static boolean isDarkMode(Context context) {
        try {
            // Masking keeps only the night bits of uiMode. UI_MODE_NIGHT_NO,
            // UI_MODE_NIGHT_UNDEFINED and any exception all end in false.
            int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (mode == Configuration.UI_MODE_NIGHT_YES)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false only when the device brand contains "essential" in any letter case. Every
     * other device returns true, whether or not it runs MIUI.
     */
    public static boolean applyDeviceWorkaround() {
        if (Build.BRAND.toLowerCase().contains("essential")) {
            return false;
        } else if (!QMUIDeviceHelper.isMIUI()) {
            QMUIDeviceHelper.isFlyme();
            return true;
        }
        return true;
    }

    /**
     * Starts a fixed external package's launcher activity by its explicit component. If that app
     * is absent, the exception is only logged and the user sees nothing.
     */
    public static void openWeChat(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends two scan broadcasts for the same path. On API 24 and above, the first carries the
     * content URI from getFileUri and the second a file URI. Below API 24, both carry the same
     * file URI.
     */
    public static void scanMediaFile(Context context, String filePath) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = UIHelper.getFileUri(new File(filePath));
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setupFullScreen(final AppCompatActivity context) {
        try {
            // supportRequestWindowFeature must run before the content view is set, so call this
            // early in onCreate, before setContentView. Exceptions from it and from hideSystemUi
            // are caught here.
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            context.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            UIHelper.hideSystemUi(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareText(Activity context, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    public static void openAppSettings(Activity context) {
        try {
            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI with this app's own name selects this app's details page.
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), (String) null));
            context.startActivity(localIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The permission hint is shown whether or not the settings page opened.
        Toast.makeText(context, "请在设置中打开应用所需权限!", Toast.LENGTH_LONG).show();
    }

    /**
     * No NEW_TASK flag is set, so the context passed in should be an Activity.
     */
    public static void openPayPage(Context context) {
        Intent intent = new Intent(context, PayActivity.class);
        context.startActivity(intent);
    }

    public static void openLoginPage(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes null for cover and animeLink. Because isSupportedUrl(null) is false, this always
     * opens PlayDetailActivity.
     */
    public static void openPlayDetail(Activity context, String title, String link) {
        openPlayDetailWithCover(context, title, null, null, link);
    }

    /* 打开动漫播放界面 */
    public static void openPlayDetailWithCover(Activity context, String title, String cover, String animeLink, String link) {
        startPlayOrReadActivity(context, title, cover, animeLink, link, false, null);
    }

    /**
     * Accepts any Context, because startPlayOrReadActivity adds NEW_TASK when the context is not
     * an Activity.
     */
    public static void openPlayDetailFromCache(Context context, String title, String cover, String animeLink, String link, boolean fromUserCache) {
        startPlayOrReadActivity(context, title, cover, animeLink, link, fromUserCache, null);
    }

    /**
     * The screen is chosen by animeLink, not link. For example, an animeLink that starts with
     * ApiComic.BASE_URL opens ComicsReadActivity, while a null or unmatched one opens
     * PlayDetailActivity.
     */
    public static void startPlayOrReadActivity(Context context, String title, String cover, String animeLink, String link, boolean fromUserCache, PlayDetail playDetail) {
        Intent intent;
        if (isSupportedUrl(animeLink))
            intent = new Intent(context, ComicsReadActivity.class);
        else
            intent = new Intent(context, PlayDetailActivity.class);

        // playDetail is the only conditional extra, so the target screen must cope with it being
        // absent. The other extras are always put, even when null.
        if (EmptyUtil.isNotEmpty(playDetail)) intent.putExtra("playDetail", playDetail);
        intent.putExtra("title", title); // 标题
        intent.putExtra("cover", cover); // 海报
        intent.putExtra("animeLink", animeLink); //动漫详情地址
        intent.putExtra("link", link); // 播放的地址
        intent.putExtra("fromUserCache", fromUserCache);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Wrapper that leaves every optional extra null and fromUserCache false.
     */
    public static void openAnimeDetail(Activity context, String title, String link) {
        openAnimeDetailFull(context, title, link, false, null, null, null, null);
    }

    public static void openAnimeDetailWithHistory(Activity context, String title, String link, String detailJson) {
        openAnimeDetailFull(context, title, link, false, null, null, detailJson, null);
    }

    public static void openAnimeDetailWithPlayInfo(Activity context, String title, String link, String hisTitle, String lastPlayUrl) {
        openAnimeDetailFull(context, title, link, false, hisTitle, lastPlayUrl, null, null);
    }

    /**
     * hisTitle, lastPlayUrl, detailJson and cover are added only when non-empty, so the target
     * sees no key for a null or empty value. title, link and fromUserCache are always put.
     */
    public static void openAnimeDetailFull(Activity context, String title, String link, boolean fromUserCache,
                                           String hisTitle, String lastPlayUrl, String detailJson, String cover) {
        Intent intent = new Intent(context, AnimeDetailActivity.class);
        intent.putExtra("title", title); // 名称
        intent.putExtra("link", link); // 地址
        if (EmptyUtil.isNotEmpty(hisTitle)) {
            intent.putExtra("hisTitle", hisTitle);
        }
        if (EmptyUtil.isNotEmpty(lastPlayUrl)) {
            intent.putExtra("lastPlayUrl", lastPlayUrl);
        }
        if (EmptyUtil.isNotEmpty(detailJson)) {
            intent.putExtra("detailJson", detailJson);
        }
        if (EmptyUtil.isNotEmpty(cover)) {
            intent.putExtra("cover", cover);
        }
        intent.putExtra("fromUserCache", fromUserCache);
        context.startActivity(intent);
    }

    public static void openAnimeDetailWithCover(Activity context, String title, String link, String cover) {
        openAnimeDetailFull(context, title, link, false, null, null, null, cover);
    }

    public static void openAnimeDetailWithCoverAndHistory(Activity context, String title, String link, String hisTitle,
                                                          String lastPlayUrl, String cover) {
        openAnimeDetailFull(context, title, link, false, hisTitle, lastPlayUrl, null, cover);
    }
}
