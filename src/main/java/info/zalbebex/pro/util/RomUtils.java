package info.zalbebex.pro.util;

import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Recognises phone makers that ship their own Android build.
 */
public final class RomUtils {

    private static final List<String> CUSTOM_ROM_MAKERS = Arrays.asList(
            "xiaomi", "redmi", "huawei", "honor", "oppo", "realme", "oneplus", "vivo", "iqoo",
            "meizu", "samsung", "lenovo", "zte", "nubia", "smartisan", "coolpad", "letv");

    private RomUtils() {
    }

    /**
     * True on devices whose maker or brand is one of the makers with a vendor ROM.
     */
    public static boolean isCustomRom() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        return CUSTOM_ROM_MAKERS.contains(manufacturer) || CUSTOM_ROM_MAKERS.contains(brand);
    }
}
