package info.zalbebex.pro.util;

import info.zalbebex.pro.mvp.model.entity.Episode;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Order of an episode list.
 */
public final class EpisodeUtils {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private EpisodeUtils() {
    }

    /**
     * True when the list runs from low to high episode numbers, judged by the first number in
     * the first and last names; lists without comparable numbers count as ascending.
     */
    public static boolean isAscending(List<Episode> episodes) {
        if (episodes == null || episodes.size() < 2) {
            return true;
        }
        long first = firstNumber(episodes.get(0).getName());
        long last = firstNumber(episodes.get(episodes.size() - 1).getName());
        if (first < 0 || last < 0) {
            return true;
        }
        return first <= last;
    }

    private static long firstNumber(String name) {
        if (name == null) {
            return -1;
        }
        Matcher matcher = NUMBER.matcher(name);
        if (!matcher.find()) {
            return -1;
        }
        try {
            return Long.parseLong(matcher.group());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
