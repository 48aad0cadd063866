package info.zalbebex.pro.util;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.privenix.core.utils.LogUtils;

import java.util.HashMap;

public class WebViewUtils {
    AgentWeb agentWeb;
    private String currentUrl;
    boolean htmlFetched = false;
    public static HashMap<String,String> htmlCache = new HashMap<>();

    public void initAgentWeb(Activity activity, Callback callback) {
        agentWeb = AgentWeb.with(activity)
                .setAgentWebParent(activity.findViewById(android.R.id.content), new FrameLayout.LayoutParams(1,1))// 传入AgentWeb的父控件，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
                .useDefaultIndicator()// 使用默认进度条
                .setAgentWebWebSettings(new AbsAgentWebSettings() {//自定义设置
                    @Override
                    protected void bindAgentWebSupport(AgentWeb AgentWeb) {
                        mAgentWeb = AgentWeb;
                    }

                    @Override
                    public IAgentWebSettings toSetting(WebView webView) {
                        IAgentWebSettings iAgentWebSettings = super.toSetting(webView);
                        iAgentWebSettings.getWebSettings().setBlockNetworkImage(true);
                        return iAgentWebSettings;
                    }

                })
                .setWebChromeClient(new WebChromeClient(){
                    private static void ignore(String ignored) {
                    }

                    private static void evaluate(WebView wv, String jsCode) {
                        //注意调用的JS方法名要对应上
                        if (wv == null) {
                            return;
                        }

                        wv.evaluateJavascript(jsCode, ignored -> ignore(ignored));
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (view == null) {
                            return;
                        }
                        if (newProgress < 90) {
                            return;
                        }

                        if (!htmlFetched) {
                            LogUtils.debug("执行html js了，newProgress:" + newProgress);
                                view.post(()->{
                                    evaluate(view,"javascript:window.didi_control.getHtml(document.getElementsByTagName('html')[0].innerHTML);");

                                });
                        }
                    }
                })
                .addJavascriptInterface("didi_control", new JsInterface(new WebJsListener() {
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

                        if (EmptyUtil.isEmpty(html)) {
                            return;
                        }
                        int htmlSize = html.length();

                        if (htmlSize < 500) {
                            // 没有源码
                            return;
                        }

                        if (callback != null) {
                            callback.onHtmlLoaded(
                                    currentUrl,
                                    html
                            );
                        }
                        htmlCache.put(currentUrl, html);
                    }

                    @Override
                    public void onDataReceived(String tt) {
                        WebJsEvents.onTitle(this,tt);

                    }

                    @Override
                    public void onCoverChanged(String el) {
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
                }))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .createAgentWeb()
                .ready()
                .get();
    }

    public void loadUrl2(Activity activity, String url, Callback callback) {
        if (agentWeb == null) {
            initAgentWeb(activity, callback);
        }
        currentUrl = url;
        agentWeb.getUrlLoader().loadUrl(url);

    }

    public void release() {
        if (agentWeb != null) {
            agentWeb.destroy();
            agentWeb = null;
        }
        htmlCache.clear();
        htmlFetched = false;
    }

    public interface Callback {
        void onHtmlLoaded(String url, String html);
    }
}
