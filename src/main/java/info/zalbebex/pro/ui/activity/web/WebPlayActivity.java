/*
 * Shows a web page full screen inside an AgentWeb container, optionally sending request headers
 * passed in as JSON, and clicks its play control automatically. getLayoutId also sets the
 * fullscreen flag and hides the navigation keys. initData parses the headers, builds the container
 * in loadPage and wires up the back button. The WebView client fetches GET requests itself and
 * returns them with extra CORS headers. The pause, resume and destroy callbacks are forwarded to
 * the container's WebView.
 */
package info.zalbebex.pro.ui.activity.web;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.util.EmptyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网页播放视频
 */
public class WebPlayActivity extends DiBaseActivity
{
	@BindView(R.id.fl_parent)
	FrameLayout fl_parent;
	@BindView(R.id.iv_back)
	ImageView iv_back;
	@BindView(R.id.rotateloading)
	RotateLoading rotateloading;
	AgentWeb agentWeb;
	String url = "";
	/**
	 * Created in initData with fullscreen off; its listener is disabled in onDestroy.
	 */
	OrientationUtils orientationUtils;
	/**
	 * Stays null unless the requestHeaders extra is non-empty, and is passed to loadUrl either
	 * way.
	 */
	Map<String, String> requestHeaders = null;

	private void onBackClick(View view)
	{
		onBackPressed();
	}

	@Override
	protected int getLayoutId(Bundle bundle)
	{
		// Exceptions from the window flag or from hiding the navigation keys are printed, and the
		// layout id is still returned.
		try
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			CommonUtil.hideNavKey(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return R.layout.activity_web_play;
	}

	@Override
	public void initData(@Nullable Bundle bundle)
	{
		String tempHeaders = getIntent().getStringExtra("requestHeaders");
		if (EmptyUtil.isNotEmpty(tempHeaders))
		{
			// A JSON object with two string fields becomes a two-entry map; text that is not valid
			// JSON makes Gson throw.
			requestHeaders = new Gson().fromJson(tempHeaders, new TypeToken<Map<String, String>>() {}.getType());
		}

		url = getIntent().getStringExtra("url");
		loadPage(url);
		iv_back.setOnClickListener(view -> onBackClick(view));
		orientationUtils = new OrientationUtils(this);
		orientationUtils.setEnabled(true);
		orientationUtils.setFullscreenEnabled(false);


	}

	@Override
	protected void initViews(Bundle bundle) { }

	@Override
	protected void afterCreate() {}

	@Override
	protected void onDestroy()
	{
		// agentWeb and orientationUtils are assigned only in initData, so both are null-checked.
		if (agentWeb != null)
		{
			agentWeb.getWebLifeCycle().onDestroy();
		}
		if (orientationUtils != null)
		{
			orientationUtils.disableListener();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (agentWeb != null)
		{
			agentWeb.getWebCreator().getWebView().onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (agentWeb != null)
		{
			agentWeb.getWebCreator().getWebView().onResume();
		}
	}

	public void loadPage(String url)
	{
		// Builds a new container filling fl_parent (-1 is MATCH_PARENT) at index 0, set to ask
		// before other pages are opened.
		agentWeb = AgentWeb.with(this)//传入Activity
				.setAgentWebParent(fl_parent, 0, new FrameLayout.LayoutParams(-1, -1))
				.useDefaultIndicator()
				.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
				.setWebChromeClient(new WebChromeClient()
				{
					@Override
					public void onProgressChanged(WebView view, int progress)
					{
						super.onProgressChanged(view, progress);
						// Both checks run on every progress event, so the spinner stops at 60% and
						// is stopped again on each later event.
						if (progress >= 60)
						{
							rotateloading.stop(null);
							rotateloading.setVisibility(View.GONE);
						}
						if (progress >= 100)
						{
							// Each event at 100% schedules another run one second later. For each
							// element whose text contains the play label, the script clicks it and
							// calls didi_control.clickPlay.
							view.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// 点击启动播放
									view.loadUrl("javascript: var btns = document.getElementsByTagName('*');" +
											" for(var i = 0; i < btns.length; i++){" +
											"    if(btns[i].textContent.includes('点击播放')){" +
											"btns[i].click();" +
											"didi_control.clickPlay('')" +
											"}" +
											"}");
								}
							}, 1000);
						}

					}

				})
				.setWebViewClient(new WebViewClient()
				{
					// Only GET requests are fetched here; all other methods get default handling.
					// The request's headers and the WebView's cookie for the address are copied
					// onto a new connection, and the response headers are copied back.
					@RequiresApi
					@Nullable
					@Override
					public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
					{
						// 拦截请求并修改响应头
						String tempUrl = request.getUrl().toString();
						LogUtils.log(tempUrl);
						Map<String, String> responseHeaders = new ArrayMap<>();
						if (!"GET".equalsIgnoreCase(request.getMethod()))
						{
							return super.shouldInterceptRequest(view, request);
						}

						try
						{
							URL _url = new URL(tempUrl);

							HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
							Map<String, String> reqHeaders = request.getRequestHeaders();
							if (reqHeaders != null)
							{
								for (Map.Entry<String, String> entry : reqHeaders.entrySet())
								{
									conn.setRequestProperty(entry.getKey(), entry.getValue());
								}
							}
							String cookie = CookieManager.getInstance().getCookie(tempUrl);
							if (cookie != null)
							{
								conn.setRequestProperty("Cookie", cookie);
							}

							// Connect timeout is 10 s and read timeout is 300 s, which is five
							// minutes.
							conn.setConnectTimeout(10000);
							conn.setReadTimeout(300000);

							// 把头信息拷贝到结果中
							for (String key : conn.getHeaderFields()
									.keySet())
							{
								String value = conn.getHeaderField(key);
								responseHeaders.put(key, value);
							}
							// These three headers are added, or overwrite the server's own values.
							responseHeaders.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
							responseHeaders.put("Access-Control-Allow-Credentials", "true");
							responseHeaders.put("access-control-expose-headers", "ETag, Content-Length, x-bce-next-append-offset, x-bce-object-type, x-bce-request-id");
							int code = conn.getResponseCode();
							// Redirects from 300 to 399 fall back to default handling, so the
							// WebView follows them itself.
							if (code >= 300 && code < 400)
							{
								conn.disconnect();
								return super.shouldInterceptRequest(view, request);
							}
							String reason = conn.getResponseMessage();
							// WebResourceResponse rejects an empty reason phrase, so OK is used
							// instead.
							if (reason == null || reason.trim().isEmpty())
							{
								reason = "OK";
							}
							String contentType = conn.getContentType();
							String mimeType = contentType;
							String encoding = null;
							// For example, text/html; charset="UTF-8" gives mimeType text/html and
							// encoding UTF-8; with no charset part, encoding stays null.
							if (contentType != null)
							{
								String[] parts = contentType.split(";");
								mimeType = parts[0].trim();
								for (int i = 1; i < parts.length; i++)
								{
									String part = parts[i].trim();
									if (part.toLowerCase().startsWith("charset="))
									{
										// substring(8) skips the eight characters of charset=.
										encoding = part.substring(8).trim().replace("\"", "");
									}
								}
							}
							// getInputStream throws for error statuses, which leads to the
							// fallback below; on success, the open stream passes to the WebView.
							InputStream in = conn.getInputStream();
							return new WebResourceResponse(mimeType, encoding, code, reason, responseHeaders, in);
						}
						catch (MalformedURLException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						return super.shouldInterceptRequest(view, request);
					}
				})
				.createAgentWeb()
				.ready()
				.get();
		// Extra headers are sent only on this first load.
		agentWeb.getUrlLoader()
				.loadUrl(url, requestHeaders);
	}
}
