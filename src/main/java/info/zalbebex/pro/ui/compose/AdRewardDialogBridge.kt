/*
 * Shows at most one tracked reward dialog, hosted as a ComposeView inside a ComponentDialog, and
 * keeps video playback paused while it is open. showDialog either reuses the tracked controller
 * when its dialog is still showing, or builds a new dialog whose dismiss listener calls
 * releaseController. A main-thread coroutine calls GSYVideoManager.onPause every 500 ms until
 * releaseController stops it and resumes playback.
 */
package info.zalbebex.pro.ui.compose

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import info.zalbebex.pro.ui.theme.ZalbebexTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

object AdRewardDialogBridge {
    /**
     * SupervisorJob keeps a failed heartbeat from cancelling the scope, so later launches still
     * run.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var heartbeatJob: Job? = null
    @Volatile private var currentController: DialogController? = null

    private fun releaseController(controller: DialogController) {
        if (currentController === controller) {
            currentController = null
        }
        stopPauseHeartbeat()
    }

    @JvmStatic
    fun showDialog(
        context: Context,
        initialState: AdRewardState,
        actions: AdRewardDialogActions,
        locked: Boolean
    ): DialogController {
        // Reuse path: the existing dialog gets the new state, with locked forced to true when
        // requested, plus a rebuilt content view bound to the new actions; the heartbeat is
        // restarted only if it is not already running.
        currentController?.takeIf { it.dialog.isShowing }?.let { existing ->
            existing.state.value = if (locked) initialState.copy(locked = true) else initialState
            existing.dialog.apply {
                applyLock(locked, actions)
                setContentView(dialogContent(context, existing.state, actions))
            }
            if (heartbeatJob?.isActive != true) {
                startPauseHeartbeat()
            }
            return existing
        }

        // Drops a tracked controller whose dialog is no longer showing before a fresh one is
        // built.
        currentController = null
        val mutableState = mutableStateOf(if (locked) initialState.copy(locked = true) else initialState)
        val dialog = ComponentDialog(context).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            applyLock(locked, actions)
        }

        val composeView = dialogContent(context, mutableState, actions)

        dialog.setContentView(composeView)
        val controller = DialogController(dialog, mutableState, actions)
        // releaseController clears currentController only when it is still this controller, so a
        // late dismissal of an older dialog leaves a newer one tracked.
        dialog.setOnDismissListener {
            releaseController(controller)
        }
        currentController = controller
        dialog.show()
        startPauseHeartbeat()
        return controller
    }

    /**
     * Locked dialogs ignore outside touches and cancel requests; a back key-up calls onBackBlocked
     * and is consumed. Unlocked, back key-up calls onClose and then dismisses. Every other key
     * returns false, so default handling still applies.
     */
    private fun Dialog.applyLock(locked: Boolean, actions: AdRewardDialogActions) {
        setCancelable(!locked)
        setCanceledOnTouchOutside(!locked)
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (locked) {
                    actions.onBackBlocked()
                    return@setOnKeyListener true
                }
                actions.onClose()
                dismiss()
                return@setOnKeyListener true
            }
            false
        }
    }

    private fun dialogContent(context: Context, state: MutableState<AdRewardState>, actions: AdRewardDialogActions) =
        ComposeView(context).apply {
            setContent {
                ZalbebexTheme {
                    AdRewardDialogContent(
                        state = state,
                        actions = actions
                    )
                }
            }
        }

    // Keeps video playback paused while the dialog is open.
    private fun startPauseHeartbeat() {
        // Cancelling first ensures a single pause loop even when called repeatedly.
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            while (isActive) {
                GSYVideoManager.onPause()
                delay(500L)
            }
        }
    }

    /**
     * Reached from the dismiss listener; it stops the loop before resuming playback so the next
     * tick cannot pause it again.
     */
    private fun stopPauseHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = null
        GSYVideoManager.onResume(false)
    }

    /**
     * Handle returned to callers; assigning state.value recomposes the dialog content in place.
     */
    class DialogController(
        private val nativeDialog: Dialog,
        private val stateModifier: MutableState<AdRewardState>,
        private val actions: AdRewardDialogActions
    ) {
        val dialog: Dialog
            get() = nativeDialog
        val state: MutableState<AdRewardState>
            get() = stateModifier
        fun dismissIfShowing() {
            if (nativeDialog.isShowing) {
                nativeDialog.dismiss()
            }
        }
    }
}
