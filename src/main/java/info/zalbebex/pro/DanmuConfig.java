/*
 * Defines two mutable static integers, enabledValue at 1 and disabledValue at -1.
 */
package info.zalbebex.pro;

/**
 * 弹幕配置
 */
public class DanmuConfig {
    public static int enabledValue = 1;

    public static int disabledValue = -1;
}
