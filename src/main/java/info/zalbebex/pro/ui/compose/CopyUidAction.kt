/*
 * Copies the uid with a "uid:" prefix when it is nonzero, so 42 is copied as "uid:42".
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper

class CopyUidAction(
    private val uid: Int,
) : () -> Unit {

    override fun invoke() {
        if (uid != 0) {
            UIHelper.copyToClipboard("uid:$uid")
            ToastComponent.showSuccess("UID: $uid 已复制")
        } else {
            // A uid of 0 copies nothing and only shows a reminder toast.
            ToastComponent.showSuccess("请在转账时备注UID")
        }
    }
}
