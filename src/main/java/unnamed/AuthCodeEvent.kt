package unnamed

/** One-off events of the auth code page: show or hide the loading dialog. */
sealed class AuthCodeEvent {
    data class ShowLoadingDialog(val message: String) : AuthCodeEvent()
    object DismissLoadingDialog : AuthCodeEvent()
}
