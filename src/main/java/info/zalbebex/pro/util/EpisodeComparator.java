package info.zalbebex.pro.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells whether two episode or chapter titles from different sources name the same episode.
 */
public final class EpisodeComparator {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private EpisodeComparator() {
    }

    /**
     * Same when the titles are equal apart from spaces and case, or when both carry the same
     * numbers in the same order, leading zeros ignored: "第01集" and "第1集 完" match, "第2集" and
     * "第12集" do not.
     */
    public static boolean isSameEpisode(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        String a = first.replaceAll("\\s+", "");
        String b = second.replaceAll("\\s+", "");
        if (a.equalsIgnoreCase(b)) {
            return true;
        }
        List<String> numbersA = numbers(a);
        return !numbersA.isEmpty() && numbersA.equals(numbers(b));
    }

    private static List<String> numbers(String text) {
        List<String> numbers = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            String number = matcher.group().replaceFirst("^0+(?=\\d)", "");
            numbers.add(number);
        }
        return numbers;
    }
}
