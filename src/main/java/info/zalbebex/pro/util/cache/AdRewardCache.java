/*
 * Tracks ad-free time, daily ad-watch counts and skip-ad cooldowns in the "AD" preferences, all as
 * System.currentTimeMillis timestamps. grantAdFreeTime reads the daily count through
 * getTodayAdWatchCount, which resets it on a new date, and the validated expiry through
 * getAdFreeExpireTime, then stores a new expiry, count and lastKnownNow. isAdFree answers from VIP
 * status or that expiry. recordSkipAd and isSkipCooldownElapsed pair up for the skip cooldown.
 * lastKnownNow is written by both writers and lets a later grant spot a clock set backwards and
 * wipe all state.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 广告/免广告时间缓存
 */
public class AdRewardCache {

    // 广告免费时长上限：24小时
    private static final long MAX_AD_FREE_DURATION_MS = 24 * 60 * 60 * 1000L;

    // 时钟回拨容忍度：2分钟（超过视为时钟被回拨，强制清除免广时间）
    private static final long CLOCK_ROLLBACK_TOLERANCE_MS = 2 * 60 * 1000L;

    private AdRewardCache() {
    }

    //可以跳过广告
    public static boolean canSkipAd() {
        // The 10-minute default (600,000 ms) applies only when recordSkipAd saved no cooldown
        // above zero.
        return isSkipCooldownElapsed(10 * 60 * 1000L);
    }

    // 用户点击跳过广告后是否允许继续跳过（冷却时间到）
    public static boolean isSkipCooldownElapsed(long coolDownTime) {
        //判断当前的时间和之前记录的时间 如果不小于冷却时间返回true  否则返回false
        long lastTime = getPrefs().getLong("lastSkipAdTime", 0);
        // Zero means no skip was recorded, or resetDailyAdState cleared it, so skipping is
        // allowed.
        if (lastTime == 0) {
            return true;
        }

        long now = System.currentTimeMillis();
        // 如果存储的是未来时间，直接放行，防止永久锁死
        if (lastTime > now) {
            return true;
        }
        // The cooldown saved with the last skip wins over the caller's value. Example: a skip at T
        // with 600,000 saved gives false at T+300,000 and true at T+600,000.
        long coolTime    = getPrefs().getLong("lastSkipAdCooldown", 0);
        long cooldown = coolTime > 0 ? coolTime : coolDownTime;
        if (cooldown <= 0) {
            return true;
        }
        return (now - lastTime) >= cooldown;
    }

    // 获取"今天23:59:59.999"的时间戳
    private static long getEndOfToday() {
        // Moves today's date, in the default time zone, to its last millisecond; this is the
        // expiry for the third and later watches of a day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    // 获取免广过期时间（自动校验并清除异常值）
    public static long getAdFreeExpireTime() {
        long stored = getPrefs().getLong("adFreeExpireTime", 0);
        // Out-of-range values come back as 0, so callers treat them as no ad-free time.
        return validateAdFreeExpire(stored);
    }

    // 获取今日已看广告次数（空值/异常值安全处理，每天0点重置）
    public static int getTodayAdWatchCount() {
        String today = getTodayDate();

        String lastDate = getPrefs().getString("lastWatchDate", "");
        // A missing or different date means a new day. The count is written back as 0 with today's
        // date, so this getter also writes.
        if (lastDate == null || lastDate.isEmpty() || !today.equals(lastDate)) {
            getPrefs().putInt("todayAdWatchCount", 0);
            getPrefs().putString("lastWatchDate", today);
            return 0;
        }
        // Negative stored counts read as 0.
        return Math.max(0, getPrefs().getInt("todayAdWatchCount", 0));
    }

    // 已看广告后应该添加的免广告时间（含时钟回拨检测）
    // 规则：第1次+2h → 第2次+6h → 第3次及以后累计到今天23:59:59.999，最大24h不超
    public static long grantAdFreeTime() {
        long now = System.currentTimeMillis();

        // 时钟回拨检测：当前时间远小于上次记录时间，说明时钟被调整，重置所有免广状态
        if (isClockRolledBack(now)) {
            // Runs before the count and expiry are read, so the reads below see the cleared state.
            resetDailyAdState();
        }

        // The count of ads already credited today picks the tier: 0 gives 2 hours, 1 gives 6
        // hours, anything higher gives end of day.
        int todayWatchCount = getTodayAdWatchCount();
        long currentValidExpire = getAdFreeExpireTime();
        long newExpireTime;

        // Example for the first watch at now = N: a valid expiry E > N yields E + 7,200,000, and
        // none or a past one yields N + 7,200,000.
        if (todayWatchCount == 0) {
            // 第1次：追加2小时
            newExpireTime = currentValidExpire > now
                    ? currentValidExpire + 2 * 60 * 60 * 1000L
                    : now + 2 * 60 * 60 * 1000L;
        } else if (todayWatchCount == 1) {
            // 第2次：追加6小时
            newExpireTime = currentValidExpire > now
                    ? currentValidExpire + 6 * 60 * 60 * 1000L
                    : now + 6 * 60 * 60 * 1000L;
        } else {
            // 第3次及以后：累计到今天23:59:59.999
            newExpireTime = getEndOfToday();
        }

        // 超过 MAX_AD_FREE_DURATION_MS 时改为 now+6h
        if (newExpireTime - now > MAX_AD_FREE_DURATION_MS) {
            // Example: E = now + 20 h on the second watch gives now + 26 h, which passes the
            // 86,400,000 ms limit and becomes now + 6 h.
            newExpireTime = now + 6 * 60 * 60 * 1000L;
        }

        // 第3次及以后：取原有有效过期时间与新计算值的较大值，避免缩短已有的免广时间
        if (todayWatchCount >= 2) {
            // End-of-day tier only. If an earlier grant already runs past midnight, for example E
            // = tomorrow 01:00, E is kept instead of today's 23:59:59.999.
            newExpireTime = Math.max(currentValidExpire, newExpireTime);
        }

        // Expiry, count and date are written together, so the next call reads count + 1 and moves
        // to the next tier.
        getPrefs().putLong("adFreeExpireTime", newExpireTime);
        getPrefs().putInt("todayAdWatchCount", todayWatchCount + 1);
        getPrefs().putString("lastWatchDate", getTodayDate());
        // 记录当前时间，用于时钟回拨检测
        getPrefs().putLong("lastKnownNow", now);

        return newExpireTime;
    }


    // 判断是否免广告（自动校验异常值）
    public static boolean isAdFree() {
        // VIP status is checked first and bypasses the stored expiry.
        if (isUserVip()) {
            return true;
        }
        long expire = getAdFreeExpireTime();
        // Strict comparison: at exactly the expiry millisecond the user is no longer ad-free.
        return System.currentTimeMillis() < expire;
    }

    // 检测时钟是否被回拨（当前时间比上次记录时间早超过容忍度）
    private static boolean isClockRolledBack(long now) {
        long lastKnownNow = getPrefs().getLong("lastKnownNow", 0);
        if (lastKnownNow == 0) {
            return false; // 首次使用，无需检测
        }
        // Example: with lastKnownNow = T, now = T − 180,000 gives true, while now = T − 60,000
        // gives false because the 120,000 ms tolerance covers it.
        return now + CLOCK_ROLLBACK_TOLERANCE_MS < lastKnownNow;
    }

    // 是否是VIP用户
    public static boolean isUserVip() {
        return UserCache.isVipActive();
    }

    // 记录用户点击跳过广告时间，冷却时间10分钟
    public static void skipAd() {
        recordSkipAd(10 * 60 * 1000L);
    }

    // 记录用户点击跳过广告时间 动态冷却时间
    public static void recordSkipAd(long coolTime) {
        long now = System.currentTimeMillis();
        getPrefs().putLong("lastSkipAdTime", now);
        // Updating lastKnownNow here lets a skip count as a known time for the rollback check in
        // grantAdFreeTime.
        getPrefs().putLong("lastKnownNow", now);
        getPrefs().putLong("lastSkipAdCooldown", coolTime);
    }

    // 重置每日广告状态（时钟回拨时使用）
    private static void resetDailyAdState() {
        // The skip cooldown is cleared too, so after a rollback skipping is allowed at once and no
        // ad-free time remains.
        getPrefs().putLong("adFreeExpireTime", 0);
        getPrefs().putInt("todayAdWatchCount", 0);
        getPrefs().putString("lastWatchDate", getTodayDate());
        getPrefs().putLong("lastSkipAdTime", 0);
        getPrefs().putLong("lastSkipAdCooldown", 0);
        // Stamps the current time so the next grant does not detect the same rollback again.
        getPrefs().putLong("lastKnownNow", System.currentTimeMillis());
    }

    // 校验免广过期时间是否有效，清除异常值
    private static long validateAdFreeExpire(long expireTime) {
        if (expireTime <= 0) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // 过期时间在当前时间1小时前 → 异常历史数据，清除
        if (expireTime + 60 * 60 * 1000L < now) {
            return 0;
        }
        // 过期时间与当前时间差超过24小时 → 重置
        if (expireTime - now > 24 * 60 * 60 * 1000L) {
            return 0;
        }
        return expireTime;
    }


    private static SPUtils getPrefs() {
        return SPUtils.getInstance("AD");
    }

    static String getTodayDate() {
        // Fixed yyyy-MM-dd pattern with Locale.US digits in the default time zone. Equality on
        // this string detects a new day, and AdCache in this package uses it too.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
