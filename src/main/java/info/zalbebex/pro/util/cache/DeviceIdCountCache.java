/*
 * Keeps a change counter and the last device id in the "DeviceIdCountCache" preferences.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class DeviceIdCountCache {


    public static void resetChangeCount() {
        // getChangeCount also reads 0 before any write, so a reset matches a fresh install.
        SPUtils.getInstance("DeviceIdCountCache").putInt("CHANGE_COUNT", 0);
    }

    // 累加设备id修改次数
    public static void incrementChangeCount() {
        // Reads the current count, 0 if none, and writes that plus one.
        SPUtils.getInstance("DeviceIdCountCache").putInt("CHANGE_COUNT", getChangeCount() + 1);
    }

    // 获取设备id修改次数
    public static int getChangeCount() {
        return SPUtils.getInstance("DeviceIdCountCache").getInt("CHANGE_COUNT", 0);
    }



    // 保存上次设备id
    public static void setLastDeviceId(String lastDeviceId) {
        SPUtils.getInstance("DeviceIdCountCache").putString("LAST_DEVICE_ID", lastDeviceId);
    }

    // 获取上次设备id
    public static String getLastDeviceId() {
        return SPUtils.getInstance("DeviceIdCountCache").getString("LAST_DEVICE_ID");
    }

}
