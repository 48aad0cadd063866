package info.zalbebex.pro.ui.compose.util

import java.net.URI

object UrlSanitizer {

    /** Trims blanks and trailing "/" and keeps the scheme as typed, e.g. " https://a.com/ " gives "https://a.com". */
    fun sanitize(url: String): String = url.trim().trimEnd('/')

    /**
     * Checks a search address against a domain. An absolute address on the domain's host gives
     * (true, the address relative to the domain, e.g. "/search?wd=\$key"); an absolute address on
     * another host gives (false, the address); a relative address gives (false, the address with a
     * leading "/").
     */
    fun matchDomain(searchUrl: String, domain: String): Pair<Boolean, String> {
        val url = searchUrl.trim()
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false to (if (url.startsWith("/")) url else "/$url")
        }
        val urlHost = hostOf(url)
        val domainHost = hostOf(sanitize(domain))
        if (urlHost == null || domainHost == null || !urlHost.equals(domainHost, ignoreCase = true)) {
            return false to url
        }
        // Everything after the host (and port) is kept as typed, so "$key" needs no decoding.
        val afterScheme = url.substringAfter("://")
        val slash = afterScheme.indexOfFirst { it == '/' || it == '?' }
        val relative = when {
            slash < 0 -> "/"
            afterScheme[slash] == '/' -> afterScheme.substring(slash)
            else -> "/" + afterScheme.substring(slash)
        }
        return true to relative
    }

    private fun hostOf(url: String): String? {
        val authority = url.substringAfter("://").substringBefore('/').substringBefore('?')
        return try {
            URI("http://$authority").host ?: authority.substringBefore(':')
        } catch (e: Exception) {
            authority.substringBefore(':')
        }
    }
}
