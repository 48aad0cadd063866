// Stand-in for JChineseConvertor (not served): converts between traditional and simplified
// Chinese, handing on to icu4j's Transliterator.
package taobe.tec.jcc;

import com.ibm.icu.text.Transliterator;

public class JChineseConvertor {
    private static JChineseConvertor instance;
    private final Transliterator toSimplified = Transliterator.getInstance("Traditional-Simplified");

    public static synchronized JChineseConvertor getInstance() {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /** Traditional to simplified, e.g. "進擊的巨人" gives "进击的巨人". */
    public String t2s(String text) {
        return text == null ? null : toSimplified.transliterate(text);
    }
}
