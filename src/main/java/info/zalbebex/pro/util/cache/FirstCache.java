/*
 * Holds one-time flags and a registration time in the "first_chache" preferences. Each flag reads
 * true until its mark method writes false. markZhuliDialogShown pairs with isFirstZhuliDialog,
 * markPublicCodeShown with isFirstPublicCode, markRetryLoadDialogShown with isShowRetryLoadDialog,
 * and markUsePromptShown with isFirstUsePrompt.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class FirstCache {

    public static void markZhuliDialogShown() {
        SPUtils.getInstance("first_chache").putBoolean("FIRST_ZHULI_DIALOG", false);
    }

    public static void markPublicCodeShown() {
        SPUtils.getInstance("first_chache").putBoolean("PUBLIC_CODE_NEW_001", false);
    }

    public static void markRetryLoadDialogShown() {
        SPUtils.getInstance("first_chache").putBoolean("SHOW_RETRY_LOAD_DIALOG", false);
    }

    public static void markUsePromptShown() {
        SPUtils.getInstance("first_chache").putBoolean("USE_PROMPT_20230823", false);
    }
    // 第一次开启还是第一次关闭
    public static boolean isFirstZhuliDialog() {
        return SPUtils.getInstance("first_chache").getBoolean("FIRST_ZHULI_DIALOG", true);
    }
    public static long getRegisterTime() {
        try {
            // With no saved value this returns the current time, so the result changes on each
            // call until setRegisterTime stores one.
            return SPUtils.getInstance("first_chache").getLong("REGISTER_TIME", System.currentTimeMillis());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any exception from the read also falls back to the current time.
        return System.currentTimeMillis();
    }
    public static void setRegisterTime(long time) {
        SPUtils.getInstance("first_chache").putLong("REGISTER_TIME", time);
    }

    public static boolean isFirstPublicCode(){
        return SPUtils.getInstance("first_chache").getBoolean("PUBLIC_CODE_NEW_001", true);
    }

    public static boolean isShowRetryLoadDialog(){
        return SPUtils.getInstance("first_chache").getBoolean("SHOW_RETRY_LOAD_DIALOG", true);
    }

    public static boolean isFirstUsePrompt() {
        return SPUtils.getInstance("first_chache").getBoolean("USE_PROMPT_20230823", true);
    }

}
