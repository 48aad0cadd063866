/*
 * Shows a web page in a WebView with a toolbar, a loading spinner and a mask layer. For pages
 * under Api.RESOURCE_URL, it runs a script when the page finishes loading to read an extraction
 * code. initData sets up the WebView through initWebView and configureWebSettings and then loads
 * the url extra. The chrome client's progress callback then decides when the mask hides and
 * whether the script runs. The script reports through the object registered as didi_control, which
 * is built with this activity, and onLinkLoaded is the listener method that handles such a code.
 */
package info.zalbebex.pro.ui.activity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.ui.view.MyWebView;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.util.JsInterface;
import info.zalbebex.pro.util.PlayUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.WebJsListener;
import info.zalbebex.pro.util.WebJsEvents;

/**
 * 网页播放视频
 */
public class WebActivity extends DiBaseActivity implements WebJsListener
{
	@BindView(R.id.fl_parent)
	FrameLayout fl_parent;
	@BindView(R.id.webview)
	MyWebView mWebView;
	@BindView(R.id.fl_mask)
	FrameLayout fl_mask;
	@BindView(R.id.ll_loading)
	LinearLayout ll_loading;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.rotateloading)
	RotateLoading rotateloading;
	/**
	 * Address from the intent's url extra; it is set just before loadUrl, and the progress
	 * callback compares it with the resource prefix and with the WebView's current address.
	 */
	String url;
	/**
	 * Shared with the progress callback: it is cleared the first time the code-reading script is
	 * injected, so the script runs at most once per activity.
	 */
	boolean needsPassword = true;

	// 下载链接
	private static void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
	{
		// Only the url reaches PlayUtils.playVideo; the other download details are dropped.
		PlayUtils.playVideo(url);
	}

	/**
	 * Returns true, which consumes the long click, only when the touched element is an image or an
	 * image link; any other target returns false so default handling runs.
	 */
	private boolean handleLongClick(final View view)
	{
		final WebView.HitTestResult hitTestResult = this.mWebView.getHitTestResult();
		if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
		{
			return false;
		}
		hitTestResult.getExtra();
		return true;
	}

	/**
	 * Static entry point that lets the anonymous chrome client run a script on the given
	 * activity's WebView.
	 */
	static void runJavascript(WebActivity activity, String script)
	{
		activity.evaluateScript(script);
	}

	private void evaluateScript(String script)
	{
		// The script runs asynchronously; its result is passed to onScriptResult, which does
		// nothing with it.
		mWebView.evaluateJavascript(script, result -> onScriptResult(result));
	}

	private static void onScriptResult(String result)
	{

	}

	private void onNavigationClick(View view)
	{
		finish();
	}

	@Override
	public void onPageLoaded()
	{
	}

	/**
	 * Returns early when the bound views are null, which is what the binding's unbind leaves
	 * behind.
	 */
	public void showLoading()
	{
		if (ll_loading == null)
		{
			return;
		}
		ll_loading.setVisibility(View.VISIBLE);
		rotateloading.setStart(true);
		rotateloading.start();
	}

	/**
	 * This and the other non-empty listener callbacks below only hand their argument to a
	 * WebJsEvents method with this activity; the rest are empty.
	 */
	@Override
	public void onDataReceived(String url)
	{
		WebJsEvents.onTitle(this, url);
	}

	/**
	 * The injected script sends -1 when the page has no resource link, so the activity closes with
	 * an error toast; any other code is shown in a toast and copied to the clipboard.
	 */
	@Override
	public void onLinkLoaded(String _pwd)
	{
		// -1 没有找到百度云资源
		if ("-1".equals(_pwd))
		{
			finish();
			ToastComponent.showError("抱歉，当前动漫还未上传百度云资源!");
			return;
		}

		ToastComponent.showSuccess("提取码: " + _pwd + " 已复制");
		UIHelper.copyToClipboard(_pwd);
	}

	@Override
	public void onMessageReceived(String text)
	{

	}

	@Override
	public void onTitleChanged(String title)
	{
	}

	@Override
	public void onCoverChanged(String title)
	{
		WebJsEvents.onScroll(this, title);
	}

	@Override
	protected int getLayoutId(Bundle bundle)
	{
		// The layout must contain every id that WebActivity_ViewBinding looks up, or binding
		// fails.
		return R.layout.activity_player;
	}

	@Override
	public void onErrorReported(String message)
	{
		WebJsEvents.onMessage(this, message);
	}

	/**
	 * initWebView runs before loadUrl so that the clients and the script bridge are in place for
	 * the first page. The mask is shown before loading, and only the progress callback hides it.
	 */
	@Override
	public void initData(@Nullable Bundle bundle)
	{
		initWebView();
		this.setSupportActionBar(this.toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
		this.url = getIntent().getStringExtra("url");
		this.getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		fl_mask.setVisibility(View.VISIBLE);
		// 加载页面
		mWebView.loadUrl(url);
	}

	@Override
	protected void initViews(Bundle bundle)
	{
	}

	@Override
	public void onImageLoaded(String title)
	{
	}

	@Override
	protected void afterCreate() { }

	@Override
	public void onOpenRequested(String title)
	{
		WebJsEvents.onError(this, title);
	}

	/**
	 * The WebView is paused and resumed together with the activity.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		mWebView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onSubmitted(String text)
	{
	}


	/**
	 * Connects the progress, navigation, download and long-click handling to mWebView; it must run
	 * before any page loads.
	 */
	public void initWebView()
	{
		configureWebSettings(mWebView);

		// 页面控制
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			// Called one second after it is scheduled, so it checks again for a field that unbind
			// may have cleared.
			private void hideMask()
			{
				if (fl_mask == null)
				{
					return;
				}
				fl_mask.setVisibility(View.GONE);
			}

			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				super.onProgressChanged(view, progress);
				if (fl_mask == null)
				{
					return;
				}
				// Trace for a resource page: at the first 100% the current address equals url, so
				// the script runs and the mask stays up. The script's click loads another address,
				// so that page's 100% hides the mask after one second. Other pages reaching 100%
				// keep whatever mask state they already have.
				if (progress >= 100)
				{
					hideLoading();
					if (url.startsWith(Api.RESOURCE_URL))
					{
						if (url.equals(view.getUrl()))
						{
							if (needsPassword)
							{
								// 取得提取码
								runJavascript(WebActivity.this, "javascript: " +
										"var reDivs = document.getElementsByClassName('res_links_a'); " +
										"if(reDivs.length > 0){" +
										"var pw =  document.getElementsByClassName('res_links_pswd')[0].textContent.replace(')','');" +
										"didi_control.password(pw);;" +
										"reDivs[0].click()" +
										"}else{" +
										"didi_control.password('-1');" +
										"}");
								needsPassword = false;
								return;
							}

						}
						// Also reached by a repeat load of the resource page after the script has
						// already run.
						fl_mask.postDelayed(() -> hideMask(), 1000);
					}

				}
				else
				{
					// Below 100%, non-resource pages drop the mask at once, while resource pages
					// keep it until the branch above hides it.
					if (!url.startsWith(Api.RESOURCE_URL))
					{
						fl_mask.setVisibility(View.GONE);
					}
				}
			}

		});
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onLoadResource(WebView view, String url)
			{
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				hideLoading();
			}

			// Every page start shows the spinner; both onPageFinished and full progress hide it
			// again.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				showLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// A certificate error always cancels the load.
				handler.cancel();
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
			{
				return super.shouldInterceptRequest(view, request);
			}

			// Returning true stops the WebView from loading the address itself. mailto, tel and
			// the other listed schemes go to the system as ACTION_VIEW intents; if starting one
			// throws, the error is printed and the load is still consumed. The two prefixes in the
			// second check are dropped silently, and all other addresses load normally.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url == null)
				{
					return false;
				}
				try
				{
					if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:") || url
							.startsWith("bdnetdisk://") || (url.startsWith("dianping://")))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return true;
				}
				if ((url.startsWith("intent")) || (url.startsWith("youku")))
				{
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		// Every download the page starts is routed to startDownload.
		mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			WebActivity.startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
		});
		mWebView.setOnLongClickListener(view -> handleLongClick(view));
	}


	/**
	 * 配置WebSettings
	 */
	public void configureWebSettings(WebView webView)
	{
		//支持js
		webView.addJavascriptInterface(new JsInterface(this), "didi_control");
		// JavaScript must stay on for the didi_control bridge and for the injected scripts to run.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A fixed mobile browser string replaces the default user agent on every request.
		settings.setUserAgentString("Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Mobile Safari/537.36");
		// 优先加载
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 单行。
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 内容自适应屏幕
		settings.setLoadWithOverviewMode(true);
		// 允许加载图片
		settings.setLoadsImagesAutomatically(true);
		// 支持插件
		settings.setPluginState(WebSettings.PluginState.ON);
		// 允许其加载本地文件
		settings.setAllowFileAccess(true);
		// 缩放
		settings.setSupportZoom(true);

		// Lets page scripts open windows without a user gesture.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// http和https混合模式
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		//窗口调整
		settings.setUseWideViewPort(true);
	}

	/**
	 * Counterpart of showLoading, with the same null check for unbound views.
	 */
	public void hideLoading()
	{
		if (ll_loading == null)
		{
			return;
		}
		ll_loading.setVisibility(View.GONE);
		rotateloading.stop(null);
	}
}
