/*
 * Opens a URL from the launching Intent in a NetWebView held inside a FlipperLayout. It has a
 * configurable top bar with back, close, more and refresh buttons, or a floating back button when
 * the bar is hidden. onCreate reads the extras and screen size, calls super.onCreate, then wires
 * listeners and applies the title, colours and popup items to the views that createContentView
 * supplied. A customised WebviewSetting enables DOM storage, geolocation, mixed content and
 * third-party cookies and installs CameraWebClient. That client drives the progress bar, asks
 * before sharing location and answers page file inputs with a camera photo or gallery pick through
 * onActivityResult.
 */
package com.ai.ipu.mobile.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.client.MobileClient;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.impl.IpuWebViewEvent;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.ui.view.FloatButton;
import com.ai.ipu.mobile.ui.view.PopupMore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用webview打开网页 支持进度条，定制顶部导航栏背景色 支持选择图片 支持定位功能 支持上传图片
 */
public class IpuUrlActivity extends NetMobileActivity implements View.OnClickListener
{

	private static final String DRAWABLE = "drawable";
	private static final String COLOR = "color";
	private static final String STRING = "string";

	/**
	 * Result codes that closeUrl passes to setResult; KEY_RESULT names the extra that carries
	 * result data.
	 */
	public static final int SUCCESS_CODE = 1;
	public static final int ERROR_CODE = -1;
	public static final String KEY_DATA = "data";
	public static final String KEY_RESULT = "result";
	/** 左边按钮 **/
	protected TextView btnBack;
	/** 更多按钮 **/
	protected TextView btnMore;
	/** 刷新按钮 **/
	protected TextView btnRefresh;
	/** 关闭按钮 **/
	protected TextView btnClose;
	/** 顶部Title */
	protected TextView tvTitle;
	/** topBar **/
	protected View topbar;
	/** 加载进度条 **/
	protected ProgressBar loadingBar;

	/** more选项弹窗 **/
	protected PopupMore popupMore;

	private int screenWidth;
	private int screenHeight;
	private int topbarHeight;
	/** 数据类 **/
	private Intent intent;
	/** 链接地址 **/
	private String url;
	/** 是否显示标题栏 **/
	private boolean isShowTopBar;

	private String title;
	private String buttons;
	/** 返回、关闭、更多、刷新四个图标是否可见 **/
	private boolean[] isHideIcons;
	/** 标题栏背景色 **/
	private String topbarbg;
	/** 顶部栏文本颜色 **/
	private String textColor;
	/** 图标颜色 **/
	private String iconColor;

	/** 不显示标题栏时在网页上浮动的按钮，用于返回主应用 */
	private FloatButton floatButton;

	/**
	 * Asks for confirmation first; only the dialog's OK action finishes the activity.
	 */
	private View.OnClickListener onFloatClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ConfirmDialog dialog = new ConfirmDialog(getActivity(),"返回主应用", null)
			{
				@Override
				protected void okEvent()
				{
					IpuUrlActivity.this.finish();
				}

			};
			dialog.show();
		}
	};


	private FlipperLayout flipperLayout;
	
	/**
	 * initParam and the screen size come before super.onCreate because initView reads isHideIcons
	 * and initPopup sizes the popup from screenWidth. initListner and setParam come after it
	 * because they use the views that initView finds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 初始化WebView并获取相关界面参数
		initParam();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		initListner();
		setParam();

		if (!isShowTopBar)
		{
			// Posting to the web view's queue adds the float button after onCreate has returned
			// rather than during it.
			netWebView.post(new Runnable()
			{
				@Override
				public void run()
				{
					addContentView(createFloatButton(),
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			});
		}

		netWebView.getSettings().setAppCacheEnabled(true);
	}

	/**
	 * Builds every view through initView and hands back its root, mainLayout, as the content.
	 */
	@Override
	protected ViewGroup createContentView()
	{
		this.initView();
		return mainLayout;
	}

	/**
	 * Sample values: the URL is whatever the web view currently shows, and the colours are names
	 * that Color.parseColor accepts.
	 */
	protected void initTestParam()
	{
		url = netWebView.getUrl();
		title = "这是titile";
		topbarbg = "white";
		textColor = "gray";
	}

	protected void loadHomePage()
	{
		getCurrentWebView().loadRemoteUrl(url);
	}

	/**
	 * Missing extras fall back to defaults. isNull treats null, empty and the text "null" alike,
	 * so textcolor="null" becomes #000000 and a missing title becomes an empty string. buttons and
	 * isHideIcons stay null when absent.
	 */
	protected void initParam()
	{
		intent = getIntent();
		url = intent.getStringExtra("url");
		isShowTopBar = intent.getBooleanExtra("isShowTopBar", true);
		title = isNull(intent.getStringExtra("title")) ?
			"" :	
			intent.getStringExtra("title");
		topbarbg = intent.getStringExtra("topbarbg");
		textColor = intent.getStringExtra("textcolor");
		iconColor = intent.getStringExtra("iconcolor");
		if (isNull(topbarbg))
		{
			topbarbg = "#FFFFFF";
		}

		if (isNull(textColor))
		{
			textColor = "#000000";
		}

		if (isNull(iconColor))
		{
			iconColor = "#000000";
		}

		buttons = intent.getStringExtra("buttons");
		isHideIcons = intent.getBooleanArrayExtra("isHideIcons");
	}

	/**
	 * Applies the Intent values to the views, so it needs the views from initView and the
	 * popupMore made by initPopup.
	 */
	@SuppressLint("ResourceAsColor")
	private void setParam()
	{
		if (!isShowTopBar)
		{
			topbar.setVisibility(View.GONE);
		}
		if (!isNull(textColor))
		{
			int color = parseColor(textColor);
			tvTitle.setTextColor(color);
			popupMore.setTextColor(color);
		}
		if (!isNull(iconColor))
		{
			int color = parseColor(iconColor);
			btnRefresh.setTextColor(color);
			btnMore.setTextColor(color);
			btnClose.setTextColor(color);
			btnBack.setTextColor(color);
		}
		tvTitle.setText(title);
		if (!isNull(topbarbg))
		{
			int color = parseColor(topbarbg);
			topbar.setBackgroundColor(color);
			popupMore.setBackGroundColor(color);
		}
		// popupMore builds its items from the buttons text; the number of visible items then
		// decides how btnMore looks below.
		popupMore.initItems(buttons);

		/*******如果只可见一个图标，则用该图标代替MORE按钮*****************/
		if (popupMore.getVisableItemCount() == 1)
		{
			// With exactly one visible item, btnMore shows that item's icon text, and onClick then
			// runs the item directly instead of opening the popup.
			String icon = popupMore.getOnlyIcon();
			if (icon != null)
			{
				btnMore.setText(icon);
			}
		}
		else if (popupMore.getVisableItemCount() == 0)
		{
			// INVISIBLE alone would keep btnMore's space, so its width is also set to 0.
			btnMore.setVisibility(View.INVISIBLE);
			btnMore.setWidth(0);
		}
		/*******如果只可见一个图标，则用该图标代替MORE按钮*****************/
		
		if("true".equals(MobileConfig.getInstance().getConfigValue("openUrl_freshBtn_hidden")))
		{
			// Only the exact config text "true" hides refresh. GONE also frees its space, and
			// because this runs after initView it overrides the isHideIcons setting.
			btnRefresh.setVisibility(View.GONE);
		}
	}

	/**
	 * Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" or names like "gray". Anything
	 * else, e.g. "title_bg", is looked up as a color resource of this package. If no such resource
	 * exists, getR returns 0 and getColor throws Resources.NotFoundException.
	 */
	private int parseColor(String colorStr)
	{
		int color;
		try
		{
			color = Color.parseColor(colorStr);
		}
		catch (IllegalArgumentException e)
		{
			// 不是颜色值时按颜色资源名查找
			color = getResources().getColor(getR(colorStr, COLOR));
		}

		return color;
	}

	/**
	 * The web view fills a FlipperLayout that is appended as the last child of the inflated
	 * layout.
	 */
	protected void initView()
	{
		mainLayout = (ViewGroup) View.inflate(this, R.layout.activity_ipuurl, null);
		btnBack = (TextView) mainLayout.findViewById(R.id.btn_url_back);
		btnMore = (TextView) mainLayout.findViewById(R.id.btn_url_more);
		btnClose = (TextView) mainLayout.findViewById(R.id.btn_close);
		btnRefresh = (TextView) mainLayout.findViewById(R.id.btn_refresh);
		tvTitle = (TextView) mainLayout.findViewById(R.id.tv_url_title);
		topbar = mainLayout.findViewById(R.id.topbar_url);
		loadingBar = (ProgressBar) mainLayout.findViewById(R.id.url_webload_bar);
		flipperLayout = new FlipperLayout(this);
		flipperLayout.setLayoutParams(ConstantParams
				.getFillParams(LinearLayout.LayoutParams.class, true));
		mainLayout.addView(flipperLayout);
		netWebView = createNetWebView();
		netWebView.setLayoutParams(
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		flipperLayout.addView(netWebView);
		initPopup();

		/******************动态设置哪几个图标可见*****************/
		if (isHideIcons != null && isHideIcons.length == 4)
		{
			// A true entry makes that icon VISIBLE and false makes it INVISIBLE, which keeps its
			// space. The order is back, close, more, refresh, and an array of any length other
			// than 4 leaves the layout's defaults.
			btnBack.setVisibility(isHideIcons[0] ? View.VISIBLE : View.INVISIBLE);
			btnClose.setVisibility(isHideIcons[1] ? View.VISIBLE : View.INVISIBLE);
			btnMore.setVisibility(isHideIcons[2] ? View.VISIBLE : View.INVISIBLE);
			btnRefresh.setVisibility(isHideIcons[3] ? View.VISIBLE : View.INVISIBLE);
		}
		/******************动态设置哪几个图标可见*****************/
	}

	/**
	 * Stores the new view in netWebView as well as returning it. Its initialize installs an
	 * IpuWebViewClient whose loadingError, after the base handling, replaces the page with a short
	 * HTML error report.
	 */
	protected NetWebView createNetWebView()
	{
		netWebView = new NetWebView(this)
		{
			private IpuWebViewClient webViewClient;
			@Override
			protected void initialize()
			{
				webViewClient = new IpuWebViewClient(ipumobile, new IpuWebViewEvent(ipumobile){
					@Override
					public void loadingError(final WebView webView, final int errorCode, final String description,
							final String failingUrl) {
						super.loadingError(webView, errorCode, description, failingUrl);
						// WebView methods must be called on the UI thread, so the error page is
						// loaded through runOnUiThread.
						IpuUrlActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The failing URL and the description are HTML-escaped before
								// going into the markup; String.valueOf turns a null into the text
								// "null" instead of failing.
								String html = "<h1>"+TextUtils.htmlEncode(String.valueOf(failingUrl))+" 打开出错</h1><p>errorCode:"+errorCode+"</p><p>"+TextUtils.htmlEncode(String.valueOf(description))+"</p>";
								webView.loadData(html, "text/html; charset=UTF-8", "UTF-8"); 
							}
						});
					}
				});
                setWebViewClient(webViewClient);

			}
		};
		return netWebView;
	}

	/**
	 * Built over this window with the back drawable and wired to the confirm-then-finish listener.
	 */
	private View createFloatButton()
	{
		floatButton = new FloatButton(getWindow(), this, R.drawable.button_back);
		floatButton.setOnClickListener(onFloatClickListener);
		return floatButton;
	}

	/**
	 * Installs CameraWebClient as the web view's chrome client; the setWebViewClient hook of the
	 * WebviewSetting made in initialize calls it.
	 */
	protected void setWebViewClient()
	{
		netWebView.setWebChromeClient(new CameraWebClient());
	}

	public FlipperLayout getFlipperLayout()
	{
		return flipperLayout;
	}



	protected void initListner()
	{
		btnBack.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}

	/**
	 * The top back button steps back through page history and otherwise finishes without setting a
	 * result, unlike onBackPressed, which closes with SUCCESS_CODE.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_url_back)
		{
			if (netWebView.canGoBack())
			{
				netWebView.goBack();
			}
			else
			{
				finish();
			}
		}
		else if (v.getId() == R.id.btn_url_more)
		{
			// With one visible item the button already shows that item, so a tap runs it directly;
			// with none, setParam has hidden the button.
			if (popupMore.getVisableItemCount() > 1)
			{
				showPopup();
			}
			else
			{
				popupMore.performClickOnlyItem();
			}
		}
		else if (v.getId() == R.id.btn_close)
		{
			finish();
		}
		else if (v.getId() == R.id.btn_refresh)
		{

			netWebView.reload();
		}

	}

	/**
	 * Creates popupMore only once, so later calls such as the one from showPopup do nothing. It is
	 * sized from a quarter of screenWidth, e.g. 270 for a 1080-pixel-wide screen, so screenWidth
	 * must be set first. Each menu action dismisses the popup after acting.
	 */
	protected void initPopup()
	{
		if (null == popupMore)
		{
			popupMore = new PopupMore(this, ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth / 4);
			popupMore.setListener(new PopupMore.ListenerItem()
			{

				@Override
				public void share()
				{
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("text/plain");
					it.putExtra(Intent.EXTRA_TEXT, netWebView.getUrl());
					// Shares the current page URL as plain text through the system chooser.
					startActivity(Intent.createChooser(it, "分享到："));
					popupMore.dismiss();
				}

				@Override
				public void refresh()
				{
					
					netWebView.reload();
					popupMore.dismiss();
				}

				@Override
				public void copyLink()
				{
					ClipboardManager clipManager = (ClipboardManager) getSystemService(
						Context.CLIPBOARD_SERVICE);
					ClipData data = ClipData.newPlainText("url", netWebView.getUrl());
					clipManager.setPrimaryClip(data);
					toastCenter("已复制网址");
					popupMore.dismiss();
				}

				@Override
				public void close()
				{
					IpuUrlActivity.this.finish();
					popupMore.dismiss();
				}

				@Override
				public void search()
				{
				    toastCenter("暂未实现");
					popupMore.dismiss();
				}
			});
		}
	}

	/**
	 * The popup is made focusable so it can take focus, and losing focus dismisses it. It drops
	 * down 10 pixels below btnMore.
	 */
	protected void showPopup()
	{
		initPopup();
		popupMore.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					popupMore.dismiss();
				}
			}
		});
		popupMore.setFocusable(true);
		popupMore.showAsDropDown(btnMore, 0, 10);
	}

	/** 处理拍照和选图的结果，取消时也要回调网页 */
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch clears the callback it answers, so the next file chooser starts fresh. On a
		// cancelled photo, both callbacks get null.
		super.onActivityResult(requestCode, resultCode, data);
		// A successful capture is answered with imgUri, the file that toCamera passed as
		// EXTRA_OUTPUT, not with anything from the returned Intent.
		if(requestCode == CAMERA_REQUEST_CODE){
			if(resultCode == Activity.RESULT_OK){
				// Whichever callback is pending is answered, the array form first; with neither
				// set, a toast is the only effect.
				if(mValueCallbackAboveL != null){
					Uri[] uris = new Uri[1];
			        uris[0] = imgUri;
					mValueCallbackAboveL.onReceiveValue(uris);
					mValueCallbackAboveL = null;
				}else if(mValueCallback != null){
					mValueCallback.onReceiveValue(imgUri);
			        mValueCallback = null;
				}else{
					Toast.makeText(this, "照片数据获取失败！", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(mValueCallbackAboveL != null){
					// Below Lollipop the array callback is only cleared, not answered.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						mValueCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					}
			        mValueCallbackAboveL = null;
				}else if(mValueCallback != null){
					mValueCallback.onReceiveValue(null);
			        mValueCallback = null;
				}else{
					Toast.makeText(this, "拍照失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(requestCode == PIC_REQUEST_CODE){
			if(resultCode == Activity.RESULT_OK){
				// The picked image's content URI comes from the returned Intent.
				Uri uri = data.getData();
				if(mValueCallbackAboveL != null){
					Uri[] uris = new Uri[1];
			        uris[0] = uri;
					mValueCallbackAboveL.onReceiveValue(uris);
					mValueCallbackAboveL = null;
				}else if(mValueCallback != null){
					mValueCallback.onReceiveValue(uri);
			        mValueCallback = null;
				}else{
					Toast.makeText(this, "照片数据获取失败！", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(mValueCallbackAboveL != null){
			        mValueCallbackAboveL.onReceiveValue(null);
			        mValueCallbackAboveL = null;
				}else if(mValueCallback != null){
					mValueCallback.onReceiveValue(null);
			        mValueCallback = null;
				}
			}
		}
	}

	/**
	 * Returns 0 when no resource of that name and type exists in this package.
	 */
	private int getR(String name, String restype)
	{
		Resources res = getResources();
		return res.getIdentifier(name, restype, getPackageName());
	}

	/**
	 * True for null, "" and the text "null" in any case, e.g. "NULL".
	 */
	private boolean isNull(String text)
	{
		return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text);
	}

	/**
	 * System back walks page history first. Only at the first page does it close, with
	 * SUCCESS_CODE and no result data.
	 */
	@Override
	public void onBackPressed()
	{
		
		if(getCurrentWebView().canGoBack()){
			getCurrentWebView().goBack(); // goBack()表示返回WebView的上一页面
		}else {
			onResultCallback();
			closeUrl(null);
		}
	}
	
	private void onResultCallback(){
	}
	
	/**
	 * Replaces the inherited webviewSetting with one that adds third-party cookies after the base
	 * style. It also adds DOM storage, geolocation and, from Lollipop on, always-allowed mixed
	 * content after the common settings, and the chrome client after the base client setup.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		// 自定义WebView配置
		webviewSetting = new WebviewSetting(this){
			@Override
			public void setWebViewStyle(WebView webView) {
				super.setWebViewStyle(webView);
				setAcceptThirdPartCookies(webView);
			}
			@Override
			protected void setWebViewCommon(WebSettings settings) {
				super.setWebViewCommon(settings);
				settings.setDomStorageEnabled(true);
				settings.setGeolocationEnabled(true);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
			}
			@Override
			protected void setWebViewClient(WebView webView) {
				super.setWebViewClient(webView);
				IpuUrlActivity.this.setWebViewClient();

			}

		};
	}

	/**
	 * setAcceptThirdPartyCookies exists only from Lollipop, so older devices skip it.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setAcceptThirdPartCookies(WebView webView){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
	}

	/**
	 * Short toast centred on screen instead of at the default position.
	 */
	private void toastCenter(CharSequence text){
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0,0);
		toast.show();
	}
	
	 /**
	  * Pending callback from the older openFileChooser path; cleared once it is answered.
	  */
	 private ValueCallback<Uri> mValueCallback;  
     /**
      * Pending callback from onShowFileChooser; cleared once it is answered.
      */
     private ValueCallback<Uri[]> mValueCallbackAboveL;  
     /**
      * Request codes that let onActivityResult tell a camera result from a gallery pick.
      */
     private static int CAMERA_REQUEST_CODE = 101;
     private static int PIC_REQUEST_CODE = 102;
     /**
      * File URI of the photo that toCamera asked the camera to write; it is read back when the
      * camera result arrives.
      */
     private Uri imgUri;
     
     /**
      * 以SUCCESS_CODE关闭页面；resultData不为空时作为结果返回前一个页面
      * @param resultData
      */
     public void closeUrl(String resultData) {
    	 closeUrl(resultData, SUCCESS_CODE);
     }
     
     /**
      * 以指定状态码关闭页面；resultData不为空时作为结果返回前一个页面
      * @param resultData
      * @param state
      */
     public void closeUrl(String resultData, int state) {
    	 Intent intent = null;
    	 if(resultData != null){
    		 intent = new Intent();
    		 intent.putExtra(KEY_RESULT, resultData);
    	 }
    	 setResult(state, intent);
    	 finish();
     }
     
     
     
     /**
      * Chrome client bound to this activity. It drives loadingBar, confirms location requests, and
      * stores a file-input callback before launching the camera or gallery for onActivityResult to
      * answer.
      */
     public class CameraWebClient extends MobileClient {
         
    	 public CameraWebClient(){
    		 super(IpuUrlActivity.this);
    	 }
    	 

    	 @Override
    	 public void onGeolocationPermissionsShowPrompt(final String origin,
    			 final GeolocationPermissions.Callback callback) {
    		 // Only the OK action grants the origin, with retain false so the grant is not
    		 // remembered; super is also called once show returns.
    		 ConfirmDialog dialog = new ConfirmDialog(IpuUrlActivity.this.getActivity(), origin + " 请求获取您的位置信息", null)
    		 {
    			 @Override
    			 protected void okEvent()
    			 {
    				 callback.invoke(origin, true, false);
    			 }
    		 };
    		 dialog.show();
    		 super.onGeolocationPermissionsShowPrompt(origin, callback);

    	 }

    	 @Override  
         public void onProgressChanged(WebView view, int newProgress) {  
             // At 100 the bar hides; any lower value shows the bar at that progress.
             if (newProgress == 100) {  
                 loadingBar.setVisibility(View.GONE);  
             } else {  
                 loadingBar.setVisibility(View.VISIBLE);  
                 loadingBar.setProgress(newProgress);  
             }  
         }  
           
           
           
         /** 
          * 网页选择文件（单参数旧接口），直接拍照
          * @param uploadMsg 
          */  
		 public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
			 // These overloads match hidden WebChromeClient methods that WebViews before Lollipop
			 // call, so their signatures must stay as they are. This form always opens the camera.
			 mValueCallback = uploadMsg;  
			 toCamera();
		 }  

         /** 
          * 网页选择文件（旧接口），有capture时拍照，否则从相册选择
          * @param uploadMsg 
          * @param acceptType 
          * @param capture 
          */  
		 public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
			 mValueCallback = uploadMsg;  
			 // acceptType is not consulted. Any non-empty capture, e.g. "camera", opens the
			 // camera, while null or "" opens the gallery.
			 if( capture != null && !capture.isEmpty() ){
				toCamera();
			 } else {
				toPicture();
			 }
		 }
         /** 
          * 网页选择文件，允许拍照时拍照，否则从相册选择
          * @param webView 
          * @param filePathCallback 
          * @param fileChooserParams 
          * @return 
          */  
		 @TargetApi(Build.VERSION_CODES.LOLLIPOP)
         public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,  
                     WebChromeClient.FileChooserParams fileChooserParams) { 
        	 // Returning true tells the WebView that the callback will be answered, which
        	 // onActivityResult does; accept types are ignored.
        	 mValueCallbackAboveL = filePathCallback;  
        	 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        		 // isCaptureEnabled reflects the input's capture attribute: when set, the camera
        		 // opens, otherwise the gallery.
        		 if(fileChooserParams.isCaptureEnabled()){
        			 toCamera();
        		 }else{
        			 toPicture();
        		 }
        	 }
        	 return true;
         }  
     }


     

     /**
      * Picks one image from external media storage; the result arrives under PIC_REQUEST_CODE.
      */
     private void toPicture(){
    	Intent intent =
    	new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	startActivityForResult(intent, PIC_REQUEST_CODE);
     }

     /**
      * Creates the img folder under the app's sdcard path if it is missing. The photo is named
      * from the current time to the second (pattern yyyyMMdd_HHmmss.jpg), so two shots in the same
      * second share one file name.
      */
     private void toCamera(){
    	 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	 
    	 String imgDir = IpuAppInfo.getSdcardAppPath()+ "/img";
    	 File imgDirFile = new File(imgDir);
    	 if(!imgDirFile.exists()) {
    		 imgDirFile.mkdirs();
    	 }
    	 
    	 String imgPath = imgDir + File.separator +  
                 new SimpleDateFormat("yyyyMMdd_HHmmss")  
                 .format(new Date())  
                 + ".jpg";  
    	 
		 // imgUri is kept in a field because the camera's result Intent is not used to find the
		 // photo.
		 imgUri = Uri.fromFile(new File(imgPath));
		 
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);  
    	 startActivityForResult(intent, CAMERA_REQUEST_CODE);
     }	
     
     
     
     
}
