/*
 * Identity function on an Int index, usable wherever (Int) -> Int fits.
 */
package info.zalbebex.pro.ui.compose

/* local */ object PageIndexKey : (Int) -> Int {
    /* local */ fun boxInt(p1: Int): Int { return p1 }
override fun invoke(p1: Int): Int { return boxInt(p1) }
}
