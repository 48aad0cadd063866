package info.zalbebex.pro.ui.compose

import android.content.Context
import android.widget.Toast
import info.zalbebex.pro.mvp.model.entity.AuthCode
import info.zalbebex.pro.util.UIHelper

object AuthCodeProvider {
    /** Copies the code of an auth code to the clipboard. */
    fun copy(context: Context, authCode: AuthCode) {
        UIHelper.copyToClipboard(authCode.code)
        Toast.makeText(context, "登录授权码已复制", Toast.LENGTH_SHORT).show()
    }
}
