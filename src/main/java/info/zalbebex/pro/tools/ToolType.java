/*
 * Seven tool kinds as plain constants, with no fields or methods.
 */
package info.zalbebex.pro.tools;

public enum ToolType {
    COMIC_CON,
    CREATE_PIC,
    LOFTER_CP,
    LOFTER_CP_EMAIL,
    RANDOM_YIYAN,
    RANDOM_DANMEI,
    RANDOM_VIDEO
}
