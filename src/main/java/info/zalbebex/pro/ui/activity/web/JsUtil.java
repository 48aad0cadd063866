/*
 * Matches substrings of the current host to pick a javascript: URL that reports an iframe src to
 * the page's didi_control bridge, and tells whether a host is supported. The second substring
 * getIframeScript checks for its first script is absent from isSupportedSite, so such a host gets
 * a script yet is reported unsupported.
 */
package info.zalbebex.pro.ui.activity.web;

import info.zalbebex.pro.util.EmptyUtil;

public class JsUtil {

    public static String getIframeScript(String mCurrentHost) {
        if (EmptyUtil.isEmpty(mCurrentHost)) {
            return null;
        } else if (mCurrentHost.contains("imomoe") || mCurrentHost.contains("fcdm")) {
            // For this host group the script first calls didi_control.callFinish(), then reports
            // the first iframe's src, or '' when the page has no iframe.
            return "javascript: didi_control.callFinish(); var iframeElements = document.getElementsByTagName('iframe'); if(iframeElements.length > 0) {    didi_control.catchIframe(iframeElements[0].src) }else {   didi_control.catchIframe('') }";
        } else if (mCurrentHost.contains("bimibimi")) {
            // This variant reports the third iframe's src, or an empty string if there is no third iframe.
            return "javascript: var iframeElements = document.getElementsByTagName('iframe'); if(iframeElements.length > 2) {    didi_control.catchIframe(iframeElements[2].src) }else {   didi_control.catchIframe('') }";
        }
        return null;
    }

    public static boolean isSupportedSite(String mCurrentHost) {
        if (EmptyUtil.isEmpty(mCurrentHost)) {
            return false;
        } else if (mCurrentHost.contains("imomoe") || mCurrentHost.contains("bimibimi")) {
            return true;
        }
        return false;
    }

}
