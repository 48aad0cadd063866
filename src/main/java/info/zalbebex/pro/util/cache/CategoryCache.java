/*
 * Saves and reads the category display type as a string in the "category" preferences, falling
 * back to a fixed label when none was saved.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class CategoryCache {

    // 获取当前分类显示类型
    public static String getCategoryType() {
        return SPUtils.getInstance("category").getString("CATEGORY_TYPE", "默认");
    }

    // 保存分类显示类型
    public static void setCategoryType(String categoryType) {
        SPUtils.getInstance("category").putString("CATEGORY_TYPE", categoryType);
    }

}
