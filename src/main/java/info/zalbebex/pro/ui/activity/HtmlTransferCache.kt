package info.zalbebex.pro.ui.activity

/**
 * Hands the HTML of a page verified in the web view back to the rule editor (the result intent
 * would be too small for a whole page).
 */
object HtmlTransferCache {
    @JvmStatic
    var cachedHtml: String? = null
}
