package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

// Reads and writes of single MutableState values, as the small action classes of this package
// call them.

fun getBooleanValue(state: MutableState<Boolean>): Boolean = state.value

fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** The pay page's Alipay remark flag. */
fun readSecondFlag(flag: MutableState<Boolean>): Boolean = flag.value

fun writeSecondFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/** The pay page's WeChat remark flag. */
fun readThirdFlag(flag: MutableState<Boolean>): Boolean = flag.value

fun writeThirdFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

fun setDialogMessage(state: MutableState<String?>, message: String?) {
    state.value = message
}

fun setPrimaryDialogShown(state: MutableState<Boolean>, shown: Boolean) {
    state.value = shown
}

fun setSecondaryDialogShown(state: MutableState<Boolean>, shown: Boolean) {
    state.value = shown
}

fun isSearchActive(state: MutableState<Boolean>): Boolean = state.value

fun getInputText(state: MutableState<String>): String = state.value

fun getSearchQuery(state: MutableState<String>): String = state.value

fun setSearchQuery(state: MutableState<String>, value: String) {
    state.value = value
}

fun setSearchKeyword(state: MutableState<String>, value: String) {
    state.value = value
}

fun setBottomVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}
