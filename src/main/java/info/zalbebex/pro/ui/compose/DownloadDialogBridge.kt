/*
 * Shows a Compose-rendered download dialog inside a platform ComponentDialog so Java callers can
 * open it with one static call. The initial state is wrapped in a MutableState that
 * DownloadDialogContent reads, the window is made transparent and full-width, and the returned
 * DialogController closes it. Back press, outside tap and the controller all end in the dismiss
 * listener, which calls actions.onDismiss.
 */
package info.zalbebex.pro.ui.compose

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import info.zalbebex.pro.ui.theme.ZalbebexTheme
import kotlin.jvm.JvmStatic

/**
 * 下载对话框桥接工具，供 Java 代码直接调用。
 */
object DownloadDialogBridge {

    @JvmStatic
    fun showAwesomeDialog(
        context: Context,
        initialState: DownloadDialogState,
        actions: DownloadDialogActions,
    ): DialogController {
        // Because the state is a MutableState, the Compose content recomposes whenever its value
        // is written.
        val stateHolder: MutableState<DownloadDialogState> = mutableStateOf(initialState)
        val dialog = ComponentDialog(context)
        // With a transparent window background, only what the Compose content draws is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener {
            dismissDialog(dialog, actions)
        }
        val composeView = ComposeView(context).apply {
            setContent {
                ZalbebexTheme(
                    darkTheme = false
                ) {
                    DownloadDialogContent(
                        stateState = stateHolder,
                        actions = actions,
                    )
                }
            }
        }
        dialog.setContentView(composeView)
        dialog.show()
        // The controller keeps the native dialog and the same state holder that the content reads.
        return DialogController(nativeDialog = dialog, stateModifier = stateHolder)
    }

    /**
     * 关闭对话框，并执行关闭回调。
     */
    private fun dismissDialog(dialog: ComponentDialog, actions: DownloadDialogActions) {
        dialog.dismiss()
        actions.onDismiss()
    }

    /**
     * 调用方通过该控制器关闭对话框。
     */
    class DialogController(
        private val nativeDialog: Dialog,
        private val stateModifier: MutableState<DownloadDialogState>,
    ) {

        /**
         * 关闭对话框。
         */
        fun dismiss() {
            // The isShowing check skips dialogs that are already closed; a real dismiss still
            // fires the listener, so onDismiss runs.
            if (nativeDialog.isShowing) {
                nativeDialog.dismiss()
            }
        }
    }
}
