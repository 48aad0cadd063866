package info.zalbebex.pro.mvp.model.entity;

import java.util.List;
import java.util.Map;

/**
 * Rules to spot the video request among the requests of a play page. urlRules maps a key found in
 * the episode page link ("default" for every page) to regular expressions a request URL must
 * match; otherRules are regular expressions whose first group is the real video URL inside a
 * request URL.
 */
public class ParseRule {
    private Map<String, List<String>> urlRules;
    private List<String> otherRules;

    public Map<String, List<String>> getUrlRules() {
        return urlRules;
    }

    public List<String> getOtherRules() {
        return otherRules;
    }
}
