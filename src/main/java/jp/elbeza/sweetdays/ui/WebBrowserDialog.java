package jp.elbeza.sweetdays.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import jp.elbeza.cap.internal.misc.CapLayoutUtil;
import jp.elbeza.cap.internal.misc.CapLayoutUtil.LayoutType;
import jp.elbeza.sweetdays.DebugManager;
import jp.elbeza.sweetdays.FirebaseBridge;
import jp.elbeza.sweetdays.R;
import jp.elbeza.sweetdays.Variables;
import jp.elbeza.sweetdays.jni.JNIInterface;
import jp.elbeza.sweetdays.util.DeviceUtil;

public class WebBrowserDialog extends Dialog
{
	public static final String		TAG		= "WebBrowserDialog";
	public static final String		URL		= "url";
	private WebView					webView;
	private JSAppInfo jsAppInfo = null;
	// ui
	public Button					btnBack = null;
	public Button					btnForward = null;
	public Button					btnRefresh = null;
	public TextView					txtTitle = null;
	
	/**
	 * Frame animation read from loadingView's background in the constructor. showLoading and
	 * hideLoading start and stop it together with the view's visibility.
	 */
	private AnimationDrawable       loadingAnimation = null;
	private ImageView               loadingView = null;

	/**
	 * Raw text passed to the page's setFormVal after URL encoding. When it is null or empty,
	 * user-info injection is skipped entirely.
	 */
	private String userInfo;
	// ゲームが開いたサイトのホスト、ユーザー情報はこのサイトのページにだけ渡す
	private String openedHost = null;

	private Context context;

	/**
	 * Owner activity's requested orientation, captured at construction. dismiss and recaptcha
	 * write it back unless it equals SCREEN_ORIENTATION_PORTRAIT. It stays UNSPECIFIED when the
	 * context is not an Activity.
	 */
	private int prevRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Builds the whole UI at once. The context is expected to be an Activity: the owner activity
	 * is set only in that case, and callJS, loadJS, doCallSetFormVal and handleWebViewCallback all
	 * call runOnUiThread on getOwnerActivity().
	 */
	public WebBrowserDialog(Context context, String userInfo)
	{
		super(context);
		this.userInfo = userInfo;

		// Must come before setContentView below, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


		DebugManager.printLog("------------ WebBrowserDialog ------------");

		this.context = context;

		setContentView(R.layout.pop_web_browser);

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			setOwnerActivity(activity);

			// dismiss時に戻すため現在の向きを保存
			prevRequestedOrientation = activity.getRequestedOrientation();
		}

		// The AnimationDrawable is the view's background, so it can only be read after
		// setBackgroundResource. It is stopped so nothing animates until onPageStarted.
		loadingView = (ImageView) findViewById(R.id.i_loading_view);
		loadingView.setBackgroundResource(R.drawable.ani_loading);
		loadingAnimation = (AnimationDrawable) loadingView.getBackground();
		loadingAnimation.stop();

		webView = (WebView) findViewById(R.id.i_webbrowser);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Exposes WebAppInterface to page scripts as the global object BotBan. Only methods
		// annotated with @JavascriptInterface, here recaptcha, are callable from the page.
		webView.addJavascriptInterface(new WebAppInterface(this, this.context), "BotBan");

		// onJsAlert only delegates to the default, so alerts behave as in a stock WebChromeClient.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url,
									 String message, final JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}
		});
		webView.setWebViewClient(new NestedWebViewClient());

		// Remote content debugging is switched on for every PHASE value except "R", on KitKat or
		// later.
		if(!Variables.PHASE.equals("R")) {
			// JSのデバッグ環境を整えるため、これを追加
			if (DeviceUtil.hasKitKat()) {
				fixNewAndroidAPIforJs(webView);
			}
		}

		// ajaxの準備
		if (DeviceUtil.hasJellyBean()) {
			fixNewAndroidAPIforAjax(webView);
		}

		jsAppInfo = new JSAppInfo();

		Button btnClose = (Button) findViewById(R.id.i_btn_close);
		btnClose.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// 戻るボタン
		btnBack = (Button) findViewById(R.id.i_btn_back);
		// Back, forward and refresh start disabled. checkHistoryButton and the page callbacks
		// enable them as history and loads allow.
		btnBack.setEnabled(false);
		btnBack.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The status handler is told only when a step back actually happened.
				if (webView.canGoBack())
				{
					webView.goBack();
					JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_DidGoBack);
				}
			}
		});

		// 進むボタン
		btnForward = (Button) findViewById(R.id.i_btn_forward);
		btnForward.setEnabled(false);
		btnForward.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (webView.canGoForward())
				{
					webView.goForward();
					JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_DidGoForward);
				}
			}
		});

		// リフレッシュボタン
		btnRefresh = (Button) findViewById(R.id.i_btn_refresh);
		btnRefresh.setEnabled(false);
		btnRefresh.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Refresh is always reported, even if the reload later fails.
				webView.reload();
				JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_Reloaded);
			}
		});

		// タイトル表示
		txtTitle = (TextView) findViewById(R.id.i_txt_title);
		txtTitle.setText("");

		WebSettings webViewSettings = webView.getSettings();
		// javascriptを有効化
		webViewSettings.setJavaScriptEnabled(true);
		// javascriptによるwindow.openを許可設定
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically (true);
		// ストレージの利用を許可設定
		webViewSettings.setDomStorageEnabled(true);
		// Compatibility mode lets an HTTPS page load some HTTP subresources, as the WebView
		// decides, rather than blocking all of them.
		webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		// viewportタグを有効化
		webViewSettings.setUseWideViewPort(true);
		// 表示領域に合わせてコンテンツを表示
		webViewSettings.setLoadWithOverviewMode(true);
		// テキストの拡大率を設定（単位：％）
		webViewSettings.setTextZoom(100);

		// Runs last because it sizes views looked up above, including txtTitle.
		_fitLayout();
	}

	private void showLoading()
	{
		loadingView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
	}

	private void hideLoading()
	{
		loadingAnimation.stop();
		loadingView.setVisibility(View.INVISIBLE);
	}

	public void loadUrl(String url)
	{
		//URL先で開く設定の処理
		if (url.startsWith("https://play.google.com") || url.contains("openInNewBrowser=true")) {
			webView.stopLoading();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			((Activity) context).startActivity(intent);
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// dismiss is posted to the UI thread, so the dialog closes with the full
					// dismiss sequence even if loadUrl was called from elsewhere.
					dismiss();
				}
			});
		}else{
			openedHost = Uri.parse(url).getHost();
			webView.loadUrl(url);
		}
	}

	public void loadHtml(String html)
	{
		// Clears any host recorded by an earlier loadUrl, so it can no longer match.
		openedHost = null;
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/**
	 * Prefixes the script with javascript: and evaluates it on the owner activity's UI thread, so
	 * callers may be on any thread. Any result is discarded.
	 */
	public void callJS(String script)
	{
		final String javascript = "javascript:" + script;
		getOwnerActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fixNewAndroidAPIforEvaluateJs(webView, javascript);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key walks page history first. Only when there is none does it fall through to
		// onBackPressed, which dismisses.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class NestedWebViewClient extends WebViewClient
	{
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
		{
			// URLが変更されるたびに戻る、進むボタンの状態を更新
			checkHistoryButton();
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			DebugManager.printLog("---------- onPageFinished ----------");
			// Hides the loader, reports SuccessLoad, re-enables refresh, refreshes button and
			// title state, and then tries to inject user info. Injection comes last so the page
			// has loaded before setFormVal is called.
			hideLoading();

			JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_SuccessLoad);
			btnRefresh.setEnabled(true);
			checkHistoryButton();
			txtTitle.setText(view.getTitle());

			// 自動的にフォーム書き込みを行う
			loadJS();

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// ローディング表示
			showLoading();
			// Refresh stays disabled while a page is loading; onPageFinished enables it again.
			btnRefresh.setEnabled(false);

			super.onPageStarted(view, url, favicon);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// This overload is the only place FailLoad is reported.
			hideLoading();
			JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_FailLoad);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
			// Logs every resource error, subresources included, with its code. An error with code
			// -6 and no description is logged as "[-6] WebView error: Unknown error".
			String desc = (error.getDescription() != null)
					? error.getDescription().toString() : "Unknown error";
			FirebaseBridge.logEvent("hsd_app_error_event", "log",
					String.format("[%d] WebView error: %s", error.getErrorCode(), desc)
			);
			// メインフレームのエラーだけを親が上の onReceivedError に渡し、そこで通知する
			super.onReceivedError(view, request, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DebugManager.printLog("----------- url = "+url+" -------------");

			// sweetdays:// のURLはアプリ内で処理する
			if (url.startsWith("sweetdays://")) {
				// handleWebViewCallback runs first, so func/installcheck is answered here before
				// processUrlScheme would forward every func path to JNIInterface.processUrlScheme.
				if (handleWebViewCallback(context, view, url) || processUrlScheme(url)) {
					return true;
				}
			}

			//URL先で開く設定の処理
			if (url.startsWith("https://play.google.com") || url.contains("openInNewBrowser=true")) {
				// Unlike loadUrl, this branch leaves the dialog open.
				view.stopLoading();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				((Activity) context).startActivity(intent);
				return true;
			}

			//urlのスキーマがintent URL(intent://〜)の場合
			if (url.startsWith("intent://")) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

					// URLによる遷移を中止
					if (intent != null) {
						restrictToBrowsable(intent);
						webView.stopLoading();
						PackageManager packageManager = webView.getContext().getPackageManager();
						ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
						if (info != null) {
							webView.getContext().startActivity(intent);
						}
					}
				} catch (URISyntaxException ex) {
				}
				return true;
			}

			if (url.startsWith("mailto:")) {
				view.stopLoading();
				Intent intent = null;
				try {
					// For a URI that is not intent:, parseUri returns a plain ACTION_VIEW intent
					// on that URI.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if (intent != null) {
					restrictToBrowsable(intent);
					context.startActivity(intent);
				}
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Adds CATEGORY_BROWSABLE and clears the component and selector, so only activities that
		 * declare themselves browsable can receive the intent, not a component named in the link.
		 */
		private void restrictToBrowsable(Intent intent) {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
		}
	}

	//履歴に応じて戻る、進むボタンの有効状態を設定する
	public void checkHistoryButton()
	{
		if (webView.canGoForward())
		{
			btnForward.setEnabled(true);
		}
		else
		{
			btnForward.setEnabled(false);
		}

		if (webView.canGoBack())
		{
			btnBack.setEnabled(true);
		}
		else
		{
			btnBack.setEnabled(false);
		}
	}

	/**
	 * WebViewを開くURLのパスによって開くUI部品を決定する(スキーマがsweetdaysのみ)
	 */
	private boolean processUrlScheme(String url)
	{
		try
		{
			final URI data = new URI(url);

			DebugManager.printLog("processUrlScheme : " + data.toString());

			// sweetdays:// のみ許可
			if(!data.getScheme().equals("sweetdays")) return false;

			// func処理
			if (data.getHost().equals("func"))
			{
				JNIInterface.processUrlScheme(data.getPath() + "?" + data.getQuery());
				return true;
			}
			else if (data.getPath().equals("/setFormVal")) // WebViewにユーザー情報を設定する要求
			{
				doCallSetFormVal();
				return true;
			}
		}
		catch(URISyntaxException e)
		{
			e.printStackTrace();
		}
     	return false;
	}

	private void doCallSetFormVal() {

	   if(webView == null) return;
	   if( userInfo == null || userInfo.isEmpty() ) return;
	   if( !isOpenedSite(webView.getUrl()) ) return;

	    String enterInfo = "";
	    try {
	        // Encoding keeps quotes out of the single-quoted JS literal, and a literal + becomes
	        // %2B, so the replace touches only spaces. For example, {"a":"b c"} becomes
	        // %7B%22a%22%3A%22b+c%22%7D, then %7B%22a%22%3A%22b%20c%22%7D.
	        enterInfo = URLEncoder.encode(this.userInfo, "UTF-8");
	        enterInfo = enterInfo.replaceAll("\\+", "%20");
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }

		final String script = "javascript:setFormVal('" + enterInfo + "');";

		getOwnerActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fixNewAndroidAPIforEvaluateJs(webView, script);
			}
		});


	}

	/**
	 * ユーザー情報をwebBrowserに渡す
	 */
	public void loadJS()
	{
		// There are three gates: the WebView exists, userInfo is non-empty, and the current page's
		// host equals openedHost.
		if(webView == null) return;
		if( userInfo == null || userInfo.isEmpty() ) return;
		if( !isOpenedSite(webView.getUrl()) ) return;

		String enterInfo = "";
		try {
			enterInfo = URLEncoder.encode(this.userInfo, "UTF-8");
			enterInfo = enterInfo.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		DebugManager.printLog("loadJS called. javascript:setFormVal json :" + userInfo);

		// The page must define setFormVal. Its return value is ignored.
		final String script = "javascript:setFormVal('" + enterInfo + "')";

		getOwnerActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fixNewAndroidAPIforEvaluateJs(webView, script);
			}
		});
	}


	/**
	 * Compares hosts only, case-sensitively, ignoring scheme, port and path, so http and https
	 * pages on the same host both pass. A null URL fails.
	 */
	private boolean isOpenedSite(String url)
	{
		return url != null && TextUtils.equals(Uri.parse(url).getHost(), openedHost);
	}

	/**
	 * Scales every size from a 640-pixel-wide layout. For a 1080×1920 screen, mult is 1.6875 and
	 * headerHeight is (int)101.25 = 101.
	 */
	private void _fitLayout()
	{
		Display disp = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); //ui
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics); 
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		DebugManager.printLog("SCREEN SIZE : " + screenWidth + " : " + screenHeight);
		
		float mult = (float)screenWidth / 640.0f;

		int headerHeight = (int)(60.0 * mult);
		CapLayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), screenWidth, headerHeight);
		// The page area is the screen height minus the top and bottom bars. With the numbers
		// above, that is 1920 − 202 = 1718.
		CapLayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_webbrowser), screenWidth, screenHeight - headerHeight - headerHeight);

		CapLayoutUtil.setPositionAndSize(LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), (int)(0.0 * mult), (int)(-60.0 * mult), screenWidth, headerHeight);

		CapLayoutUtil.setPositionAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_back), (int)(20.0 * mult), 0, headerHeight, headerHeight);
		CapLayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_forward), headerHeight, headerHeight);
		CapLayoutUtil.setMarginAndSize(CapLayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, (int) (20.0 * mult), 0, headerHeight, headerHeight);
		CapLayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), headerHeight, headerHeight);
		CapLayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_close), headerHeight, headerHeight);

		CapLayoutUtil.setPositionAndSize(LayoutType.FRAME, txtTitle, (int) (20.0 * mult), 0, (int) (520.0 * mult), headerHeight);
		// The size is in raw pixels, so it scales with width: 24 × 1.6875 = 40.5, truncated to 40.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mult));
	}

	private void innerLink(String url)
	{
		DebugManager.printLog("------- innerLink url = " + url + " -------");
	}

	/**
	 * Reached when onKeyDown did not consume the back key. It goes through dismiss so the
	 * orientation is restored and notifications are sent.
	 */
	@Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * The order is: restore orientation, report Closed, close the window, then call
     * closedWebDilaog. A saved UNSPECIFIED orientation is written back; a saved PORTRAIT one is
     * left untouched.
     */
    @Override
	public void dismiss()
    {
    	if (context instanceof Activity) 
    	{
    		Activity activity = (Activity)context;
    		if(prevRequestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(prevRequestedOrientation);
			}
    	}

    	JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_Closed);

    	super.dismiss();
    	JNIInterface.closedWebDilaog();
	}

    /**
     * Closes the window only, with no orientation restore and no notifications. recaptcha uses it
     * and sends its own.
     */
    public void closeDismiss(){
		super.dismiss();
	}

	protected boolean handleWebViewCallback(final Context context, final WebView webView, final String urlScheme) {
		final Uri data = Uri.parse(urlScheme);
		DebugManager.printLog("-------------- AbstractCommonDialog  handleWebViewCallback ----------------");
		if (data != null) {
			DebugManager.printLog("-------------- AbstractCommonDialog  " +data.getHost() + data.getPath() +" ----------------");

			if (data.getHost().equals("func") && data.getPath().equals("/installcheck")) {
				// パッケージ名
				final String packageName = data.getQueryParameter("pkgname");
				// 認証トークンCallSEQ
				final String callSequence = data.getQueryParameter("callsequence") == null ? "0" : data.getQueryParameter("callsequence");

				if (packageName != null) {
					final PackageManager pkgManager = context.getPackageManager();
					String result = "N";
					try {
						pkgManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
						result = "Y";
					} catch (PackageManager.NameNotFoundException e) {
						// 例外は処理しない。
					}

					// 結果をHTMLに渡す
					final String script = "javascript:setAppInstalled(" + callSequence + ",'"+ result + "')";
					DebugManager.printLog("-------------- AbstractCommonDialog  "+  script + " ----------------");

					getOwnerActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.evaluateJavascript(script, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String value) {
									// 戻り値は使わない
								}
							});
						}
					});
					return true;
		        }
		    }
		}
		return false;
	}

	/**
	 * setWebContentsDebuggingEnabled is static, so it applies to every WebView in the process, not
	 * just this one. Failures are ignored.
	 */
	private void fixNewAndroidAPIforJs(WebView webView)
	{
		try {
			WebView.setWebContentsDebuggingEnabled(true); //これで、Chromeから JavaScriptのデバッグができる。
		}catch(Exception e){}
	}

	/**
	 * Must run on the UI thread, which is why every caller posts through runOnUiThread. The
	 * javascript: prefix that callers add parses as a statement label, so the rest runs as
	 * ordinary code. Exceptions are swallowed.
	 */
	private void fixNewAndroidAPIforEvaluateJs(WebView webView, String script)
    {
		try {
			webView.evaluateJavascript(script, new ValueCallback<String>() {
            	@Override
            	public void onReceiveValue(String value) {
            		// 戻り値は使わない
            	}
        	});
		}catch (Exception e){}
    }

	private void fixNewAndroidAPIforAjax(WebView webView)
	{
		try {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true); //Ajaxで失敗しないため。
		}catch(Exception e){}
	}

	public class JSAppInfo {

		public String appid;

		// 今月と先月の参加ステージ番号
		public int this_month_stage_no = -1;
		public int last_month_stage_no = -1;

		// イベントハッシュ
		public String eventhash;
		public String mycode;
		// コロニアンコード
		public String colonian;
		// アプリバージョン
		public String version;

		/**
		 * Includes the stage numbers only when both are positive, and eventhash only when it is
		 * non-empty. For example, stages 3 and −1 omit the stage part. Each call also writes the
		 * result to the debug log.
		 */
		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer("JSAppInfo [");

			buf.append("appid=" + appid);

			if (this_month_stage_no > 0 && last_month_stage_no > 0) {
				buf.append(", this_month_stage_no=" + this_month_stage_no + " last_month_stage_no=" + last_month_stage_no);
			}

			if(!TextUtils.isEmpty(eventhash)) {
				buf.append(", eventhash=" + eventhash);
			}

			buf.append(", mycode=" + mycode + ", colonian=" + colonian + ", version=" + version);

			buf.append("]");

			DebugManager.printLog("debug03","JSAppInfo toString :"+ buf.toString());
			return buf.toString();
		}

	}

	/** JSから呼ばれるインターフェース */
	class WebAppInterface {
		private Context context;
		// ダイアログを保持、クローズ用に使う
		private WebBrowserDialog dialog;

		/** Instantiate the interface and set the context */
		public WebAppInterface(WebBrowserDialog dialog, Context c) {
			this.dialog = dialog;
			context = c;
		}

		/**
		 * Invoked by page script on a WebView background thread. It hands over the token, restores
		 * orientation as dismiss does, reports RecaptchaClose, and closes through closeDismiss, so
		 * Closed is not also reported before closedWebDilaog.
		 */
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void recaptcha(String token) {
			JNIInterface.callWebBrowserCaptchaHandler(token);

			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if(prevRequestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(prevRequestedOrientation);
				}
			}

			JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_RecaptchaClose);

			dialog.closeDismiss();

			JNIInterface.closedWebDilaog();
		}
	}
}
