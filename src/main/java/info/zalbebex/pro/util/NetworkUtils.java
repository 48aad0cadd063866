/*
 * Classifies the device's current connection into a coarse label. getNetworkType asks the system
 * ConnectivityManager, through getActiveNetworkInfo, for the active network and maps its transport
 * and mobile subtype onto the NetworkType enum. getNetworkTypeName turns that enum into a display
 * string. isConnected and isWifiConnected read the same active network info directly. All methods
 * are static, fetch the service from the Utils context on each call and keep no state, so each
 * result reflects the moment of the call.
 */
package info.zalbebex.pro.util;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GSM;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.RequiresPermission;

public final class NetworkUtils {

    /**
     * Throws so that even a reflective call cannot create an instance; the class only holds static
     * methods.
     */
    private NetworkUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    /**
     * Return the name of network type
     *
     * @return the name of network type
     */
    public static String getNetworkTypeName() {
        // Ethernet, unknown and any other value fall through to the empty string at the end. Only
        // Wi-Fi, the three mobile generations and no network get a label, and the no-network label
        // is a fixed non-English string.
        switch (getNetworkType()) {
            case NETWORK_ETHERNET:
                break;
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_4G:
                return "4G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_2G:
                return "2G";
            case NETWORK_NO:
                return "无网络";
            default:
                break;
        }
        return "";
    }

    /**
     * Return the type of network.
     *
     * @return the type of network
     */
    @RequiresPermission
    public static NetworkType getNetworkType() {
        // Starts at NETWORK_NO, so a null or unavailable active network is reported as no network
        // without further checks.
        NetworkType netType = NetworkType.NETWORK_NO;
        NetworkInfo info = getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                netType = NetworkType.NETWORK_ETHERNET;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkType.NETWORK_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The mobile subtype decides the generation. For example, a subtype of LTE maps to
                // 4G and HSPAP maps to 3G; IWLAN is grouped with 4G here.
                switch (info.getSubtype()) {
                    case NETWORK_TYPE_GSM:
                    case NETWORK_TYPE_GPRS:
                    case NETWORK_TYPE_CDMA:
                    case NETWORK_TYPE_EDGE:
                    case NETWORK_TYPE_1xRTT:
                    case NETWORK_TYPE_IDEN:
                        netType = NetworkType.NETWORK_2G;
                        break;

                    case NETWORK_TYPE_TD_SCDMA:
                    case NETWORK_TYPE_EVDO_A:
                    case NETWORK_TYPE_UMTS:
                    case NETWORK_TYPE_EVDO_0:
                    case NETWORK_TYPE_HSDPA:
                    case NETWORK_TYPE_HSUPA:
                    case NETWORK_TYPE_HSPA:
                    case NETWORK_TYPE_EVDO_B:
                    case NETWORK_TYPE_EHRPD:
                    case NETWORK_TYPE_HSPAP:
                        netType = NetworkType.NETWORK_3G;
                        break;

                    case NETWORK_TYPE_IWLAN:
                    case NETWORK_TYPE_LTE:
                        netType = NetworkType.NETWORK_4G;
                        break;
                    default:
                        // Subtypes not listed above are matched by their reported name, ignoring
                        // case, so a device reporting "wcdma" still counts as 3G. Any other name
                        // becomes unknown.
                        String subtypeName = info.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = NetworkType.NETWORK_3G;
                        } else {
                            netType = NetworkType.NETWORK_UNKNOWN;
                        }
                        break;

                }
            } else {
                // Transports other than ethernet, Wi-Fi and mobile are reported as unknown rather
                // than no network, because a network is available.
                netType = NetworkType.NETWORK_UNKNOWN;
            }
        }
        return netType;
    }

    @RequiresPermission
    private static NetworkInfo getActiveNetworkInfo() {
        // A null service is treated the same as having no active network, so callers receive null.
        ConnectivityManager cm =
                (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        } else {
            return cm.getActiveNetworkInfo();
        }
    }

    /**
     * Return whether network is connected.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    @RequiresPermission

    public static boolean isConnected() {
        // Returns false when there is no active network. It uses isConnected on that info, whereas
        // getNetworkType only requires isAvailable.
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @RequiresPermission
    public static boolean isWifiConnected() {

        try {
            // Only the active network's type is checked, so true means Wi-Fi is the active
            // network, not merely that Wi-Fi is switched on. getActiveNetworkInfo is queried
            // twice: once for the null check and once for the type.
            ConnectivityManager cm =
                    (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                if (null != cm.getActiveNetworkInfo() && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Coarse classes returned by getNetworkType. NETWORK_NO means there is no available active
     * network; NETWORK_UNKNOWN means a network is available but its kind could not be classified.
     */
    public enum NetworkType {
        /**
         * Ethernet
         */
        NETWORK_ETHERNET,
        /**
         * WiFi
         */
        NETWORK_WIFI,
        /**
         * 4G network
         */
        NETWORK_4G,
        /**
         * 3G network
         */
        NETWORK_3G,
        /**
         * 2G network
         */
        NETWORK_2G,
        /**
         * unknown network
         */
        NETWORK_UNKNOWN,
        /**
         * no network
         */
        NETWORK_NO
    }
}
