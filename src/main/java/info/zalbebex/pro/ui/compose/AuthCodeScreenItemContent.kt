/*
 * Builds the composable for one list entry, an AuthCodeItemCard, and wires its copy and reset
 * actions to the clipboard, to toasts and to a shared dialog-message state.
 */
package info.zalbebex.pro.ui.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import info.zalbebex.pro.mvp.model.entity.AuthCode
import info.zalbebex.pro.util.UIHelper

private class AuthCodeScreenItemContent(
    private val context: Context,
    private val state: MutableState<String?>
) : @Composable ((Int, AuthCode) -> Unit) {
    @Composable
    override fun invoke(index: Int, authCode: AuthCode) {
        AuthCodeItemCard(
            authCode = authCode,
            onCopy = {
                UIHelper.copyToClipboard(authCode.code)
                Toast.makeText(context, "登录授权码已复制", Toast.LENGTH_SHORT).show()
            },
            onResetClick = {
                if (authCode.isUsed) {
                    // A used code puts its code string into the message state, making it non-null;
                    // ClearDialogMessage and ResetCodeAndClearMessage set it back to null.
                    setDialogMessage(state, authCode.code)
                } else {
                    // An unused code is not reset; the long toast warns that the code logs into
                    // the account and must not be leaked.
                    Toast.makeText(context, "使用该授权码即可登录您的账号，请勿随意泄露！", Toast.LENGTH_LONG).show()
                }
            }
        )
    }
}
