/*
 * Hosts the app's main screen: a WebView showing the shop pages, plus a toolbar of buttons and
 * popups that load pages, dial numbers, share, search and post comments, favorites or praise.
 * onCreate starts two worker threads, one loading company info and one fetching version and
 * service-control data from the server. Both report only through the Handler, which runs their
 * results on the main thread and reads the fields they filled in. Until company info loads with a
 * non-null result, isFirst stays true and onClick and onMenuOpened ignore input. A page can call
 * the ebdoorSns JavaScript bridge to choose which interaction buttons show, and the comment,
 * favorite and praise threads answer through the NetApiThreadListener callbacks, which also go
 * through the Handler.
 */
package cn.dornerix.android.e3531710.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.api.CompanyInfoOperations;
import cn.dornerix.android.e3531710.api.impl.CompanyInfoTemplate;
import cn.dornerix.android.e3531710.model.CompanyInfo;
import cn.dornerix.android.e3531710.model.PfCtlInfo;
import cn.dornerix.android.e3531710.uc.activity.InfoCompleteDialog;
import cn.dornerix.android.e3531710.uc.activity.UCActivity;
import cn.dornerix.android.e3531710.uc.netapi.AddFavoriteThread;
import cn.dornerix.android.e3531710.uc.netapi.AddPraiseThread;
import cn.dornerix.android.e3531710.uc.netapi.NetApiThread;
import cn.dornerix.android.e3531710.uc.netapi.PublishCommentThread;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.android.e3531710.util.Config;
import cn.dornerix.android.e3531710.util.DialogUtil;
import cn.dornerix.android.e3531710.util.MachineInfo;
import cn.dornerix.android.e3531710.util.NetUtil;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.widget.MyScrollView;
import cn.dornerix.ebdoor.w.uc.bean.User;

import com.Zxing.Demo.CaptureActivity;
import com.way.app.Application;
import com.way.weather.ScrollTabMainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener ,NetApiThread.NetApiThreadListener {
	private static final String TAG = "Update";
	/**
	 * Message codes for handler: the two threads and the listener callbacks send them with
	 * sendEmptyMessage, and handleMessage switches on them. UPDATE_CHECK_START and
	 * UPDATE_CHECK_FAIL have no case there, so they do nothing.
	 */
	private static final int COMPANY_INFO_LOAD_START = 0;
	private static final int COMPANY_INFO_LOAD_SUCCESS = 1;
	private static final int UPDATE_CHECK_START = 2;
	private static final int UPDATE_CHECK_SUCCESS = 3;
	private static final int UPDATE_CHECK_FAIL = 4;
	private static final int BTN_SNS_STATUS_GET =5;//按钮显示状态
	private static final int SNS_SUBMIT_START =6;// sns 提交开始
	private static final int SNS_SUBMIT_SUCCESS =7;// sns 提交 成功
	private static final int SNS_SUBMIT_FAIL =8;// sns 提交 失败
	  
	/**
	 * Filled by getServerVerCode on the update thread and read by the handler under
	 * UPDATE_CHECK_SUCCESS. A failed fetch leaves newVerCode at -1, so the comparison newVerCode >
	 * verCode fails for any non-negative installed code.
	 */
	private int newVerCode = 0;
	private String newVerName = "";
	private String apkFileUrl = "";
	private String upgradeContent = "";
	/**
	 * Stays true until the first non-null company info arrives. While it is true, clicks and the
	 * options menu are ignored and the handler moves the toolbar strip for the loading phase.
	 */
	public boolean isFirst = true;
	private ViewSwitcher mSwitcher;
	/**
	 * Current search range, 1 to 5, chosen through setSearchType; search() picks the target page
	 * by it. Each searchKey field keeps the last words used for one range, so switching back
	 * restores them.
	 */
	private int searchType = 1;
	private String searchKeyP;
	private String searchKeyS;
	private String searchKeyA;
	private String searchKeyN;
	private String searchKeyM;
	
	private Context context;
	private ProgressBar progressBar;
	private WebView webView;
	private TextView textView;
	private MyScrollView horizontalScrollView; 
	/**工具栏**/
	private Button btn_home;
	private Button btn_extend;
	private RelativeLayout layout_msg;
	private TextView txt_msg;
	private Button btn_uc;
	private Button btn_menua;
	private Button btn_menub;
	private Button btn_tel400;
	private Button btn_sendMsg;
	private Button btn_chanel;
	private Button btn_search;
	private EditText edt_search;
	private Button btn_share;
	private Button btn_weather;
	private Button btn_contact_tel;
	private Button btn_sns;
	private UpdateManager mUpdateManager;
	private Application mApplication;
	/**
	 * popDialog holds whichever of the contact or SNS popups was shown last, and the popup-button
	 * cases in onClick dismiss it. popDialogSns holds the comment dialog.
	 */
	private AlertDialog popDialog;
	private Dialog popDialogSns;
	private PopupMainMenu popMenu;
	private CompanyInfo companyInfo;
	private Button btn_add;
	private Button btn_share_page;
	private Button btn_comment_page;
	private Button btn_save_page;
	private Button btn_favority_page;
	private LinearLayout interact_func;
	/**
	 * Set together by the page through the ebdoorSns bridge. menuRange picks which interaction
	 * buttons are visible, objectType and objectId name what the comment, favorite and praise
	 * threads act on, and shareContent is the text shared by btn_share_page. They stay null or
	 * zero until a page calls the bridge.
	 */
	private int menuRange;//按钮状态
	private String objectType;
	private String objectId;
	private LinearLayout interact;
	/**
	 * Refreshed from the Application in onCreate and on every onResume, and handed to the favorite
	 * and comment threads.
	 */
	private User mLoginUser;
	private String shareContent;
	/**
	 * Written by the NetApiThreadListener callbacks just before they post SNS_SUBMIT_SUCCESS or
	 * SNS_SUBMIT_FAIL; the handler reads them to choose the result dialog.
	 */
	private String threadKey;
	private int resultSns;

	private CompanyInfoOperations operations;
	/**
	 * Service-control flags from the version response. Only read under UPDATE_CHECK_SUCCESS, which
	 * is sent only after getServerVerCode has assigned this field.
	 */
	private PfCtlInfo pfCtlInfo;
	
	/**
	 * Another screen can set the Application's isGoHome flag to make this activity reload the home
	 * page when it comes back; the flag is cleared so it fires once. The progress bar is hidden
	 * here because showWeather shows it right before leaving for the weather screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
			if (mApplication.isGoHome) {
		    	showWebView("http://shop.example/shops/3531710/");  
		    	mApplication.isGoHome=false;
		    }
		progressBar.setVisibility(View.GONE);
		dealMsgStatus();
	}
	
	/**
	 * Only refreshes mLoginUser, so the favorite and comment threads get the user who is logged in
	 * now; the non-null branch does nothing.
	 */
	private void dealMsgStatus() {
		mLoginUser=mApplication.getmLoginUser();
		if(mLoginUser!=null){
		}
	}

	/**
	 * init must run first, because it builds operations and binds the views that the two threads
	 * and their handler messages use. The threads run in parallel, so company info and the update
	 * check can finish in either order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		mApplication = Application.getInstance();
		mLoginUser=mApplication.getmLoginUser();
		init();
		// load company info
		new LoadCompanyInfoThread().start(); 
		// update check
		new UpdateThread().start();
	}

	/**
	 * Binds every view and registers this activity as click listener for the toolbar and
	 * interaction buttons. It then configures the WebView: JavaScript, zoom, DOM storage,
	 * geolocation, a download listener, a page client and a chrome client. The interaction bar
	 * starts invisible until a page asks for it through the bridge.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" }) @TargetApi(7) 
	private void init() {
		
		operations = new CompanyInfoTemplate(this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.web_view);
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_extend = (Button) findViewById(R.id.btn_extend);
		// btn_extend and layout_msg start disabled and txt_msg starts hidden; nothing in this
		// class enables or shows them again.
		btn_extend.setEnabled(false);
		
		layout_msg = (RelativeLayout) findViewById(R.id.layout_msg);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		layout_msg.setEnabled(false);
		txt_msg.setVisibility(View.GONE);
		
		btn_uc = (Button) findViewById(R.id.btn_uc);
		btn_menua = (Button) findViewById(R.id.btn_menua);
		btn_menub = (Button) findViewById(R.id.btn_menub);
		btn_tel400 = (Button) findViewById(R.id.btn_tel400);
		btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
		btn_chanel = (Button) findViewById(R.id.btn_chanel);
		btn_search = (Button) findViewById(R.id.btn_search);
		edt_search = (EditText) findViewById(R.id.edt_search);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_weather = (Button) findViewById(R.id.btn_weather);
		btn_contact_tel = (Button) findViewById(R.id.btn_contact_tel);
		btn_sns = (Button) findViewById(R.id.btn_sns);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_share_page = (Button) findViewById(R.id.btn_share_page);
		btn_comment_page = (Button) findViewById(R.id.btn_comment_page);
		btn_save_page = (Button) findViewById(R.id.btn_save_page);
		btn_favority_page = (Button) findViewById(R.id.btn_favority_page);
		interact_func=(LinearLayout) findViewById(R.id.interact_func);
		interact=(LinearLayout) findViewById(R.id.interact);
		interact.setVisibility(View.INVISIBLE);
		
		btn_tel400.getPaint().setFakeBoldText(true);
		btn_sendMsg.getPaint().setFakeBoldText(true);
		btn_share.getPaint().setFakeBoldText(true);
		btn_weather.getPaint().setFakeBoldText(true);
		btn_contact_tel.getPaint().setFakeBoldText(true);
		btn_sns.getPaint().setFakeBoldText(true);
		
		// set View switch
		mSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		// The toolbar strip that scrollToRight and scrollToLeft move while company info loads.
		horizontalScrollView = (MyScrollView) findViewById(R.id.horizontalScrollView); 
		btn_menua.setOnClickListener(this);
		btn_menub.setOnClickListener(this);
		btn_home.setOnClickListener(this);
		btn_extend.setOnClickListener(this);
		layout_msg.setOnClickListener(this);
		btn_uc.setOnClickListener(this);
		btn_tel400.setOnClickListener(this);
		btn_sendMsg.setOnClickListener(this);
		btn_chanel.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_weather.setOnClickListener(this);
		btn_contact_tel.setOnClickListener(this);
		btn_sns.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_share_page.setOnClickListener(this);
		btn_comment_page.setOnClickListener(this);
		btn_save_page.setOnClickListener(this);
		btn_favority_page.setOnClickListener(this);
		
		textView = (TextView) findViewById(R.id.txt_disconnect);
		textView.setBackgroundColor(Color.GRAY);
		textView.setTextColor(Color.WHITE);
		textView.setVisibility(View.GONE);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Initial scale is a percentage, so pages start at 130 percent.
		webView.setInitialScale(130);
        //解决中文乱码问题
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		// 通过监听器实现download功能
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.setWebViewClient(new WebViewClient() {
			// Every page start hides the interaction bar, so a new page shows it only if it calls
			// ShowSnsMenu again.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				interact.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			// On a load error the view is sent an empty URL and a network-error alert is shown.
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadUrl("");
				DialogUtil.alertNetError(MainActivity.this);
			}

			// Returning true for every URL means this method decides every navigation itself. A
			// URL containing bdapp: anywhere is parsed as an intent URI and started, with
			// BROWSABLE added and component and selector cleared so the intent resolves through
			// matching only; a bad URI is just logged. Any other URL without tel: loads in this
			// same WebView, and URLs containing tel: go to CommonUtil.Call. The checks are
			// substring tests, so a URL with tel: in its query also counts as a phone link.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("bdapp:") >= 0) {
					try {
						Intent intent = Intent.getIntent(url);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else if (url.indexOf("tel:") < 0) {
					view.loadUrl(url);
				} else {
					CommonUtil.Call(context,url);
				}
				return true;
			}
 
			// Cancelling makes any page with a certificate error fail to load instead of
			// continuing.
			@Override 
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
                handler.cancel();  
            }
		});
		webView.setWebChromeClient(new WebChromeClient() {  
			   // 处理javascript中的alert  
			    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {  
			            // Shows the alert text as a toast, then lets the default handling run.
			            Toast.makeText(context, message, 2000).show();
		                return super.onJsAlert(view, url, message, result);  
             }
             // 处理javascript中的confirm  
			    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {  
				        return super.onJsConfirm(view, url, message, result);  
			    }
			    // 处理javascript中的prompt  
			    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {  
				        return super.onJsPrompt(view, url, message, defaultValue, result);  
			    }
			    // 网页获取地理位置时询问用户, 只允许本次
			    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
			            }
			        };
			        new AlertDialog.Builder(context).setMessage(getString(R.string.geolocation_msg, origin))
			                .setPositiveButton(R.string.btn_ok, answer).setNegativeButton(R.string.uc_btn_cancel, answer).show();
			        super.onGeolocationPermissionsShowPrompt(origin, callback);
			    } 
			});
		// add js function (before Android 4.2 a page could reach any method of the object)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Bridge object exposed to pages as ebdoorSns. Bridge calls arrive off the UI thread,
			// so ShowSnsMenu only stores the four values and posts BTN_SNS_STATUS_GET for the
			// handler to update the views.
			webView.addJavascriptInterface(new Object(){
		        @JavascriptInterface
		        public void ShowSnsMenu(int MenuRange,String ObjectType,String ObjectId,String ShareContent){
		        	menuRange=MenuRange;
		        	objectType=ObjectType;
		        	objectId=ObjectId;
		        	shareContent=ShareContent;
		        	handler.sendEmptyMessage(BTN_SNS_STATUS_GET);
		        }
			}, "ebdoorSns");
		}
	}
	
	
	/**
	 * An mr of 0 hides the whole interaction bar. Otherwise the bar shows collapsed, and each of
	 * the first four characters of the string from CommonUtil.changeTen2Two(mr) sets one button:
	 * index 0 is btn_favority_page (addPraise), 1 save, 2 comment and 3 share. A '0' hides the
	 * button and anything else shows it. For the string "1010", praise and comment show while save
	 * and share hide. Characters past index 3 are ignored, and with a shorter string the buttons
	 * past its end keep their last visibility.
	 */
	private void dealSnsBtnStatus(int mr){
		if(mr==0) {
			interact.setVisibility(View.INVISIBLE);
		}else {
			interact.setVisibility(View.VISIBLE);
			btn_add.setRotation(0);
			interact_func.setVisibility(View.GONE);
			String arrayBtnSt=CommonUtil.changeTen2Two(mr);
			char[] abs=arrayBtnSt.toCharArray();
			for (int i=abs.length-1;i>=0;i--) {
				switch (i) {
				case 0:if (abs[i]=='0') btn_favority_page.setVisibility(View.GONE);else btn_favority_page.setVisibility(View.VISIBLE);break;
				case 1:if (abs[i]=='0') btn_save_page.setVisibility(View.GONE);else btn_save_page.setVisibility(View.VISIBLE);break;
				case 2:if (abs[i]=='0') btn_comment_page.setVisibility(View.GONE);else btn_comment_page.setVisibility(View.VISIBLE);break;
				case 3:if (abs[i]=='0') btn_share_page.setVisibility(View.GONE);else btn_share_page.setVisibility(View.VISIBLE);break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Closes the given dialog 2000 ms later on a Timer thread; a null dialog is skipped.
	 */
	private void dismissWait2Second(final InfoCompleteDialog infoD) {
		Timer tExit = new Timer();
		tExit.schedule(new TimerTask() {
			@Override
			public void run() {
				if(infoD!=null){
					infoD.dismiss();
				}
			}
		}, 2000);
	}
	/**
	 * SNS操作结果
	 * @param rslt 操作结果
	 */
	private void dealSnsResult(int rslt,String tkey){
		// Code 0 means success. The dialog text depends on which thread key replied, and a comment
		// success also closes the comment dialog. A key matching none of the three leaves infoD
		// null, so nothing shows. Codes -11, -12, -13 and -99 each show their own error message;
		// any other code shows nothing.
		switch (rslt) {
		case 0:InfoCompleteDialog infoD=null;
						if ("PUBLISH_COMMENT_THREAD".equals(tkey))  {
							popDialogSns.dismiss();
							infoD=CommonUtil.showCompleteInfoDialog(context, getString(R.string.comment_success));
						}
						if ("ADD_FAVORITE_THREAD".equals(tkey))  {
							infoD=CommonUtil.showCompleteInfoDialog(context, getString(R.string.favorite_success));
						}
						if ("ADD_PRAISE_THREAD".equals(tkey))  {
							infoD=CommonUtil.showCompleteInfoDialog(context, getString(R.string.praise_success));
						}dismissWait2Second(infoD);break;
		case -11: CommonUtil.showInfoDialog(MainActivity.this, getString(R.string.memberpkid_error_msg));break;
		case -12: CommonUtil.showInfoDialog(MainActivity.this, getString(R.string.shop_close_error_msg));break;
		case -13: CommonUtil.showInfoDialog(MainActivity.this, getString(R.string.user_notexist_msg));break;
		case -99: CommonUtil.showInfoDialog(MainActivity.this, getString(R.string.system_error_msg));break;
		default:break;
		}
	}
	
	 /**
	  * Online loads use the normal cache rules and hide the disconnect banner; offline loads read
	  * the cache first and show the banner. The refresh menu sets LOAD_NO_CACHE, which lasts until
	  * the next call here resets the mode.
	  */
	 private void showWebView(String url) {
		if (NetUtil.isNetworkConnected(this)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			textView.setVisibility(View.GONE);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			textView.setVisibility(View.VISIBLE);
		}
		webView.loadUrl(url);
	}
	 
	 /**
	  * All clicks are dropped while isFirst is true. In this class isFirst turns false only after
	  * companyInfo has loaded non-null, which the cases that read companyInfo rely on.
	  */
	 @Override
		public void onClick(View v) {
			if (!isFirst) {
				switch (v.getId()) {
				case R.id.btn_uc:uc();break;
				case R.id.btn_home:showWebView("http://shop.example/shops/3531710/");break;
				case R.id.btn_extend:showWebView("http://agent.example/testsns.jsp");break;
				
				// Switching to the search bar restores the current range's last words and runs
				// search() right away through setSearchType.
				case R.id.btn_menua:mSwitcher.showNext();
					setSearchType(searchType);break;
				case R.id.btn_tel400:CommonUtil.Call(context,companyInfo.getTel400());break;
				case R.id.btn_sendMsg:showWebView("http://shop.example/shops/3531710/SendMessage.aspx");break;
				// The subject is the share_subject text with APP_NAME swapped for the app name.
				// The body adds the company blurb and a download link, and the variant passed
				// third carries the market link instead.
				case R.id.btn_share:
					String subject = getString(R.string.share_subject).replace("APP_NAME",
							getString(R.string.app_name));
					String body = subject+"\n"+companyInfo.getCompanyAdv() + "\n" + Constants.APK_DOWNLOAD_URL;
					String bodyWx = subject+"\n"+companyInfo.getCompanyAdv() + "\nhttp://market.example/Apps/3531710.aspx";
					CommonUtil.shareUseFilter(this, subject, body,bodyWx);break;
				case R.id.btn_weather:showWeather();break;
				case R.id.btn_contact_tel:showPopupDialogContactTel();break;
				case R.id.btn_sns:showPopupDialogSns();break;
				// Leaving the search bar hides the keyboard, flips the switcher back and returns
				// to the home page.
				case R.id.btn_menub:InputMethodManager imm2 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    				imm2.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);//强制隐藏键盘
									mSwitcher.showPrevious();
									showWebView("http://shop.example/shops/3531710/");break;
				case R.id.btn_chanel:edt_search.clearFocus();
									showPopupDialogSearch();break;
				case R.id.btn_search:edt_search.clearFocus();InputMethodManager imm1 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									 imm1.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);//强制隐藏键盘
									 search();break;
				// Shares the text the page passed to ShowSnsMenu.
				case R.id.btn_share_page:CommonUtil.shareUseFilter(this,"", shareContent,shareContent);break;
				case R.id.btn_comment_page:showPopupDialogComment();break;
				case R.id.btn_save_page:addFavorite();break;
				case R.id.btn_favority_page:addPraise();break;
				// The add button toggles the interaction row and uses its own rotation as the
				// state: 0 means closed and 45 means open.
				case R.id.btn_add:btn_add.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_add_btn));
									if (btn_add.getRotation()==0) {
										btn_add.setRotation(45);
										interact_func.setVisibility(View.VISIBLE);
									}else {
										btn_add.setRotation(0);
										interact_func.setVisibility(View.GONE);
									}
									;break;
					// The cast holds only while popDialogSns holds the dialog from
					// showPopupDialogComment, the only place in this class that assigns it.
					case R.id.btn_comment_ok: 
					commentSubmit(((PopupDialogComment)popDialogSns).getCommentContent());
					break;
				case R.id.btn_comment_cancel:popDialogSns.dismiss();break;
				// From here down to btn_qrcode, each case acts on a button of the last contact or
				// SNS popup and then dismisses that popup through popDialog.
				case R.id.btn_mobile:CommonUtil.Call(context,companyInfo.getLinkMobilePhone());popDialog.dismiss();break;
				case R.id.btn_tel:CommonUtil.Call(context,companyInfo.getLinkTelphone());popDialog.dismiss();break;
				case R.id.btn_recall:showWebView("http://shop.example/shops/3531710/Recall.aspx");popDialog.dismiss();break;
				case R.id.btn_tel400_pop:CommonUtil.Call(context,companyInfo.getTel400());popDialog.dismiss();break;
				case R.id.btn_sendMsg_pop:showWebView("http://shop.example/shops/3531710/SendMessage.aspx");popDialog.dismiss();break;
				case R.id.btn_arrival_pop:arrival();popDialog.dismiss();break;
				case R.id.btn_android_code:showWebView("http://shop.example/shops/3531710/CompanyQRcode.aspx");popDialog.dismiss();break;
				case R.id.btn_weixin:showWebView("http://shop.example/shops/3531710/WeiXin.aspx"); popDialog.dismiss();break;
				case R.id.btn_tencent:showWebView(companyInfo.getTencentWeibo());popDialog.dismiss();break;
				case R.id.btn_sina:showWebView(companyInfo.getSinaWeibo());popDialog.dismiss();break;
				case R.id.btn_code:showWebView("http://shop.example/shops/3531710/CompanyQRcode.aspx");  popDialog.dismiss();break;
				case R.id.btn_qrcode: Intent i = new Intent(MainActivity.this,CaptureActivity.class);
											startActivity(i); popDialog.dismiss();break;
				// The upgrade buttons use the popup held by mUpdateManager, which is created only
				// when UPDATE_CHECK_SUCCESS finds a newer version.
				case R.id.btn_upgrade_cancel:mUpdateManager.mPopupDialog.dismiss();break;
				case R.id.btn_upgrade_ok:mUpdateManager.mPopupDialog.dismiss();mUpdateManager.UpdateApk();break;
				// Each menu button dismisses popMenu, which showPopupMainMenu creates.
				case R.id.btn_menu_home:showWebView("http://shop.example/shops/3531710/");popMenu.dismiss();break;
				case R.id.btn_menu_back:webView.goBack() ;popMenu.dismiss();break;
				case R.id.btn_menu_forward:webView.goForward();popMenu.dismiss();break;
				case R.id.btn_menu_refresh:webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
										   webView.reload();popMenu.dismiss();break;
				case R.id.btn_menu_promotion:showWebView("http://shop.example/shops/3531710/RecommendedProduct.aspx");popMenu.dismiss();break;
				case R.id.btn_menu_exit:popMenu.dismiss();exitByMenu();break;
				default:break;
				}
			}
		}
	/**
	 * Starts a praise request for the object the page named; unlike favorite and comment, it sends
	 * no user or IMEI. Results arrive through this activity's NetApiThreadListener methods.
	 */
	private void addPraise() {
		AddPraiseThread addPraiseT = new AddPraiseThread();
		addPraiseT.settListener(this);
		addPraiseT.setObjectId(objectId);
		addPraiseT.setObjectType(objectType);
		addPraiseT.start();
	}
	private void addFavorite() {
		AddFavoriteThread addFavoriteT = new AddFavoriteThread();
		addFavoriteT.settListener(this);
		addFavoriteT.setObjectId(objectId);
		addFavoriteT.setObjectType(objectType);
		addFavoriteT.setmLoginUser(mLoginUser);
		addFavoriteT.setMpIMEI(MachineInfo.getImei(context));
		addFavoriteT.start();
	}
	
	/**
	 * Null or empty text shows a message and sends nothing; whitespace-only text is sent as it is.
	 * The request carries the object, the user, the IMEI and the local IP, and it replies through
	 * the listener callbacks.
	 */
	private void commentSubmit(String commentStr) {
		if(commentStr == null || "".equals(commentStr)){
			CommonUtil.showInfoDialog(context,getString(R.string.null_comment_msg));
		}else{
			PublishCommentThread publishCommentT = new PublishCommentThread();
			publishCommentT.settListener(this);
			publishCommentT.setCommentContent(commentStr);
			publishCommentT.setObjectId(objectId);
			publishCommentT.setObjectType(objectType);
			publishCommentT.setmLoginUser(mLoginUser);
			publishCommentT.setMpIMEI(MachineInfo.getImei(context));
			publishCommentT.setPublisherIpAddress(MachineInfo.getLocalIpAddress(this));
			publishCommentT.start();
		}
	}
	/**
	 * Stores the dialog in popDialogSns so the OK and cancel cases and dealSnsResult can reach it;
	 * touching outside does not close it.
	 */
	private void showPopupDialogComment() {
		PopupDialogComment popupDialog=new PopupDialogComment(this, R.style.dialog);
		popDialogSns =popupDialog;
		popupDialog.setCanceledOnTouchOutside(false);
		Window window = popupDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		popupDialog.show();
	}
	 
	 private void uc() {
		Intent intent = new Intent(this,UCActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	  	  
	/**
	 * Builds the route page request from company info. The address starts as a fixed fallback and
	 * is replaced by the company address when that is non-empty, while longitude and latitude stay
	 * empty when missing. All three are URL-encoded as UTF-8 before they replace the placeholders,
	 * and the company name placeholder always becomes empty.
	 */
	private void arrival() {
		String destAdd = "";
		String destX = "";
		String destY = "";
		try {
			destAdd=URLEncoder.encode("示例市示例区示例路1号示例大厦1楼","utf-8");
			if (companyInfo.getCompanyAdd() != null && !"".equals(companyInfo.getCompanyAdd())) {
				destAdd = URLEncoder.encode(companyInfo.getCompanyAdd(), "utf-8");
			}
			if (companyInfo.getCompanyLocationLongitude() != null && !"".equals(companyInfo.getCompanyLocationLongitude())) {
				destX =URLEncoder.encode(companyInfo.getCompanyLocationLongitude(), "utf-8");
			}
			if (companyInfo.getCompanyLocationLatitude() != null && !"".equals(companyInfo.getCompanyLocationLatitude())) {
				destY =URLEncoder.encode(companyInfo.getCompanyLocationLatitude(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		String arrivalUrl ="http://agent.example/baiduMapArrival.do?address=COMPANY_ADDRESS&longitude=LOCATION_LONGITUDE&latitude=LOCATION_LATITUDE&companyNm=COMPANY_NAME".replace("COMPANY_ADDRESS", destAdd)
									.replace("LOCATION_LONGITUDE", destX)
									.replace("LOCATION_LATITUDE", destY)
									.replace("COMPANY_NAME", "");
		showWebView(arrivalUrl);	
	}
	/**
	 * Each range builds its own request and stores the words in its own searchKey field for
	 * setSearchType to restore. Range 1 encodes with Uri.encode, where a space becomes %20. Ranges
	 * 2 and 5 use URLEncoder, where a space becomes +. Ranges 3 and 4 append the words unencoded
	 * after a # fragment.
	 */
	private void search() {
		String searchWords = edt_search.getText().toString();
		switch (searchType) {
		case 1:
			showWebView("http://m.baidu.com/s?word="+Uri.encode(searchWords));
			searchKeyP =searchWords;
			break;
		case 2:
			String searchWordsEncode = "";
			try {
				searchWordsEncode = URLEncoder.encode(searchWords, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			String searchSiteUrl;
			// Example: red shoes becomes red+shoes and the page path ends in
			// Search/red+shoes,1.aspx. Empty words open the product list instead; this check does
			// not trim.
			if (searchWords != null && !"".equals(searchWords)) {
				searchSiteUrl =new StringBuffer("http://shop.example/shops/3531710/").append("Search").append("/")
					.append("KEY_WORDS").append(",").append("1").append(".aspx").toString().replace("KEY_WORDS", searchWordsEncode);
			} else {
				searchSiteUrl =new StringBuffer("http://shop.example/shops/3531710/").append("ProductList").append("/")
				.append("-1,1").append(".aspx").toString();
			}
			showWebView(searchSiteUrl);
			searchKeyS=searchWords;
			break;
		case 3:
			// Here blank text, even all spaces, counts as empty and opens the start page.
			if (searchWords != null && !"".equals(searchWords.trim())) {
				showWebView("http://m.apk.hiapk.com/#search:" + searchWords);
			} else {
				showWebView("http://m.apk.hiapk.com/");
			}
			searchKeyA=searchWords;
			break;
		case 4:
			showWebView("http://m.baidu.com/news?#search/" + searchWords);
			searchKeyN=searchWords;
			break;
		case 5:
			String searchWordsEncode1 = "";
			String searchSiteUrl1 = "";
			try {
				searchWordsEncode1= URLEncoder.encode(searchWords, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			searchSiteUrl1 = "http://agent.example/baiduMapSearch.do?searchKey=KEY_WORDS".replace("KEY_WORDS", searchWordsEncode1);
			showWebView(searchSiteUrl1);
			searchKeyM=searchWords;
			break;
		default:
			break;
		}

	}
	 
	 /**
	  * Places the popup above btn_sns, centred on the button and kept 5 px from the right screen
	  * edge, with its arrow pointing at the button. Example with popWidth 200, screen width 480,
	  * and the button at x 400 with width 60: posX = 400 - 100 + 30 = 330. Since 330 + 200 > 475,
	  * posX becomes 275, and the arrow sits at 400 + 30 - 275 = 155, under the cap of 200 - 18 =
	  * 182.
	  */
	 private void showPopupDialogSns() {
		 	PopupDialogSns popupDialog = new PopupDialogSns(this, R.style.dialog);
			popDialog = popupDialog; 
			popupDialog.setCanceledOnTouchOutside(true);
			Window window = popupDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			int[] location = new int[2];
			// getLocationInWindow fills in the x and then the y of the button's top-left corner.
			// Subtracting the popup height, its bottom padding and half the button height from y
			// gives the popup's top.
			btn_sns.getLocationInWindow(location);
			lp.y = location[1]-dip2px(this,getString(R.dimen.popmenu_sns_height))
					-dip2px(this,getString(R.dimen.popmenu_btn_contact_padding_bottom))
					-btn_sns.getHeight()/2; 
			Display display = getWindowManager().getDefaultDisplay(); 
			int displayWidth = display.getWidth();
			int popWidth=dip2px(this,getString(R.dimen.popmenu_btn_contact_width));
			int posX=location[0] - popWidth/2+btn_sns.getWidth()/2;
			if((posX+popWidth)>(displayWidth-5)) {
				posX=displayWidth-popWidth-5;
		    }
			lp.x = posX;
			// dimAmount 0 keeps the screen behind the popup undimmed.
			lp.dimAmount = 0.0f;
			int arrowPosX=location[0]+btn_sns.getWidth()/2-posX;
			if(arrowPosX>(popWidth-18)) {
				arrowPosX=popWidth-18;
			}
			popupDialog.setArrowPosX(arrowPosX);
			popupDialog.show();
	}
	 
	/**
	 * Uses the same placement as showPopupDialogSns, anchored on btn_contact_tel and using the
	 * contact popup height.
	 */
	private void showPopupDialogContactTel() {
	PopupDialogTel popupDialog = new PopupDialogTel(this, R.style.dialog);
	popDialog = popupDialog; 
	popupDialog.setCanceledOnTouchOutside(true);
	Window window = popupDialog.getWindow();
	WindowManager.LayoutParams lp = window.getAttributes();
	window.setGravity(Gravity.TOP | Gravity.LEFT);
	int[] location = new int[2];
	btn_contact_tel.getLocationInWindow(location);
	lp.y = location[1]-dip2px(this,getString(R.dimen.popmenu_contact_height))
			-dip2px(this,getString(R.dimen.popmenu_btn_contact_padding_bottom))
			-btn_contact_tel.getHeight()/2; 
	Display display = getWindowManager().getDefaultDisplay(); 
	int displayWidth = display.getWidth();
	int popWidth=dip2px(this,getString(R.dimen.popmenu_btn_contact_width));
	int posX=location[0] - popWidth/2+btn_contact_tel.getWidth()/2;
	if((posX+popWidth)>(displayWidth-5)) {
		posX=displayWidth-popWidth-5;
    }
	lp.x = posX;
	lp.dimAmount = 0.0f;
	int arrowPosX=location[0]+btn_contact_tel.getWidth()/2-posX;
	if(arrowPosX>(popWidth-18)) {
		arrowPosX=popWidth-18;
	}
	popupDialog.setArrowPosX(arrowPosX);
	popupDialog.show();
}
	/**
	 * Opens the weather screen only when online, passing share texts built like the share
	 * button's; onResume hides the progress bar shown here.
	 */
	private void showWeather() {
		if(NetUtil.isNetworkConnected(this)){
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			Intent intent =  new Intent(MainActivity.this, ScrollTabMainActivity.class);
			String subject = getString(R.string.share_subject_weather).replace("APP_NAME",
						getString(R.string.app_name));
			intent.putExtra("subject",subject);
			intent.putExtra("body",subject+"\n"+companyInfo.getCompanyAdv() + "\n" + Constants.APK_DOWNLOAD_URL);
			intent.putExtra("bodyWx",subject+"\n"+companyInfo.getCompanyAdv() + "\nhttp://market.example/Apps/3531710.aspx");
			startActivity(intent);
		}else{
			Toast.makeText(this,R.string.dialog_net_error_msg, Toast.LENGTH_SHORT).show();
		}
	} 

	/**
	 * Places the range popup above btn_chanel. Unlike the other two popups, its x has no
	 * right-edge limit, and its arrow sits at a fixed offset of half the popup width minus 3 dp
	 * instead of following the button.
	 */
	private void showPopupDialogSearch() {
		PopupDialog popupDialog = new PopupDialog(this, R.style.dialog);
		popupDialog.setCanceledOnTouchOutside(true);
		Window window = popupDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		int[] location = new int[2];
		btn_chanel.getLocationInWindow(location);
		lp.y = location[1]-dip2px(this,getString(R.dimen.popmenu_search_height))-dip2px(this,getString(R.dimen.paddingBottom))
				-btn_chanel.getHeight()/2;
		lp.x = location[0]-dip2px(this,getString(R.dimen.popmenu_btn_layout_width))/2-dip2px(this,"6dp")/2+btn_chanel.getWidth()/2;
		lp.dimAmount = 0.0f;
		int arrowPosX=dip2px(this,getString(R.dimen.popmenu_btn_layout_width))/2-dip2px(this,"6dp")/2;
		popupDialog.setArrowPosX(arrowPosX );
		popupDialog.show();
	}
	
	/**
	 * Takes text such as "6dp". The number before the first d is scaled by screen density and
	 * rounded by adding 0.5 before the int cast, so with density 2.0, 6 becomes 12.5 and then 12.
	 * Text without a d makes substring throw, and a non-numeric prefix makes parseFloat throw.
	 */
	private static int dip2px(Context context, String dipValueStr){
		float dipValue=Float.parseFloat(dipValueStr.substring(0, dipValueStr.indexOf("d")));
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Runs on the update thread. It reads the version code, name, APK path and upgrade notes, then
	 * the pfCtl object of service flags. pfCtlInfo is assigned before the flags are read, so a
	 * failure partway leaves a partly filled object there. Any exception, including a non-numeric
	 * verCode or a missing key, sets newVerCode to -1, clears the name and returns false.
	 */
	private boolean getServerVerCode() {
		try { 
			String verjson = NetworkTool.getContent("http://agent.example/CurrentVersionByAppCode.do?appCode=1&memberPKID=3531710");
			JSONObject obj = new JSONObject(verjson);
			newVerCode = Integer.parseInt(obj.getString("verCode"));
			newVerName = obj.getString("verName");
			apkFileUrl = obj.getString("apkFilePath");
			upgradeContent = obj.getString("upgradeRemark");
			
			PfCtlInfo appEntity = new PfCtlInfo();
			//save appEntity to global
			pfCtlInfo = appEntity;
			JSONObject objPf = obj.getJSONObject("pfCtl");
			appEntity.setBasicFunc(objPf.getInt("basicFunc"));
			appEntity.setFreeFunc(objPf.getInt("freeFunc"));
			appEntity.setPayFunc(objPf.getInt("payFunc"));
			appEntity.setUcFunc(objPf.getInt("ucFunc"));
			appEntity.setVoipFunc(objPf.getInt("voipFunc"));
			appEntity.setAttenceFunc(objPf.getInt("attenceFunc"));
			appEntity.setExpired(objPf.getBoolean("expired"));

			return true;
		} catch (Exception e) {
			newVerCode = -1;
			newVerName = "";
			return false;
		}
	}

	/**
	 * Loads company info off the UI thread, from operations.getCompanyInfo when online and from
	 * queryByMemberPkId otherwise. It always posts COMPANY_INFO_LOAD_SUCCESS, even when the result
	 * is null, and the handler checks for null.
	 */
	public class LoadCompanyInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			handler.sendEmptyMessage(COMPANY_INFO_LOAD_START);
			if (NetUtil.isNetworkConnected(context)) {
				companyInfo = operations.getCompanyInfo(Constants.MEMBER_PK_ID, context);
			} else {
				companyInfo = operations.queryByMemberPkId(Constants.MEMBER_PK_ID);
			}
			handler.sendEmptyMessage(COMPANY_INFO_LOAD_SUCCESS);
		}
	}
	
	/**
	 * When offline it posts only UPDATE_CHECK_START, so neither the version check nor the
	 * service-control check runs for this activity instance.
	 */
	public class UpdateThread extends Thread {
		@Override
		public void run() {
			super.run();

			handler.sendEmptyMessage(UPDATE_CHECK_START);
			if (NetUtil.isNetworkConnected(context)) {
				if (getServerVerCode()) {
					handler.sendEmptyMessage(UPDATE_CHECK_SUCCESS);
				} else {
					handler.sendEmptyMessage(UPDATE_CHECK_FAIL);
				}
			}
		}
	}
	
	/**
	 * Runs one second after the call and smoothly scrolls the toolbar strip 500 px back, but only
	 * if it has been moved.
	 */
	private void scrollToLeft() {
		horizontalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (horizontalScrollView.getScrollX() > 0) {
				horizontalScrollView.smoothScrollBy(-500, 0);
				}
			}
		}, 1000);
	}

	/**
	 * On the next pass of the view's message queue, jumps the toolbar strip 500 px to the right,
	 * but only from its start position.
	 */
	private void scrollToRight() {
		horizontalScrollView.post(new Runnable() {
			@Override
			public void run() {
				if (horizontalScrollView.getScrollX() == 0) {
					horizontalScrollView.scrollBy(500, 0);
				}
			}
		});
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; this
	 * is where worker-thread results touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On the first load the toolbar strip moves right while loading; a later success or
			// null result moves it back left.
			case COMPANY_INFO_LOAD_START:
				progressBar.setVisibility(View.VISIBLE);
				if (isFirst) {
					scrollToRight();
				}
				break;
			case COMPANY_INFO_LOAD_SUCCESS:
				// A null result from either source hides the progress bar and offers a reload.
				// isFirst stays true, so input stays blocked.
				if (companyInfo == null) {
					progressBar.setVisibility(View.GONE);
					scrollToLeft();
					DialogUtil.alertReload(context);
				} else {
					if (isFirst) {
						scrollToLeft();
						// btn_tel400 is enabled only for a non-empty number with no spaces. This
						// runs once, on the first non-null load.
						btn_tel400.setEnabled(companyInfo.getTel400() != null 
												&& !"".equals(companyInfo.getTel400()) 
												&& !companyInfo.getTel400().contains(" "));
						isFirst = false;
					}
					showWebView("http://shop.example/shops/3531710/");
				}
				break;
			case UPDATE_CHECK_SUCCESS:
				// The app closes after 3 seconds when basic functions are not 1 or the service has
				// expired; the version comparison below still runs meanwhile.
				if(pfCtlInfo.getBasicFunc()!=1 || pfCtlInfo.isExpired()  ){ // 服务到期，退出
					exitWait3Second();
		        }
				// Config.getVerCode gives the installed version code. Only a strictly higher
				// server code, for example 12 against 11, builds the UpdateManager and starts its
				// check. The APK is saved under a fixed file name in appdata on external storage.
				int verCode = Config.getVerCode(context);
				// if have new version,then update
				if (newVerCode > verCode) {
					mUpdateManager = new UpdateManager(context);// 检查软件更新
					mUpdateManager.setVersion(newVerName);
					mUpdateManager.setApkUrl(apkFileUrl);
					mUpdateManager.setUpgradeContents(upgradeContent);
					mUpdateManager.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/appdata/");
					mUpdateManager.setSaveFileName("com.example.android.3531710.apk");
					mUpdateManager.checkUpdateInfo();
				}
				break;
			case BTN_SNS_STATUS_GET: dealSnsBtnStatus(menuRange);break;
			// These SNS messages come from the listener callbacks; success and failure both go
			// through dealSnsResult, which treats 0 as success.
			case SNS_SUBMIT_START:if (progressBar.getVisibility() !=View.VISIBLE) progressBar.setVisibility(View.VISIBLE);break;
			case SNS_SUBMIT_SUCCESS:dealSnsResult(resultSns,threadKey);progressBar.setVisibility(View.GONE);break;
			case SNS_SUBMIT_FAIL:dealSnsResult(resultSns,threadKey);progressBar.setVisibility(View.GONE);break;
			default:
				break;
			}
		}
	};

	// 检测3秒，后自动关闭 
		private void exitWait3Second() {
			// Shows the exit notice, then finishes the activity and ends the process 3000 ms later
			// from a Timer thread.
			Toast.makeText(this, getString(R.string.exit_msg2)
					+ getString(R.string.app_name), Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					finish();
					System.exit(0); // 退出APP
				}
			}, 3000);
		}
	/**
	 * Static, so the double-press window belongs to the process rather than to one activity
	 * instance.
	 */
	private static Boolean isExit = false;

	/**
	 * Back with no page history: the first press shows a notice and opens a 3000 ms window, and a
	 * second press inside it finishes and ends the process. When the window ends, the Timer clears
	 * the flag, so the next press starts over.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getString(R.string.exit_msg1)
					+ getString(R.string.app_name), Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 3000);
		} else {
			finish();
			System.exit(0); // 退出APP
		}
	}
	
	/**
	 * Menu exit ends the app after the same 3000 ms delay, with no second press needed.
	 */
	private void exitByMenu() {
		Toast.makeText(this, getString(R.string.exit_msg3) + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
		Timer tExit = new Timer();
		tExit.schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
				System.exit(0); // 退出APP
			}
		}, 3000);
	}
	

	/**
	 * Back first walks the WebView's history, and only at its start does it fall through to the
	 * double-press exit. It returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				exitBy2Click(); 
			}
		} 
		return false;
	}

	/**
	 * Adds one placeholder item so the options menu has something to open; onMenuOpened then
	 * replaces it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns false so the system menu does not show; the custom popup opens instead. The popup is
	 * built once and then reused, with back and forward enabled from the WebView's history.
	 * Ignored while isFirst is true.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (!isFirst) {
			// cancel default menu
			if (popMenu == null) {
				showPopupMainMenu();
			} else {
				popMenu.show();
				popMenu.getBtn_menu_back().setEnabled(webView.canGoBack());
				popMenu.getBtn_menu_forward().setEnabled(webView.canGoForward());
			}
		}
		return false;
	}

	private void showPopupMainMenu() {
		popMenu = new PopupMainMenu(this, R.style.dialog);
		popMenu.setCanceledOnTouchOutside(true);
		popMenu.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		popMenu.show();
		popMenu.getBtn_menu_back().setEnabled(webView.canGoBack());
		popMenu.getBtn_menu_forward().setEnabled(webView.canGoForward());
	}

	/**
	 * Sends the subject and body as plain text through a chooser; the uri argument becomes the
	 * intent's data.
	 */
	final void shareFromUri(String uri, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(uri));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent,getString(R.string.share_title)));
	}
 
	/**
	 * Downloads are not fetched here; the URL is handed to whatever app handles ACTION_VIEW for
	 * it.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
 
	/**
	 * Sets the range, relabels the range button and fills the search box with that range's last
	 * words. When nothing has been searched yet, ranges 1 and 3 fall back to the app name and the
	 * others to empty. It then runs search() at once, so choosing a range also loads its page. A
	 * value outside 1 to 5 changes only the stored range, and search() then does nothing.
	 */
	public void setSearchType(int searchType) {
		this.searchType=searchType;
		switch (searchType) {
		case 1:
			btn_chanel.setText(getString(R.string.range_page));
			if(this.searchKeyP==null){
				edt_search.setText(getString(R.string.app_name));
				}else{
					edt_search.setText(this.searchKeyP);
				}
			break;
		case 2:
			btn_chanel.setText(getString(R.string.range_site));
			if(this.searchKeyS==null){
				edt_search.setText("");
				}else{
					edt_search.setText(this.searchKeyS);
				}
			break;
		case 3:
			btn_chanel.setText(getString(R.string.range_app));
			if(this.searchKeyA==null){
				edt_search.setText(getString(R.string.app_name));
				}else{
					edt_search.setText(this.searchKeyA);
				}
			break;
		case 4:
			btn_chanel.setText(getString(R.string.range_news));
			if(this.searchKeyN==null){
				edt_search.setText("");
				}else{
					edt_search.setText(this.searchKeyN);
				}
			break;
		case 5:
			btn_chanel.setText(getString(R.string.range_map));
			if(this.searchKeyM==null){
				edt_search.setText("");
				}else{
					edt_search.setText(this.searchKeyM);
				}
			break;

		default:
			break;
		}

		search();

	}

	/**
	 * Null until LoadCompanyInfoThread finishes, and still null afterwards if neither source had
	 * data.
	 */
	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}

	public String getSearchKeyP() {
		return searchKeyP;
	}

	public void setSearchKeyP(String searchKeyP) {
		this.searchKeyP = searchKeyP;
	}

	public String getSearchKeyS() {
		return searchKeyS;
	}

	public void setSearchKeyS(String searchKeyS) {
		this.searchKeyS = searchKeyS;
	}

	public String getSearchKeyA() {
		return searchKeyA;
	}

	public void setSearchKeyA(String searchKeyA) {
		this.searchKeyA = searchKeyA;
	}

	public String getSearchKeyN() {
		return searchKeyN;
	}

	public void setSearchKeyN(String searchKeyN) {
		this.searchKeyN = searchKeyN;
	}

	public String getSearchKeyM() {
		return searchKeyM;
	}

	public void setSearchKeyM(String searchKeyM) {
		this.searchKeyM = searchKeyM;
	}

	/**
	 * The listener callbacks turn request events into handler messages, so the UI work happens on
	 * the main thread.
	 */
	@Override
	public void onNetApiStart() {
		handler.sendEmptyMessage(SNS_SUBMIT_START);
	}

	@Override
	public void onNetApiSuccess(String tKey, Object obj) {
		// Success is recorded as result 0, the value dealSnsResult treats as success; the returned
		// object is not used.
		resultSns=0;
		threadKey=tKey;
		handler.sendEmptyMessage(SNS_SUBMIT_SUCCESS);
	}

	@Override
	public void onNetApiFail(String tKey, int returnCode) {
		// Keeps the thread's return code so dealSnsResult can pick the error message.
		resultSns=returnCode;
		threadKey=tKey;
		handler.sendEmptyMessage(SNS_SUBMIT_FAIL);
	}

}
