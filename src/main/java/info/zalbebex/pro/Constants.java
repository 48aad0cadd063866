/*
 * Holds app-wide configuration as public static fields that are not final, so any code can
 * overwrite them at runtime. Most fields are identifier strings, grouped into app IDs and slot
 * keys. The rest are a debug flag, a user token, and counters and times for updates, retries and a
 * cache timeout.
 */
package info.zalbebex.pro;

public class Constants {

    public static boolean debugFlag = false;
    public static String userToken = "";
    public static String appIdOne = "YOUR_APP_ID";
    public static String slotKeyC = "YOUR_APP_ID";
    public static String slotKeyD = "YOUR_SLOT_ID";
    /**
     * This key and the similar keys below pack two IDs into one string, with '|' between them.
     */
    public static String slotKeyE = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyF = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String appIdTwo = "YOUR_APP_ID";
    public static String slotKeyG = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyH = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String appIdThree = "YOUR_APP_ID";
    public static String slotKeyI = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyJ = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyK = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyL = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyM = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyN = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyO = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyP = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyQ = "YOUR_SLOT_ID|YOUR_SLOT_ID";
    public static String slotKeyR = "YOUR_SLOT_ID";
    public static String slotKeyS = "YOUR_SLOT_ID";
    public static String slotKeyT = "YOUR_SLOT_ID";
    public static String slotKeyU = "YOUR_SLOT_ID";
    public static String appIdFour = "YOUR_APP_ID";

    public static String appIdFive = "YOUR_APP_ID";
    public static String appIdSix = "YOUR_APP_ID";
    /**
     * Both fields start at zero and, as mutable statics, keep their values only for the life of
     * the process.
     */
    public static long lastUpdateTime = 0;
    public static int retryCount = 0;
    /**
     * Read as milliseconds, as the name says, 300000 is five minutes (300000 / 1000 / 60 = 5).
     */
    public static long cacheTimeoutMillis = 300000;

    public static String appIdSeven = "YOUR_APP_ID";
    public static String appIdEight = "YOUR_APP_ID";
    public static String appIdNine = "YOUR_APP_ID";

    /**
     * Ad slots: CSJ full-screen ad on returning to the app, CSJ reward video of the task page,
     * GDT reward video, native ad of the detail page and its fallback, GDT splash, and the native
     * splash slots ("|"-separated, one picked at random).
     */
    public static String CSJ_MAIN_FULL_ID = "YOUR_SLOT_ID";
    /**
     * Each of these slot fields holds a single ID, except nativeSplashSlotIds, which holds two
     * joined by '|'.
     */
    public static String CSJ_TASK_REWARD_ID = "YOUR_SLOT_ID";
    public static String REWARD_VIDEO_AD_ID = "YOUR_SLOT_ID";
    public static String nativeAdSlotId = "YOUR_SLOT_ID";
    public static String fallbackAdSlotId = "YOUR_SLOT_ID";
    public static String splashSlotId = "YOUR_SLOT_ID";
    public static String nativeSplashSlotIds = "YOUR_SLOT_ID|YOUR_SLOT_ID";
}
