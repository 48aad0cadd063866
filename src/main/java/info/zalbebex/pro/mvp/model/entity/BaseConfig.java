package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * Start configuration: the API domains to try and, optionally, a newer version.
 */
public class BaseConfig {
    private List<String> domain;
    private AppConfig.UpdateInfo version;

    public List<String> getDomain() {
        return domain;
    }

    public AppConfig.UpdateInfo getVersion() {
        return version;
    }
}
