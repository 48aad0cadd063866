/*
 * Keeps the signed-in user in one static field, mirrored as Gson JSON under "DIDI_USER" in the
 * default preferences. loadUser, loadCurrentUser and saveUser fill the field, saveUser also writes
 * the preference, and clearUser empties both. The user getters read only the field, so they return
 * their fallbacks until one of those calls has run. The observe methods wrap ad decisions in a
 * one-item Observable that is evaluated on each subscription and consults AppConfigCache,
 * SettingCache, AdRewardCache and LoadCache.
 */
package info.zalbebex.pro.util.cache;

import androidx.lifecycle.Lifecycle;

import com.trello.rxlifecycle4.LifecycleProvider;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.http.HttpHelper;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.FileUtils;
import info.zalbebex.pro.util.SPUtils;
import info.zalbebex.pro.util.TimeUtils;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.excep.LoginException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

public class UserCache {
    /**
     * Shared across the process. Null means no user is loaded, and each user getter treats that as
     * signed out.
     */
    private static UserInfo currentUser;

    public static int getCollectionLimit() {
        if (currentUser == null) {
            return 0;
        }
        // Allows 100 above the stored maximum; for example, a collectionMax of 200 gives 300.
        // Returns 0 when no user is loaded.
        return currentUser.getCollectionMax() + 100;
    }


    public static String getUserNickname() {
        return currentUser == null ? "神秘漫友" : currentUser.getNickname();
    }

    public static String getUserShareCode() {
        return currentUser != null ? currentUser.getShareCode() : "";
    }

    public static String getShareUrl() {
        // With share code "abc" this yields Constants.userToken followed by "/?code=abc". Without
        // a user, only the bare token is returned.
        return currentUser != null ? Constants.userToken + "/?code=" + currentUser.getShareCode() :
                Constants.userToken;
    }

    public static int getUserId() {
        return currentUser == null ? 0 : currentUser.getUid();
    }


    public static Observable<Boolean> observeAppConfigEnabled(ObservableTransformer transformer) {
        // The transformer is applied raw, so scheduling and lifecycle handling are left to the
        // caller. The value is recomputed each time the result is subscribed.
        return Observable.just(1).map(v -> isAppConfigEnabled(v)).compose(transformer);
    }

    public static Observable<Boolean> observeSplashAd(LifecycleProvider<Lifecycle.Event> provider) {
        return Observable.just(1).map(v -> shouldShowSplashAd(v))
                .compose(HttpHelper.bindLifecycle(provider));
    }

    public static Observable<Boolean> observePauseAd(LifecycleProvider<Lifecycle.Event> provider) {
        return Observable.just(1).map(v -> shouldShowPauseAd(v))
                .compose(HttpHelper.bindUntilEvent(provider, Lifecycle.Event.ON_PAUSE));
    }


    private static Boolean isAppConfigEnabled(Integer integer) throws Throwable {
        if (!AppConfigCache.isLoadAd2()) {
            return false;
        }
        return true;
    }

    private static Boolean shouldShowSplashAd(Integer integer) throws Throwable {
        if (!AppConfigCache.isLoadAd2()) {
            return false;
        }
        // Reloads the saved user first, so the lifetime check sees the stored record even if
        // nothing loaded it yet. If the preference is empty, the in-memory user is left unchanged.
        loadCurrentUser();
        if (isLifetimeVip() && SettingCache.getAdSetting().isCloseSplashAd()) {
            LogUtils.log("页面插屏广告已设置关闭");
            return false;
        }
        return true;
    }

    private static Boolean shouldShowPauseAd(Integer integer) throws Throwable {
        if (!AppConfigCache.isLoadAd2()) {
            return false;
        }
        if (AdRewardCache.isAdFree()) {
            LogUtils.log("暂停插屏广告已关闭");
            return false;
        }
        long last = LoadCache.getPauseAdTime("123");
        // Five-minute cooldown (300000 ms). Because of abs, a saved time up to five minutes in the
        // future also blocks. Example: a last time 240000 ms ago gives 240000 < 300000, so no ad
        // is shown.
        if (Math.abs(System.currentTimeMillis() - last) < 5 * 60 * 1000) {
            LogUtils.log("页面插屏广告未到展示时间");
            return false;
        }
        return true;
    }


    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static boolean isLifetimeVip() {
        try {
            // Lifetime means an expiry on or after 2100-01-01. It is parsed with dateToMillis,
            // unlike isVipActive, which uses stringToMillis with DEFAULT_FORMAT. Any parse error
            // counts as not lifetime.
            return null != currentUser &&
                    EmptyUtil.isNotEmpty(currentUser.getExpire()) &&
                    TimeUtils.dateToMillis(currentUser.getExpire()) >= TimeUtils.dateToMillis("2100-01-01");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isVipActive() {
        return currentUser != null &&
                isExpireAfterNow(currentUser.getExpire());
    }

    /**
     * Requires an expiry strictly after now. An empty string or a value that fails to parse
     * returns false.
     */
    public static boolean isExpireAfterNow(String expire) {
        try {
            return EmptyUtil.isNotEmpty(expire) &&
                    TimeUtils.stringToMillis(expire, TimeUtils.DEFAULT_FORMAT) > System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Observable<UserInfo> loadUser() {
        // Emits the stored user, or errors with LoginException when no saved user exists, which
        // subscribers must handle.
        return Observable.just("DIDI_USER").flatMap(s -> loadUserByKey(s));
    }

    private static ObservableSource loadUserByKey(String key) throws Throwable {
        String s = SPUtils.getDefault().getString(key);
        if (EmptyUtil.isEmpty(s)) {
            throw new LoginException();
        }
        // Replaces the in-memory user as a side effect of subscribing.
        currentUser = Utils.getGson().fromJson(s, UserInfo.class);
        return Observable.just(currentUser);
    }

    public static String getBackgroundPath() {
        return SPUtils.getDefault().getString("BG", null);
    }

    public static void saveUser(UserInfo user) {
        currentUser = user;
        SPUtils.getDefault().putString("DIDI_USER", Utils.getGson().toJson(currentUser));
    }

    public static void setBackgroundPath(String path) {
        String oldPath = getBackgroundPath();
        // The new path is saved before the old file is deleted. The old file is removed when the
        // new path is null or different, and kept when the same path is set again. Deletion errors
        // are printed and ignored.
        SPUtils.getDefault().putString("BG", path);
        // 删除之前的文件
        try {
            if (path == null || !path.equals(oldPath)) {
                FileUtils.deleteFile(oldPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static UserInfo loadCurrentUser() {
        String s = SPUtils.getDefault().getString("DIDI_USER");
        // Unlike loadUser, a missing record returns null without throwing and without clearing
        // currentUser.
        if (EmptyUtil.isEmpty(s)) {
            return null;
        }
        currentUser = Utils.getGson().fromJson(s, UserInfo.class);
        return currentUser;
    }

    public static void clearUser() {
        currentUser = null;
        // Clears memory and the preference together, so a later loadCurrentUser cannot bring the
        // user back.
        SPUtils.getDefault().remove("DIDI_USER");
    }

}
