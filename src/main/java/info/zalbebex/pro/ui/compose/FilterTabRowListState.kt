/*
 * Supplies a fresh LazyListState, starting at the first item, on each call.
 */
package info.zalbebex.pro.ui.compose

/** 创建初始的列表状态。 */
private object FilterTabRowListState : () -> androidx.compose.foundation.lazy.LazyListState {
    override fun invoke() = androidx.compose.foundation.lazy.LazyListState()
}
