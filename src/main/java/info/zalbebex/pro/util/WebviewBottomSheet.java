package info.zalbebex.pro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.qmuiteam.qmui.layout.QMUIPriorityLinearLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.privenix.core.Core;
import com.privenix.core.utils.LogUtils;
import com.privenix.core.utils.ScreenUtil;

public class WebviewBottomSheet {
    QMUIBottomSheet bottomSheet;
    WebView webView;
    boolean htmlRequested = false;
    Callback callback;

    public WebviewBottomSheet(Callback callback) {
        this.callback = callback;
    }

    private void ensureWebView() {
        if (webView == null) {
            webView = new WebView(Core.getContext());
            initWebView();
        }
    }

    /**释放资源*/
    public void destroyWebView() {
        stopLoading();
        if (webView != null) {
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            bottomSheet = null;
        }
    }
    /**停止*/
    public void stopLoading() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        if (webView != null) {
            webView.onPause();
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    /**web视图的设置*/
    public void initWebView() {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        //系统默认会把JavaScript禁止，所以一定要加上这一句
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setNeedInitialFocus(true);
        webView.addJavascriptInterface(new JsInterface(new WebJsListener() {
            @Override
            public void onPageLoaded() {
                WebJsEvents.onInit(this);
            }

            @Override
            public void onMessageReceived(String msg) {
                WebJsEvents.onRequest(this,msg);
            }

            @Override
            public void onImageLoaded(String msg) {
                WebJsEvents.onCallback(this,msg);
            }

            @Override
            public void onOpenRequested(String content) {
                WebJsEvents.onError(this,content);
            }

            @Override
            public void onErrorReported(String t) {
                WebJsEvents.onMessage(this,t);
            }

            @Override
            public void onTitleChanged(String html) {
                WebJsEvents.onHtml(this,html);

                if (callback != null) {
                    callback.onHtml(html);
                }
            }

            @Override
            public void onDataReceived(String tt) {
                WebJsEvents.onTitle(this,tt);
            }

            @Override
            public void onCoverChanged(String el){
                WebJsEvents.onScroll(this,el);
            }

            @Override
            public void onLinkLoaded(String newUrl) {
                WebJsEvents.onRedirect(this,newUrl);
            }

            @Override
            public void onSubmitted(String t) {
                WebJsEvents.onVideo(this,t);
            }
        }), "didi_control");
        //5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        //开启硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebSettings.setDatabaseEnabled(true);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                ToastComponent.showError(message);
                return super.onJsAlert(view, url, message, result);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (view == null) {
                    return;
                }
                if (newProgress < 60) {
                    htmlRequested = false;
                }
                if (newProgress >= 60 && !htmlRequested) {
                    webView.evaluateJavascript("javascript:window.didi_control.getHtml(document.getElementsByTagName('html')[0].innerHTML);",
                            null);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                LogUtils.log("shouldOverrideUrlLoading","url:" + url.toString());
                LogUtils.log("shouldOverrideUrlLoading","requestHeaders:" + request.getRequestHeaders().toString());

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log("shouldOverrideUrlLoading","url:" + url);
                if(url.startsWith("intent") || url.startsWith("youku")){
                    //如果是intent协议
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.log("shouldOverrideUrlLoading", "intent:" + e.getMessage());
                    }
                    return true;
                }
                else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

    }

    public void setHtmlRequested(boolean v) {
        htmlRequested = v;
    }

    public void showUrl(Context context, String url) {
        ensureWebView();
        if (bottomSheet == null) {
            bottomSheet = new QMUIBottomSheet(context);

            bottomSheet.addContentView(webView, new QMUIPriorityLinearLayout.LayoutParams(
                            QMUIPriorityLinearLayout.LayoutParams.MATCH_PARENT,
                            (int) (ScreenUtil.getScreenHeight() * 0.6)
                    )
            );
        }
        bottomSheet.show();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.onResume();
        webView.loadUrl(url);
    }
    public interface Callback {
        void onHtml(String html);
    }
}
