package info.zalbebex.pro.ui.compose.model

/** Which dialog the pay page shows. */
sealed class PayDialogState {
    object None : PayDialogState()
    object PayMethodSheet : PayDialogState()
    object LoginPrompt : PayDialogState()
    object AlipayRemarkPrompt : PayDialogState()
    object WxpayRemarkPrompt : PayDialogState()
    object PaymentNotActivatedHint : PayDialogState()
    data class OpenMiniProgramPrompt(val isPrimary: Boolean) : PayDialogState()
    data class GiftCodeResult(val giftCode: String, val isPrimary: Boolean) : PayDialogState()
}
