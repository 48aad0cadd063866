/*
 * Returns the given page index unchanged, as an (Int) -> Int object.
 */
package info.zalbebex.pro.ui.compose

/* local */ object PageIndexContentType : (Int) -> Int {
    /* local */ fun boxInt(p1: Int): Int { return p1 }
override fun invoke(p1: Int): Int { return boxInt(p1) }
}
