package info.zalbebex.pro.util.video;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies the server's parse rules (regular expressions) to the requests of a play page.
 */
public class VideoParseUtils {

    /** Key of the rules that apply to every play page. */
    private static final String DEFAULT_KEY = "default";

    /**
     * The URL rules for a play page: those under "default" and those whose key occurs in the
     * page link.
     */
    public static List<String> selectRules(Map<String, List<String>> urlRules, String pageLink) {
        List<String> rules = new ArrayList<>();
        if (urlRules == null) {
            return rules;
        }
        for (Map.Entry<String, List<String>> entry : urlRules.entrySet()) {
            boolean applies = DEFAULT_KEY.equals(entry.getKey())
                    || (pageLink != null && entry.getKey() != null && pageLink.contains(entry.getKey()));
            if (applies && entry.getValue() != null) {
                rules.addAll(entry.getValue());
            }
        }
        return rules;
    }

    /**
     * True when some rule is found in url; broken expressions are skipped.
     */
    public static boolean matches(List<String> rules, String url) {
        if (rules == null || url == null) {
            return false;
        }
        for (String rule : rules) {
            try {
                if (Pattern.compile(rule).matcher(url).find()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The video address inside a request URL: group 1 of the first rule that matches, or the URL
     * itself when none does.
     */
    public static String extractUrl(List<String> otherRules, String url) {
        if (otherRules == null || url == null) {
            return url;
        }
        for (String rule : otherRules) {
            try {
                Matcher matcher = Pattern.compile(rule).matcher(url);
                if (matcher.find() && matcher.groupCount() >= 1 && matcher.group(1) != null) {
                    return matcher.group(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }
}
