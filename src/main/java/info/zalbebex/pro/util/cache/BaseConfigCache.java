/*
 * Stores a BaseConfig and a SourceConfig as JSON in the "BASE_CONFIG" preferences, plus a history
 * flag. The two readers differ on failure: getBaseConfig returns null when nothing is saved or
 * parsing throws, while getSourceConfig returns a new default SourceConfig in both cases.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.Gson;

import info.zalbebex.pro.mvp.model.entity.BaseConfig;
import info.zalbebex.pro.mvp.model.entity.SourceConfig;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;

public class BaseConfigCache {
    public static BaseConfig getBaseConfig() {
        String string = SPUtils.getInstance("BASE_CONFIG").getString("config");
        if (EmptyUtil.isEmpty(string)){
            return null;
        }
        BaseConfig baseConfig;
        try {
            baseConfig = new Gson().fromJson(string, BaseConfig.class);
        } catch (Exception e) {
            // Parse failures are logged and reported as null, the same as when no config was
            // saved.
            baseConfig = null;
            e.printStackTrace();
        }
        return baseConfig;
    }

    public static void saveBaseConfig(BaseConfig baseConfig) {
        Gson gson = new Gson();
        String jsonConfig = gson.toJson(baseConfig);
        SPUtils.getInstance("BASE_CONFIG").putString("config", jsonConfig);
    }
    public static SourceConfig getSourceConfig() {
        String string = SPUtils.getInstance("BASE_CONFIG").getString("source_config");
        if (EmptyUtil.isEmpty(string)){
            // A default object rather than null, so callers can use the result directly.
            return new SourceConfig();
        }
        SourceConfig baseConfig;
        try {
            baseConfig = new Gson().fromJson(string, SourceConfig.class);
        } catch (Exception e) {
            // Malformed JSON is logged and replaced by defaults, the same as when nothing was
            // saved.
            baseConfig = new SourceConfig();
            e.printStackTrace();
        }
        return baseConfig;
    }
    public static void saveSourceConfig(SourceConfig baseConfig) {
        Gson gson = new Gson();
        String jsonConfig = gson.toJson(baseConfig);
        SPUtils.getInstance("BASE_CONFIG").putString("source_config", jsonConfig);
    }

    public static boolean isFirstShowHistory() {
        // Reads false until setFirstShowHistory stores a value.
        return SPUtils.getInstance("BASE_CONFIG").getBoolean("FIRST_SHOW_HISTORY", false);
    }

    public static void setFirstShowHistory(boolean isFirstHistory) {
        SPUtils.getInstance("BASE_CONFIG").putBoolean("FIRST_SHOW_HISTORY", isFirstHistory);
    }
}
