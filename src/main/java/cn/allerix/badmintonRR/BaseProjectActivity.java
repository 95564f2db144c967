/*
 * Hosts the native game inside a GLES2 surface and bridges it to Java: native code calls public
 * methods here, which post message codes to MyHandler on the main looper so that the name editor,
 * toasts and billing requests run on the UI thread. onCreate records today's date into static
 * fields that native getters read back, hands the device id to native code, creates a log
 * directory, starts the billing SDK, then makes two blocking HTTP form posts, the second of which
 * can open an update dialog. Choosing upgrade starts DownFileThread, which streams a file to
 * storage and reports progress through a second handler. That handler drives the progress dialog
 * and finally opens the file with a package-install intent.
 */
package cn.allerix.badmintonRR;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.Toast;

import com.meltavex.games.sms.JavaGameCallBack;
import com.meltavex.games.sms.RenRenJavaGame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import pa.chidori.graphics.GLES2Activity;
import pa.chidori.io.Gesture;
import pa.chidori.io.KeyInput;

/**
 * Implements JavaGameCallBack so the billing SDK reports each payment or trial outcome through
 * getMessageCallBack.
 */
public class BaseProjectActivity extends GLES2Activity implements JavaGameCallBack {
  private static final String APPID = "YOUR_APP_ID";
  private static final String APPKEY = "YOUR_APP_KEY";

  /**
   * Billing codes indexed by the native GetCurrentChoose() result in MMOrder; index 0 selects
   * "002" and index 7 selects "009", and any index outside 0..7 throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final String[] LEASE_PAYCODE = { "002", "003", "004", "005",
      "006", "007", "008", "009" };

  static {
      // Loaded in a static block so the native methods declared below resolve before any instance
      // exists; openal is loaded before base.
      System.loadLibrary("openal");
      System.loadLibrary("base");
  }

  /**
   * Only the first constructed instance is stored, so getInstance keeps returning that one even if
   * later instances are created.
   */
  public BaseProjectActivity() { if (_instance == null) { _instance = this; } }
  static BaseProjectActivity _instance = null;
  public static BaseProjectActivity getInstance() { return _instance; }
  
  private ProgressDialog mProgressDialog;
  private URLConnection conn;
  private int fileSize;
  private int downLoadFileSize;
  private String filename;
  private String downLoadPath;
  
  /**
   * Set true when a download starts and cleared by the progress dialog's cancel listener;
   * down_file checks it after every chunk to stop, and again to decide whether to report
   * completion.
   */
  public boolean isDownFile;//控制下载变量  
  private ProgressDialog progressDialog;
  
  /**
   * Message code posted once from onCreate; it has the value 0, the same code ShowAD posts.
   */
  static int Showad=0; 
  
  private String PlayName="";
  
  private Context context;
  
  private HttpClient httpClient;
  private String result;
  private String[] resultStrings;
  
  private String androidid;

  /**
   * Builds one dialog lazily and then reuses it; it binds to context, which is only assigned late
   * in onCreate, so calls must come after that point.
   */
  public void showProgressDialog() {
      if (mProgressDialog == null) {
      	mProgressDialog = new ProgressDialog(context);
      	mProgressDialog.setMessage("正在注册信息,请稍候.....");
      }
      if (!mProgressDialog.isShowing()) {
      	mProgressDialog.show();
      }
  }
  
  public void dismissProgressDialog() {
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
      	mProgressDialog.dismiss();
      }
  }
     
  /**
   * Set to 1 by onBackPressed and not reset anywhere here; native code reads it through
   * initPressBack or getPressBack, which return the same value.
   */
  static int isPressBack=0;
  
  MyHandler mHandler;
  
  /**
   * Filled once per onCreate from the device calendar; MonthOfYear is zero-based (January is 0)
   * and WeekOfDay counts Sunday as 1, as Calendar defines them. isClickCancel becomes 1 once the
   * name editor is shown.
   */
  public static int DayOfMonth,MonthOfYear,Year,WeekOfDay,TotalDay,isClickCancel;
  
  @Override
  protected void onCreate(Bundle icicle) {
	  
	  isClickCancel=0;
	  
	  Calendar ca = Calendar.getInstance();

	  Year=ca.get(Calendar.YEAR);//获取年份  
	  MonthOfYear=ca.get(Calendar.MONTH);//获取月份  
	  DayOfMonth=ca.get(Calendar.DATE);//获取日 
	  WeekOfDay=ca.get(Calendar.DAY_OF_WEEK);//星期  
	  TotalDay=ca.get(Calendar.DAY_OF_YEAR);//这年的第几天
	  
      // The device's ANDROID_ID string is handed straight to native code before the rest of
      // startup.
      androidid = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
      
      ReturnID(androidid);
    
      String path="";
      
      // With external storage mounted the log directory goes under /sdcard and ppname is recorded;
      // otherwise a root-level path is used with ppname, which only the mounted branch assigns.
      if(Environment.getExternalStorageState().equals(
    		  Environment.MEDIA_MOUNTED)){
    	  //获取父包名
    	  String pname = BaseProjectActivity.class.getPackage().getName();
    	  ppname = pname;
  		  path="/sdcard/Examplesoft/"+pname+"/log";
  		  File destDir=new File(path);
  		  if(!destDir.exists()){
  			destDir.mkdirs();
  		  }
      }
      else{
    	  path="/Examplesoft/"+ppname+"/log";
    	  File destDir=new File(path);
    	  if(!destDir.exists()){
    		  destDir.mkdirs();
    		}
      }
    	  
      // The layout must be set before findViewById can return the surface and the name field.
      setContentView(R.layout.main); 
      
      view3d = (SurfaceView)findViewById(R.id.SurfaceView01);
      
      // Posts the startup code on the main looper, so it is handled after onCreate returns.
      mHandler=new MyHandler(Looper.getMainLooper());
      Message m = mHandler.obtainMessage(Showad);
      mHandler.sendMessage(m);
      
      editName=(EditText)findViewById(R.id.editName);
      
      // act and ctx are what MyHandler passes to KeyboardUtil when showing or hiding the keyboard.
      ctx = this;
  	  act = this;
  	  
  	  try {
  		// Loads the helper class by name to make sure it is present; a missing class is only
  		// logged and startup continues.
  		getClassLoader().loadClass("pa.io.APKFileHelper");
  	  } catch (ClassNotFoundException e) {
  		e.printStackTrace();
  	  }
  	  System.out.println("1111111");
  	  // The billing SDK is started with this activity as both context and callback, then level 001
  	  // is set as the trial level whose cancel or failure ends the game in getMessageCallBack.
  	  super.onCreate(icicle);
  	  RenRenJavaGame.startApp(this, 5, this);
      RenRenJavaGame.setTryGameTime("001");//设置关卡ID 为001
      
      // context must be set here, before the update check, because the update dialog and toasts
      // use it. Both network calls then block until they finish or hit their 5 s timeouts.
      context=this;
      downLoadPath=setMkdir(this);
      connectionService();
      isFirstInOneDay();
  }
  
  /**
   * Every touch goes to Gesture first and then on to normal dispatch, whatever Gesture does with
   * it.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    Gesture.onTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  /**
   * When KeyInput returns true the key counts as consumed; otherwise it reaches normal dispatch,
   * which also routes Back to onBackPressed.
   */
  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    return (false == KeyInput.onKeyEvent(event)) ? 
      super.dispatchKeyEvent(event) : true;
  }
  
  @Override
  protected void onResume() {
      super.onResume();
      // Paired with changeToBackground in onStop so the SDK knows when the game is visible.
      RenRenJavaGame.changeToForeground();
  }

  @Override
  protected void onPause(){
      super.onPause();
  }

  @Override
  protected void onStop() {
      super.onStop();
      RenRenJavaGame.changeToBackground();
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      RenRenJavaGame.exitApp();
      // After notifying the SDK, the whole process is killed, which also ends native code and any
      // running download thread.
      android.os.Process.killProcess(android.os.Process.myPid());
  }
  
  @Override
  public void onBackPressed() {
	
	  // Set before the dialog appears, so it stays 1 even if the player chooses No.
	  isPressBack=1;
	  
	  new AlertDialog.Builder(this)   
	  .setTitle("青木游戏温馨提醒您")   
	  .setMessage("是否退出游戏？")   
	  .setPositiveButton("是",new DialogInterface.OnClickListener() {   
	      // Yes finishes the activity and tells the SDK to close; onDestroy then calls exitApp
	      // again and kills the process.
	      public void onClick(DialogInterface dialog, int which) {
	    	  finish();
	    	  RenRenJavaGame.exitApp();//通知计费关闭
	      }
	   }) .setNegativeButton("否",new DialogInterface.OnClickListener() {   
	      public void onClick(DialogInterface dialog, int which) {
	      }
	   }).show(); 
  }
  
  public native void ReturnID(String ID);
  
  @Override
  public void getMessageCallBack(int type, String levelNo) {
      /** 1001： 支付成功 	*/
      /** 1002： 支付失败       */
      /** 1003： 支付取消   */
      /** 1004： 关卡关闭     */
      /** 1005： 支付信息获取失败      */
      /** 1006： 支付无网络  */
      /** 2001： 试玩窗口弹出    */
      /** 2002： 试玩取消 */
      /** 9001： 游戏关卡或计费点开通*/
      /** 9002： 游戏关卡或计费点未开通*/
      /** 9003： 游戏关卡或计费点未获取到数据*/
      
      switch(type)
      {
      	// Only a successful payment rewards the player, by calling native AddGold; other codes are
      	// logged, and a few end the activity when they concern level 001.
      	case 1001: 
      		Log.d("com.sdk.demo", "支付成功");
      		AddGold();
      		//计费成功，通知游戏加金币
      	break;
      	case 1002: 
      		Log.d("com.sdk.demo", "支付失败");
      	break;
      	case 1003: 
      		Log.d("com.sdk.demo", "支付取消");
      		// levelNo must not be null here, since equals is called on it.
      		if(levelNo.equals("001"))
      		{//如果游戏关卡ID为001计费取消，则表示游戏需要终止
      			finish();
      		}
      	break;
      	case 1004: 
      		Log.d("com.sdk.demo", "关卡关闭");
      	break;
      	case 1005: 
      		Log.d("com.sdk.demo", "支付信息获取失败");
      		if(levelNo.equals("001"))
      		{//如果游戏关卡ID为001计费信息获取失败，则表示游戏需要终止
      			finish();
      		}
      	break;
      	case 1006: 
      		Log.d("com.sdk.demo", "支付无网络提示");
      	break;
      	case 2001: 
      		Log.d("com.sdk.demo", "试玩游戏窗口弹出返回码");
      	break;
      	case 2002: 
      		Log.d("com.sdk.demo", "试玩取消");
      		//如果游戏关卡ID为001的试玩游戏窗口弹出取消，则表示游戏需要终止
      		if(levelNo.equals("001"))
      		{
      			finish();
      		}
      		break;
      	case 9001: 
      		Log.d("com.sdk.demo", "游戏关卡或计费点开通");
      		break;
      	case 9002: 
      		Log.d("com.sdk.demo", "游戏关卡或计费点未开通");
      		break;
      	case 9003: 
      		Log.d("com.sdk.demo", "游戏关卡或计费点未获取到数据");
      		break;
      }
  }
  
  public native void AddGold();
  
  /**
   * Returns the same flag as getPressBack; neither resets it.
   */
  public static int initPressBack(){
	  return isPressBack;
  }
  
  public static int getPressBack(){
	  return isPressBack;
  }
  
  public static int getYear(){
	  return Year;
  }
  
  public static int getMonth(){
	  return MonthOfYear;
  }
  
  public static int getDay(){
	  return DayOfMonth;
  }
  
  public static int getWeek(){
	  return WeekOfDay;
  }
  
  public static int getTotalDay(){
	  return TotalDay;
  }
  
  public static int getIisClickCancel(){
	  return isClickCancel;
  }
  
  /**
   * Each poster builds a fresh MyHandler on the main looper and sends one code, so calls made from
   * native threads are carried over to the UI thread.
   */
  public void ShowAD(){

  	  mHandler=new MyHandler(Looper.getMainLooper());
      Message m = mHandler.obtainMessage(0);
      mHandler.sendMessage(m);
  }
  
  public void NotShowAD(){

	  mHandler=new MyHandler(Looper.getMainLooper());
	  Message m = mHandler.obtainMessage(1);
	  mHandler.sendMessage(m);
  }
  
  /**
   * Dispatches on msg.what: 2 reads the typed name and hands it to native code, 3 shows the
   * keyboard for editName and sets isClickCancel, 4 hides it, 5 shows a no-network toast, 10
   * starts a billing request.
   */
  public class MyHandler extends Handler {  
	    public MyHandler(Looper looper) {  
	        super(looper);  
	    }
	  
	    @Override  
	    public void handleMessage(Message msg) {
	    	if (msg.what == 2) { 
	    		// setPlayName must run first so that PlayName holds the current text before it is
	    		// sent to native code.
	    		setPlayName();
	 		    getPlayName(PlayName);
	 		    return;

	        }
	    	if (msg.what == 3) {  
	    		isClickCancel=1;
	            new KeyboardUtil(act, ctx, editName).showKeyboard();
	            System.out.println("222222222"+PlayName);
	            return;
	        }
	    	if (msg.what == 4) { 
	    		new KeyboardUtil(act, ctx, editName).hideKeyboard();
	    		return;

	        }
	    	if (msg.what == 5) {   
	    		
	    		Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG).show();
	    		return;
	        }
	    	
	    	//MM计费点
	    	if (msg.what == 10) {  
	    		MMOrder();
	    		return;
	        }
	    }
	      
	};
	
	/**
	 * Changes visibility directly rather than through the handler, so callers must already be on
	 * the UI thread.
	 */
	public void setEditNameVISIBLE(){
		editName.setVisibility(EditText.VISIBLE);
	}
	
	public void setEditNameGONE(){
		editName.setVisibility(EditText.GONE);
	}
	
	/**
	 * Copies the name held by KeyboardUtil into PlayName and returns it.
	 */
	public String setPlayName(){
		PlayName= KeyboardUtil.getName();
		return PlayName;	
	}
	
	public void SendMesToReceiveName(){
		
		mHandler=new MyHandler(Looper.getMainLooper());
	    Message m = mHandler.obtainMessage(2);
	    mHandler.sendMessage(m);
	}

	/**
	 * Assigned in onCreate; MyHandler uses all three when it builds a KeyboardUtil.
	 */
	private EditText editName;
	  private Activity act; 
	  private Context ctx; 
	 
	
	public void ShowEditName(){

		  mHandler=new MyHandler(Looper.getMainLooper());
	      Message m = mHandler.obtainMessage(3);
	      mHandler.sendMessage(m);
	}
	
	public void NotShowEditName(){

		  mHandler=new MyHandler(Looper.getMainLooper());
	      Message m = mHandler.obtainMessage(4);
	      mHandler.sendMessage(m);
	}
	
	public native void getPlayName(String playname);
	
	/**
	 * Its result indexes LEASE_PAYCODE in MMOrder and must be in 0..7.
	 */
	public native int GetCurrentChoose();
	
  	private boolean isServiceRunning=false;
  	private String serviceClassName="cn.allerix.badminton.CheckUpdate";
  	public int paycodeIndex=0;
  	
    /**
     * Posts code 10, so MMOrder runs on the UI thread rather than on the caller's thread.
     */
    public void StartOrder()
    {

  	  mHandler=new MyHandler(Looper.getMainLooper());
      Message m = mHandler.obtainMessage(10);
      mHandler.sendMessage(m);
    }
    public void MMOrder()
    {
    	RenRenJavaGame.chargeMoney(this, LEASE_PAYCODE[GetCurrentChoose()]);//发起计费
    }

    
    public native boolean getYorN();
    public void ShowUNLink()
    {

  	  mHandler=new MyHandler(Looper.getMainLooper());
      Message m = mHandler.obtainMessage(5);
      mHandler.sendMessage(m);
    }
    
    public void StopADView()
    {
  	  mHandler=new MyHandler(Looper.getMainLooper());
      Message m = mHandler.obtainMessage(11);
      mHandler.sendMessage(m);
    }
    
    public void MoreGames()
    {
	  mHandler=new MyHandler(Looper.getMainLooper());
	  Message m = mHandler.obtainMessage(12);
	  mHandler.sendMessage(m);
    }
    
    public void GameShare()
    {
  	  mHandler=new MyHandler(Looper.getMainLooper());
      Message m = mHandler.obtainMessage(13);
      mHandler.sendMessage(m);
    }
    
    public native String getLevelRoundSocre();

	/**
	 * Only logs the event.
	 */
	public void onClickAd() {
		Log.i("AdViewSample", "onClickAd");
	}

	public void onDisplayAd() {
		Log.i("AdViewSample", "onDisplayAd");
	}
    
	/**
	 * Assigned only when onCreate finds external storage mounted.
	 */
	public String ppname="";
	/**
	 * Posts today's date, a device fingerprint and the package name. On a 200 reply the body is
	 * stored in the static isFirstInOneDay string; on any other status or a caught failure it is
	 * left unchanged, null if nothing set it before.
	 */
	private void isFirstInOneDay(){
		String url="http://update.example/android_push/ver_cmp.php";
	  	HttpPost httpRequest=new HttpPost(url);  
	  	
	  	//获取父包名
	  	String pname = BaseProjectActivity.class.getPackage().getName();
	  	packageName=pname;
	  	PackageManager manager=this.getPackageManager();
		try {
			PackageInfo info=manager.getPackageInfo(getPackageName(), 0);
			appVersion=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		SimpleDateFormat   formatter   =new SimpleDateFormat("yyyy-MM-dd");
		Date curDate   =new Date(System.currentTimeMillis());
		String nowTime=formatter.format(curDate);
		Log.e("aaaaaaa", nowTime);
		
		// "35" followed by the last digit of the length of each of 13 Build fields, giving 15
		// digits; for example a BRAND of "generic" (7 characters) adds 7. Only lengths count, so
		// devices whose fields have equal lengths get the same value.
		String UniqueID = "35" + Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
		Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
		Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
		Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
		Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +  
		Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
		Build.USER.length()%10;
		
		//获取父包名
	  	String pname1 = BaseProjectActivity.class.getPackage().getName();
	  	packageName=pname1;
	  	
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		
		params.add(new BasicNameValuePair("time",nowTime));
		params.add(new BasicNameValuePair("imsi_code",UniqueID));
	  	params.add(new BasicNameValuePair("gameName",packageName));
	  	
	  	try {
	        HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");  
	        
	        httpRequest.setEntity(httpEntity);  
	          
	        // A new client per call, with 5000 ms both for connecting and for waiting on data.
	        httpClient = new DefaultHttpClient();
	        //设置读取超时  
	        httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);  
	          
	        //设置连接超时  
	        httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);  
	          
	        HttpResponse httpResponse = httpClient.execute(httpRequest);  
	        
	        if(httpResponse.getStatusLine().getStatusCode()==200)   
	        {   
	        	isFirstInOneDay = EntityUtils.toString(httpResponse.getEntity()); 
				Log.e("aaaaaaaaa",isFirstInOneDay);
	        }  	   
	  	}catch (SocketTimeoutException e) {    
	        // 在预设时间内没有接收到任何数据。  
	        e.printStackTrace();    
	    } catch (ConnectTimeoutException e) {    
	        //在预设时间内没能建立起连接。     
	        e.printStackTrace();   
	    } catch (UnsupportedEncodingException e1) {    
	        e1.printStackTrace();  
	    } catch (ClientProtocolException e1) {    
	        e1.printStackTrace();   
	    } catch (IOException e1) {    
	         e1.printStackTrace();    
	    } finally {  
	          //在所有请求都完成后，关闭HttpClient的连接管理器  
	    	httpClient.getConnectionManager().shutdown(); 
	    } 
	}
	
	public static String isFirstInOneDay;
	
	/**
	 * Posts the package name and versionName. On a 200 reply the body is kept in result, and if
	 * its characters at indices 6 to 9 differ from the fixed code, the update dialog opens and
	 * parses that body further.
	 */
	private void connectionService(){
	  	String url="http://update.example/android_push/ver_cmp.php";
	  	HttpPost httpRequest=new HttpPost(url);  
	  	
	  	//获取父包名
	  	String pname = BaseProjectActivity.class.getPackage().getName();
	  	packageName=pname;
	  	PackageManager manager=this.getPackageManager();
		try {
			PackageInfo info=manager.getPackageInfo(getPackageName(), 0);
			appVersion=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {	
			e.printStackTrace();
		}
		
	  	List<NameValuePair> params = new ArrayList<NameValuePair>();  
	  	params.add(new BasicNameValuePair("packageName",packageName));
	  	params.add(new BasicNameValuePair("appVersion",appVersion));
	  	
	  	try {
	        HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");  
	        
	        httpRequest.setEntity(httpEntity);  
	          
	        httpClient = new DefaultHttpClient();
	        //设置读取超时  
	        httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);  
	          
	        //设置连接超时  
	        httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);  
	          
	        HttpResponse httpResponse = httpClient.execute(httpRequest);  
	        
	        if(httpResponse.getStatusLine().getStatusCode()==200){  
	        	result = EntityUtils.toString(httpResponse.getEntity()); 
				if(!result.subSequence(6, 10).equals("0791")){
					dialog();
				}
	        }  	   
	  	}catch (SocketTimeoutException e) {    
	        // 在预设时间内没有接收到任何数据。  
	        e.printStackTrace();    
	    } catch (ConnectTimeoutException e) {    
	        //在预设时间内没能建立起连接。     
	        e.printStackTrace();   
	    } catch (UnsupportedEncodingException e1) {    
	        e1.printStackTrace();  
	    } catch (ClientProtocolException e1) {    
	        e1.printStackTrace();   
	    } catch (IOException e1) {    
	         e1.printStackTrace();    
	    } finally {  
	          //在所有请求都完成后，关闭HttpClient的连接管理器  
	    	httpClient.getConnectionManager().shutdown();   
	    }  
	  }
	
  /**
   * appVersion stays null if the package lookup fails, and is then posted as such.
   */
  private String appVersion;
  private String packageName;
  
  protected void dialog() {
	  	// result is split on '*': field 2 becomes the message and field 1 the download URL used by
	  	// DownFileThread, so "x*U*M" yields URL "U" and message "M". At least three fields are
	  	// required.
	  	resultStrings=result.split("\\*");
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(resultStrings[2]);
	    // Not cancelable, so the user has to pick either upgrade or cancel.
	    builder.setCancelable(false);
	    builder.setTitle("提示");
	    builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            
	            String url="http://"+result.trim();
	            // 创建ProgressDialog对象
	            progressDialog = new ProgressDialog(BaseProjectActivity.this);
	            // 设置进度条风格，风格为长形
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            // Outside touches do not cancel the progress dialog, but the back key still can,
	            // which fires the cancel listener below.
	            progressDialog.setCanceledOnTouchOutside(false);
	            // 设置ProgressDialog 提示信息
	            progressDialog.setMessage("请稍等......");
	            // 设置ProgressDialog 标题
	            progressDialog.setTitle("下载数据中");
	            // 让ProgressDialog显示
	            progressDialog.show();
	            Runnable r = new DownFileThread();
	            final Thread downFileThread = new Thread(r);        		        		
	            // Cancelling clears isDownFile and interrupts the thread; the download loop sees
	            // the flag after its current read and then skips the completion message.
	            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                @Override  
	                public void onCancel(DialogInterface dialog) {
	                	isDownFile = false; 
	                	downFileThread.interrupt();
	                }  
	            });
	            downFileThread.start();
	          }
	      });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) { 
	            
	          	dialog.dismiss();
	          }
	      });
	    AlertDialog alert = builder.create();
	    alert.show();
	  }
  	
	/*判断sd卡*/
	public static boolean checkSDCard(){
		boolean flag=false;
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			flag=true;
		}
		
		return flag;
	}
	
	/*生成路径*/
	public static String setMkdir(Context context){
		String filePath;
		if(checkSDCard())
			filePath = Environment.getExternalStorageDirectory() + File.separator;
		else
			filePath = context.getCacheDir().getAbsolutePath() + File.separator;
		return filePath;
	}
	
	/**
	 * Marks the download active, then fetches field 1 of the server reply into downLoadPath. An
	 * IOException sends code -1, which dismisses the dialog and finishes the activity.
	 */
	public class DownFileThread implements Runnable {
	      public void run() {
	          try {  
	        	  	isDownFile = true; 
	                down_file(resultStrings[1], downLoadPath);
	            } catch (ClientProtocolException e) {  
	              e.printStackTrace();  
	              sendMsg(-1);  
	            } catch (IOException e) {  
	              e.printStackTrace();  
	              sendMsg(-1);  
	          }
	      }
	}
	
	/**
	 * The file name is the text after the last '/', so ".../game.apk" gives "game.apk". Code 0
	 * sets the bar's maximum once, code 1 follows each chunk of up to 1024 bytes, and code 2
	 * follows a finished, uncancelled download.
	 */
	public void down_file(String url, String path) throws IOException {
		// 下载函数
		// 获取文件名
		filename = url.substring(url.lastIndexOf("/") + 1);
		Log.e("aaaaaaaaaaaaaa", filename);
		URL myURL = new URL(url);
		conn = myURL.openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.connect();
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the size is unknown, which makes the next check throw.
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (this.fileSize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path + filename);
		// 把数据存入路径+文件名
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		sendMsg(0);
		// The loop ends at end of stream or once isDownFile is cleared, checked after each chunk
		// is written.
		do {
			// 循环读取
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			// 更新进度条
			sendMsg(1);
		} while (isDownFile);
		// Completion is only reported when the download was not cancelled.
		if(isDownFile){
			sendMsg(2);
			try {
				is.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * A new Message for each report, sent to the handler created with the activity, so progress
	 * updates run on the main thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	private String fileEx, fileNa;
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Tests the interrupt flag of the thread handling the message, the main thread, not
			// the download thread's.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// For example, a fileSize of 2048 sets the maximum to 2048, and two full
					// 1024-byte chunks bring downLoadFileSize to 2048, filling the bar.
					progressDialog.setMax(fileSize);
					progressDialog.setProgress(downLoadFileSize);
					break;
				case 1:
					progressDialog.setProgress(downLoadFileSize);
					break;
				case 2:
					progressDialog.dismiss();
					// 下载完成后关闭对话框
					Toast.makeText(BaseProjectActivity.this, "文件下载完成", Toast.LENGTH_LONG).show();
					// Opens the downloaded file first, then finishes this activity.
					openFile(filename);
					finish();
					break;
				case -1:
					progressDialog.dismiss();
					Toast.makeText(BaseProjectActivity.this, "网络原因，下载失败！", Toast.LENGTH_LONG).show();
					finish();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Rebuilds the path down_file wrote, downLoadPath plus name, and asks the system to view it as
	 * an Android package. NEW_TASK starts the viewer in its own task, since this activity finishes
	 * right after.
	 */
	private void openFile(String name) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(downLoadPath + name);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

}
