package info.zalbebex.pro.ui.compose

/** 列表项的 content type：始终返回 null。 */
private object FilterTabRowNoType : (String) -> Any? {
    /**
     * Every item gets the same null content type, so all items share one reuse pool.
     */
    override fun invoke(item: String) = null
}
