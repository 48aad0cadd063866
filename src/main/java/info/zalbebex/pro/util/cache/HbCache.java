/*
 * Stores a search code and a zhikouling string in the default SPUtils store under fixed keys.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class HbCache {

    public static void setSearchCode(String s)
    {
        SPUtils.getDefault().putString("searchCode",s);
    }

    public static void setZhikouling(String s)
    {
        SPUtils.getDefault().putString("zhikouling",s);
    }
}
