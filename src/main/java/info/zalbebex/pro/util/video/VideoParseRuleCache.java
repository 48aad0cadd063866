package info.zalbebex.pro.util.video;

import info.zalbebex.pro.mvp.model.entity.ParseRule;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;
import info.zalbebex.pro.util.Utils;

/**
 * The video parse rules from the server, kept as JSON in the "PARSE_RULE" preferences.
 */
public class VideoParseRuleCache {

    public static void saveParseRule(ParseRule parseRule) {
        SPUtils.getInstance("PARSE_RULE").putString("rule", Utils.getGson().toJson(parseRule));
    }

    /**
     * The saved rules; an empty ParseRule when none were saved or they cannot be read.
     */
    public static ParseRule get() {
        String json = SPUtils.getInstance("PARSE_RULE").getString("rule");
        if (EmptyUtil.isNotEmpty(json)) {
            try {
                ParseRule rule = Utils.getGson().fromJson(json, ParseRule.class);
                if (rule != null) {
                    return rule;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ParseRule();
    }
}
