package info.zalbebex.pro.ui.compose

// Items of the filter grid carry no explicit key.
internal object FilterTabGridNoKey : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list fall back to position-based keys.
     */
    override fun invoke(noinline: Any?, ): Nothing? = null
}
