/*
 * Runs the game as a Cocos2d-x activity and bridges it to native code: onCreate loads the layout,
 * GL surface and host hooks, and the lifecycle callbacks are forwarded to Galnofen and, when the
 * manifest metadata enables it, to a Google services wrapper. APK expansion files are checked
 * against manifest metadata; when they are missing, a downloader service is started and its state
 * and progress are passed to native callbacks. The getExpansion methods let the game read from the
 * main and patch archives, and the descriptor and offset lookups search the patch first. Alert and
 * loading dialogs are shown by tag, one of each at a time. Galnofen banner ads are added to the
 * main layout, and the last requested visibility is reapplied whenever a new banner loads.
 */
package com.velvovan.DCPortableGameClient;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.velvovan.DCPortableGameClient.utility.AlertDialogFragment;
import com.velvovan.DCPortableGameClient.utility.AlertDialogFragmentHost;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragment;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragmentHost;
import com.velvovan.DCPortableGameClient.utility.SysUtils;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import galnofen.android.Galnofen;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.BannerSize;
import galnofen.android.cppwrapper.IGalnofenWrapperHost;
import galnofen.android.cppwrapper.GalnofenCallbacks;
import galnofen.android.cppwrapper.GalnofenWrapper;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

 /**
 * ===================================================
 * 	Game Client Base Class for Android
 * ===================================================
 */

public class DCPortableGameClient extends Cocos2dxActivity implements AlertDialogFragmentHost, LoadingDialogFragmentHost,IDownloaderClient ,IGalnofenWrapperHost {
	
	// Native libraries
	static {
        // Both libraries load in this order when the class initializes, before any native method
        // declared here can be called.
        System.loadLibrary("jansson");
		System.loadLibrary("main");
	}
		
	/**
	 * Assigned at the end of onCreate; onPause, onResume, onKeyDown and setKeepScreenOn all
	 * dereference it.
	 */
	private Cocos2dxGLSurfaceView mGLView;
	private final static String DIALOG_TAG = "DIALOG";
	private final static String LOADING_TAG = "LOADING"; 
	/**
	 * Created in onCreate, so it is bound to the looper of the thread running onCreate, the main
	 * thread; runOnMainThread posts to it.
	 */
	private Handler mHandler;
	/**
	 * True only while the GL view has been resumed by onResume, so onPause pauses the view only
	 * after a matching resume.
	 */
	private boolean m_bIsActive;
	/**
	 * Stays null unless the metadata enables games or plus, so every use is guarded by a null
	 * check.
	 */
	private GoogleServicesWrapper mGMS;
	/**
	 * Holds the main layout only when the check in onCreate accepts it as a RelativeLayout,
	 * otherwise null.
	 */
	private RelativeLayout mMainView;

	// Native callbacks
	private static native void nativeOnWindowFocusChanged(boolean hasFocus); 
	
	// APK Expansion
	protected IDownloaderService mRemoteService;
    /**
     * Created only when onCreate starts an expansion download; onResume connects it and onStop
     * disconnects it.
     */
    protected IStub mDownloaderClientStub;
	/**
	 * Both archives are opened lazily by getExpansionFileDescriptor or getExpansionFileInfo and
	 * then kept, so later lookups reuse them.
	 */
	protected ZipResourceFile mMainExpansionFile;
	protected ZipResourceFile mPatchExpansionFile;

	/**
	 * Native side of the downloader events: start, state code with its display text, and overall
	 * progress.
	 */
	private native static void onAPKExpansionDownloadStart();
	private native static void onAPKExpansionDownloadStateChanged(int newState, String message);
	private native static void onAPKExpansionDownloadProgress(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		// Init calls
		m_bIsActive = false;
		// Reports no focus to the native side and the base class before the Cocos2d-x setup in
		// super.onCreate runs.
		this.onWindowFocusChanged(false);
		// Bound to the current thread's looper; onCreate runs on the main thread, so posted work
		// runs there.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
		DCAudioEngineBridge.setContext(this);
		SysUtils.setHostActivity(this);
		
		// Dialog Fragments
		AlertDialogFragment.setHost(this);
        LoadingDialogFragment.setHost(this);        
                
        // Verification
        String releasekh = "c6bbf1c56840bf4771b454cd0f8c0a7ec38a10f2";
        // The signature check runs only for non-debuggable builds whose package name lacks a
        // particular substring; on a mismatch finish() is requested, but the rest of onCreate
        // still runs.
        if( false == SysUtils.getDebuggableFlag() && !getPackageName().contains("amazon") ) {
        	if( false == SysUtils.verifyAPKSignature(this.getPackageName(), releasekh) ) {
        		finish();
        	}
        }
        
        // Audio volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Package
        String packageName = getApplication().getPackageName();
        // Hands the package name to the Cocos2d-x base class.
        super.setPackageName(packageName);
        // Window features must be requested before content is added, which happens in
        // setContentView further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // GALNOFEN Integration
        GalnofenConfig.setContext(this);
        // Host references are set before Galnofen.onCreate, and the callback object is registered
        // once Galnofen has been created.
        GalnofenWrapper.setActivityRef(this);
        GalnofenCallbacks.setActivityHost(this);
        Galnofen.onCreate(this, savedInstanceState);
        Galnofen.setCallback(callbacks);
                
        // Check for obb expansions and download
        if (!this.expansionFilesDelivered()) {
            // Relaunches this same activity class; the downloader uses the pending intent for its
            // notification.
            Intent notifierIntent = new Intent(this, getClass());
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Class _expansionClass;
            try {
				// The service class is looked up by name as the package name plus
				// ".ExpansionDownloaderService"; if it is absent the exception is printed and no
				// download starts.
				_expansionClass = Class.forName(getApplication().getPackageName() + ".ExpansionDownloaderService");
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, _expansionClass);
	            // A client stub is created and the native side told that a download began only
	            // when the service reports that one is needed.
	            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
	                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, _expansionClass);
	                DCPortableGameClient.onAPKExpansionDownloadStart();
	            }
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}            
        }
               
        // Layout and view ids are resolved by name at runtime, so the resources must keep these
        // names.
        this.setContentView(getResources().getIdentifier("game_demo","layout",getPackageName()));
        View main_view = findViewById(getResources().getIdentifier("main_layout","id",getPackageName()));
        
        // Fullscreen plus low profile dims the system bars; both SDK branches request the same
        // flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
        	main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);        
        else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
        	main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);  // Not supported for < 14 
        }    
                		
		// Re-apply low profile mode whenever the system UI becomes visible again
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			// When the bars become fully visible again, for example after a user touch, low
			// profile is requested again.
			main_view.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
			        @Override
			        public void onSystemUiVisibilityChange(int visibility) {
			            // The system bars have become visible again, so low profile mode is
			            // requested again.
			            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
			                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			                    main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);	
			                else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				        		main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				        		main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE); // Not supported for < 14
				        	}
			            }
			        }
			});		        
		}
		        
        // MAIN VIEW
        if( main_view.getClass().isAssignableFrom(RelativeLayout.class)) {
        	// isAssignableFrom is true when the view's runtime class is RelativeLayout or one of
        	// its superclasses; a RelativeLayout subclass makes it false.
        	mMainView = (RelativeLayout)main_view;
        } else {
        	mMainView = null;
        }
        
        // GOOGLE SERVICES INTEGRATION
        try {
			// A missing metaData bundle is replaced by an empty one, so every lookup below yields
			// null and no services are requested.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = appInfo.metaData != null ? appInfo.metaData : new Bundle();
			String ggames_enabled = (String) meta.get("com.google.android.gms.games.APP_ID");
			Integer gplus_enabled = (Integer) meta.get("dcgt.gplus.enabled");
			Integer gplus_activity_add = (Integer) meta.get("dcgt.gplus.activity.add");
			Integer gplus_activity_buy = (Integer) meta.get("dcgt.gplus.activity.buy");
			Integer gplus_activity_checkin = (Integer) meta.get("dcgt.gplus.activity.checkin");
			Integer gplus_activity_comment = (Integer) meta.get("dcgt.gplus.activity.comment");
			Integer gplus_activity_create = (Integer) meta.get("dcgt.gplus.activity.create");
			Integer gplus_activity_discover = (Integer) meta.get("dcgt.gplus.activity.discover");
			Integer gplus_activity_listen = (Integer) meta.get("dcgt.gplus.activity.listen");
			Integer gplus_activity_reserve = (Integer) meta.get("dcgt.gplus.activity.reserve");
			Integer gplus_activity_review = (Integer) meta.get("dcgt.gplus.activity.review");
			Integer gplus_activity_want = (Integer) meta.get("dcgt.gplus.activity.want");			
			
			// Bit mask of requested clients; for example, a games app id plus dcgt.gplus.enabled
			// set to 1 gives GAMES_CLIENT | PLUS_CLIENT.
			int req = 0;
			if( ggames_enabled != null ) req |= GoogleServicesWrapper.GAMES_CLIENT;			
			if( gplus_enabled != null && gplus_enabled == 1 ) {
				ArrayList<String> visible_activities = new ArrayList<String>();
				if( gplus_activity_add != null && gplus_activity_add == 1 ) visible_activities.add("http://schemas.google.com/AddActivity");
				if( gplus_activity_buy != null && gplus_activity_buy == 1 ) visible_activities.add("http://schemas.google.com/BuyActivity");
				if( gplus_activity_checkin != null && gplus_activity_checkin == 1 ) visible_activities.add("http://schemas.google.com/CheckInActivity");
				if( gplus_activity_comment != null && gplus_activity_comment == 1 ) visible_activities.add("http://schemas.google.com/CommentActivity");
				if( gplus_activity_create != null && gplus_activity_create == 1 ) visible_activities.add("http://schemas.google.com/CreateActivity");
				if( gplus_activity_discover != null && gplus_activity_discover == 1 ) visible_activities.add("http://schemas.google.com/DiscoverActivity");
				if( gplus_activity_listen != null && gplus_activity_listen == 1 ) visible_activities.add("http://schemas.google.com/ListenActivity");
				if( gplus_activity_reserve != null && gplus_activity_reserve == 1 ) visible_activities.add("http://schemas.google.com/ReserveActivity");
				if( gplus_activity_review != null && gplus_activity_review == 1 ) visible_activities.add("http://schemas.google.com/ReviewActivity");
				if( gplus_activity_want != null && gplus_activity_want == 1 ) visible_activities.add("http://schemas.google.com/WantActivity");
				// An empty activity list only logs; the plus client is still requested.
				if( visible_activities.size() == 0 ) 
					Log.wtf("dc.gplus","At least one visible g+ activity is required to use GPlus Client");
					
				req |= GoogleServicesWrapper.PLUS_CLIENT;
			}						
			
			// The wrapper exists only when at least one service was enabled, matching the bits set
			// in req.
			if(ggames_enabled != null || (gplus_enabled!= null && gplus_enabled == 1 )) {				
				mGMS = new GoogleServicesWrapper(this, req);				
				GoogleServicesWrapper.registerInstance(mGMS);
			}			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
                
		// The GL view and its text field are resolved by id; they must exist in the layout, since
		// later callbacks use mGLView without checks.
		mGLView = (Cocos2dxGLSurfaceView) findViewById(getResources().getIdentifier("game_gl_surfaceview","id",getPackageName()));		       
        mGLView.setTextField((Cocos2dxEditText)findViewById(getResources().getIdentifier("textField","id",getPackageName())));
	}
		
	@Override
	protected void onRestart() {
		super.onRestart();		
		// Galnofen receives every lifecycle callback right after the base class, except stop and
		// destroy, where it runs first.
		Galnofen.onRestart(this);
	}
	
	protected void onStart()
	{	
		super.onStart();		
		Galnofen.onStart(this);
		
		// Connect Google Services
		if( mGMS != null ) {			
			// Google services connect on start and disconnect in onStop.
			mGMS.onStart();
		}
	}
	
	protected void onStop() {
        // Disconnect the downloader client
		if(mDownloaderClientStub != null ) {
	        // Disconnecting here pairs with the connect in onResume.
	        mDownloaderClientStub.disconnect(this);
		}
		// Order here: downloader stub, then Galnofen, then the base class, then the Google
		// services wrapper.
		Galnofen.onStop(this);			
		super.onStop();
		
		// Disconnect GMS wrapper
		if( mGMS != null ) mGMS.onStop();		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Skips mGLView.onPause when onResume did not resume the view, for example when the screen
		// was off.
		if( m_bIsActive ) {
			m_bIsActive = false;
			mGLView.onPause();			

		}		
		
		// Galnofen
		Galnofen.onPause(this);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // Reconnects the downloader stub so progress updates resume while the activity is in
        // front.
        if(mDownloaderClientStub != null ) {
            mDownloaderClientStub.connect(this);
        }
		
    	// Low profile is requested again on each resume, and the main view takes focus.
    	View main_view = findViewById(getResources().getIdentifier("main_layout","id",getPackageName()));    	
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    	}
    	else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
    		main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    		main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    	}
    	main_view.requestFocus();
    	
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);		
		// The GL view and Galnofen resume only when the screen is on. A resume behind the lock
		// screen leaves the game paused.
		if( pm.isScreenOn() ) {
			m_bIsActive = true;
			// Resume the view 
			mGLView.onResume();
			
			// Galnofen
			Galnofen.onResume(this);
		}
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus){
	    // The native side is told first, then the base class.
	    nativeOnWindowFocusChanged(hasFocus);
	    super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		// Galnofen is shut down before the base class destroys the activity.
		Galnofen.onDestroy(this);		
		super.onDestroy();				
	}

	@Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
    	// The result goes to Galnofen, then the base class, then the Google services wrapper when
    	// one exists.
    	Galnofen.onActivityResult(this, requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if( mGMS != null ) {
    		Log.i("DCGSW","GMS On ActivityResult");
    		mGMS.onActivityResult(requestCode, resultCode, data);    		    		
    	}
    }	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		Log.i("main",newConfig.toString());
		
		try{
			// Reads the orientation declared in the manifest for this activity; only the four
			// fixed orientations are requested again, and any lookup failure is ignored.
			ComponentName cname = this.getComponentName();
			ActivityInfo ai = this.getPackageManager().getActivityInfo(cname, 0);
			
			Log.i("main","preferred orientation:"+ai.screenOrientation);
			
			if( ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					|| ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					|| ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT	)
				setRequestedOrientation(ai.screenOrientation);
		}catch(Exception e)
		{
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		// All key presses go to the GL view, and its return value decides whether the event counts
		// as handled.
		return mGLView.onKeyDown (keyCode, msg);
	}
	
	public void runOnMainThread(Runnable runnable){
		// Always queued for a later main-thread pass, even when called from the main thread.
		mHandler.post(runnable);
	}
	
	public void setKeepScreenOn(boolean keepOn){
		// Applies through the surface holder, so it holds while the GL surface is shown.
		mGLView.getHolder().setKeepScreenOn(keepOn);
	}

	// Alert Dialog Fragment
	@Override
	public void showAlertDialog(AlertDialogFragment alert) {
		// An existing dialog with the same tag is removed in the same transaction, and the back
		// stack entry lets Back dismiss the new one.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG); 	
        if (prev != null) {
            ft.remove(prev);
        }       
        ft.addToBackStack(null); 		
		alert.show(ft, DIALOG_TAG);		
	}

	@Override
	public void showLoadingDialog(LoadingDialogFragment dialog) {		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any shown loading dialog is dismissed first, so at most one exists under the tag.
		LoadingDialogFragment prev = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
		if( prev != null ) {
			prev.dismiss();
		}
		dialog.show(ft, LOADING_TAG);		
	}

	@Override
	public void dismissLoadingDialog() {
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	// Does nothing when no loading dialog is shown.
    	LoadingDialogFragment dlg = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
    	if( dlg != null) {
    		dlg.dismiss();
    	}
	}

	// APK Expansion
	@Override
	public void onServiceConnected(Messenger m) {
	    // Builds a proxy to the service and gives it this client's messenger so state and progress
	    // reach onDownloadStateChanged and onDownloadProgress.
	    mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
	    mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {		
	    // The state code is passed along with its display text from the downloader's string
	    // resources.
	    onAPKExpansionDownloadStateChanged(newState, getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState)));	    
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Forwards overall bytes, bytes done, time remaining and current speed to native code.
		onAPKExpansionDownloadProgress(progress.mOverallTotal, progress.mOverallProgress , progress.mTimeRemaining , progress.mCurrentSpeed);		
	}
	
	public void setAllowCellularDownload(boolean allow) {		
		if( this.mRemoteService != null ) {
			// The new flags are set, then pause followed by continue makes the download restart
			// under them.
			if( allow )
				this.mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
			else
				this.mRemoteService.setDownloadFlags(0);
			this.mRemoteService.requestPauseDownload();
			this.mRemoteService.requestContinueDownload();				
		}
	}
	
	public void pauseExpansionDownload() {		
		if( this.mRemoteService != null ) {			
			this.mRemoteService.requestPauseDownload();
		}		
	}
	
	public void resumeExpansionDownload() {
		if( this.mRemoteService != null ) {
			this.mRemoteService.requestContinueDownload();
		}		
	}

	public boolean getExpansionContainsFile( String filepath ) {
		long[] result = this.getExpansionFileInfo(filepath);		
		
		// A miss returns {0, 0}, so a file counts as present when its offset or length is
		// non-zero; an entry at offset 0 with length 0 reads as absent.
		return ( result[0] != 0 || result[1] != 0 );
	}
	
	public byte[] getExpansionFileData( String filepath ) {
		try {
			// Opens both archives for the metadata versions as one zip and copies the entry in
			// 1024-byte chunks; any exception is printed and null returned.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = appInfo.metaData;
			int obb_vc = (Integer) meta.get("apk.expansion.main.version"); 
			int obp_vc = (Integer) meta.get("apk.expansion.patch.version"); 
			ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this,obb_vc, obp_vc);
			if( expansionFile != null ) {				
				 // The stream is closed by try-with-resources once the bytes are copied.
				 try (InputStream inputStream = expansionFile.getInputStream(filepath)) {
					 ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					 byte[] buffer = new byte[1024]; int read;   
					 while ((read = inputStream.read(buffer, 0, buffer.length)) != -1)
					 {    
						 baos.write(buffer, 0, read);   
					 }   
					 baos.flush();  				
					 return baos.toByteArray();
				 }
			}
		}
		catch(Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public AssetFileDescriptor getExpansionFileDescriptor( String filepath ) {
		try {
			
			String[] files = this.getExpansionFileNames();
			// Main comes from the first name and patch from the second when present; if the name
			// list is null or empty, the exception is swallowed and null returned.
			if( this.mMainExpansionFile == null ) this.mMainExpansionFile = new ZipResourceFile(files[0]);
			if( files.length > 1 && this.mPatchExpansionFile == null ) this.mPatchExpansionFile = new ZipResourceFile(files[1]);
			AssetFileDescriptor assetFileDescriptor = null;
			// The patch archive is searched first, so its entry wins over one at the same path in
			// main; the returned descriptor is left open for the caller.
			if( this.mPatchExpansionFile != null ) {
				assetFileDescriptor = mPatchExpansionFile.getAssetFileDescriptor(filepath);
				if (assetFileDescriptor != null)
				{
					return assetFileDescriptor;
				}				
			}
			
			if( this.mMainExpansionFile != null) {
				assetFileDescriptor = mMainExpansionFile.getAssetFileDescriptor(filepath);
				if (assetFileDescriptor != null)
				{
					return assetFileDescriptor;
				}				
			}		
		}
		catch(Exception e ) {}
		
		return null;
	}
	
	public long[] getExpansionFileInfo( String filepath ) {		
		
		long[] ret;
		try {
			String[] files = this.getExpansionFileNames();
			if( this.mMainExpansionFile == null ) this.mMainExpansionFile = new ZipResourceFile(files[0]);
			if( files.length > 1 && this.mPatchExpansionFile == null ) this.mPatchExpansionFile = new ZipResourceFile(files[1]);
			if( this.mPatchExpansionFile != null ) {
				AssetFileDescriptor assetFileDescriptor = mPatchExpansionFile.getAssetFileDescriptor(filepath);
				if (assetFileDescriptor != null)
				{
					// Returns {start offset, length, 1} for a patch hit and 0 as third value for a
					// main hit; for example, a patch entry at offset 1024 of 2048 bytes gives
					// {1024, 2048, 1}. The descriptor is closed once the numbers are read.
					ret = new long[] { assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength(), 1L };
					assetFileDescriptor.close();
					return ret;
				}				
			}
			
			if( this.mMainExpansionFile != null) {
				AssetFileDescriptor assetFileDescriptor = mMainExpansionFile.getAssetFileDescriptor(filepath);
				if (assetFileDescriptor != null)
				{
					ret = new long[] { assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength(), 0L };
					assetFileDescriptor.close();
					return ret;
				}				
			}		
		}
		catch(Exception e ) {}		
		
		// Two elements only, with no archive flag; getExpansionContainsFile reads this as a miss.
		ret = new long[] { 0L, 0L };
		return ret;				
	}	
	
	public String[] getExpansionFileNames() {
		String[] names;
		try {
	        
			// Missing metadata versions throw and make the method return null.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = appInfo.metaData;
			int obb_vc = (Integer) meta.get("apk.expansion.main.version"); 
			int obp_vc = (Integer) meta.get("apk.expansion.patch.version"); 		
			
		    String packageName = getPackageName();
		    Vector<String> ret = new Vector<String>();
		    // With external storage not mounted the result is an empty array rather than null.
		    if (Environment.getExternalStorageState().equals(
		    		Environment.MEDIA_MOUNTED)) {
		        // Build the full path to the app's expansion files
		        File root = Environment.getExternalStorageDirectory();
		        // For main version 3 this yields expPath + File.separator +
		        // "main.3.<package>.obb"; main is added before patch, each only when its version
		        // is above 0.
		        String expPath = root.toString() + "/Android/obb/" +packageName + "/";
		 
		        if ( obb_vc > 0) {
		            String strMainPath = expPath + File.separator + "main." +
		    				obb_vc + "." + packageName + ".obb";
		            ret.add(strMainPath);
		        }
		        if ( obp_vc > 0 ) {
		            String strPatchPath = expPath + File.separator + "patch." +
		    				obp_vc + "." + packageName + ".obb";
		            ret.add(strPatchPath);
		        }
		    }
		    names = new String[ret.size()];
		    ret.toArray(names);		    
		}
		catch( Exception e ) {
			names = null;
		}
		return names;
	}
	
	/**
	 * No main size key means the app has no expansion files and counts as delivered; any exception
	 * counts as not delivered, which makes onCreate try to start a download.
	 */
	public boolean expansionFilesDelivered() {		
	    try {	    	
	    	ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), PackageManager.GET_META_DATA);
	    	Bundle meta = appInfo.metaData != null ? appInfo.metaData : new Bundle();		
	    	boolean result;
	    	
	    	if( meta.get("apk.expansion.main.size") == null )
	    		return true;
	    	
	    	int main_size = (Integer) meta.get("apk.expansion.main.size"); 
	    	int patch_size = (Integer) meta.get("apk.expansion.patch.size"); 
	    	int obb_vc = (Integer) meta.get("apk.expansion.main.version"); 
	    	int obp_vc = (Integer) meta.get("apk.expansion.patch.version"); 
	        
	    	// With main size 1000 and patch size 0, the result is true only when the main file
	    	// exists at 1000 bytes; mismatched files are not deleted.
	    	if( main_size <= 0) 
	    		result = true;
	    	else {
		        String mainfile = Helpers.getExpansionAPKFileName(this, true, obb_vc);
		        Log.i("APKExpansion",mainfile);
		        result = Helpers.doesFileExist(this, mainfile, main_size, false);
		        if( !result ) {
		        	result = false;
		        }
		        else { 
		        	if( patch_size > 0) {
			        	String patchfile = Helpers.getExpansionAPKFileName(this, false, obp_vc);
			        	result = Helpers.doesFileExist(this, patchfile, patch_size, false);
		        	}
		        	else { result = true; }
		        }
	    	}
	    	return result;					
	    }
	    catch( Exception e ) {
	    	e.printStackTrace();
	    	return false;
	    }
	}

	// **********************************
	// Galnofen Client 
	// ***********************************	
    private BANNER_POSITION mBannerPosition;    
    /**
     * Set from each loaded ad event and used to choose the banner dimensions.
     */
    private BannerSize mBannerSize;
    /**
     * Null until the first banner loads; isBannerAdsLoaded reports exactly this.
     */
    private View mAdView;
    
    /**
     * The requested visibility is kept even before a banner exists, so onBannerAdLoad can apply it
     * later.
     */
    private boolean mBannerVisible = false;
    /**
     * Created at construction, so it is ready when onCreate registers it with Galnofen.
     */
    private GalnofenCallbacks callbacks = new GalnofenCallbacks();
    
    public boolean isBannerAdsLoaded() {
    	return (mAdView != null);
    }
    
    public void showBannerAdView(BANNER_POSITION position, boolean animated) {
    	// The state is recorded first; the view changes only run when a banner exists.
    	mBannerVisible = true;
    	mBannerPosition = position;    	
    	if( mAdView != null ) { 
    		runOnUiThread(new Runnable() {
			    public void run() {
			    	layoutBannerAdView();			    	
			    	float deltaY;
			    	// The banner slides in from 150 pixels above its final spot at the top, or
			    	// from 150 below at the bottom, over 500 ms.
			    	if( mBannerPosition == BANNER_POSITION.TOP ) deltaY = -150.0f;
			    	else deltaY = 150.0f;
			    	if( animated ) {			    	
			    		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, deltaY, 0.0f); 
			    		animation.setDuration(500); 
			    		mAdView.startAnimation(animation);
			    	}
			    	mAdView.setVisibility(View.VISIBLE);
			    	mAdView.setEnabled(true);
			    }
			});
    	}
   }
    
    public void hideBannerAdView(boolean animated) {
    	mBannerVisible = false;    	
    	if( mAdView != null ) {
    		runOnUiThread(new Runnable() {
    			public void run() {
    		    	// Any running slide is cleared first; the animated path hides the view when
    		    	// the slide ends, the plain path hides and disables it at once.
    		    	mAdView.clearAnimation();
    				if( animated ) {
	    				float deltaY;
	    			  	if( mBannerPosition == BANNER_POSITION.TOP ) deltaY = -150.0f;
	    			  	else {
	    			  		deltaY = 150.0f;
	    			  	}
	    			  	
	    			  	// Slides 150 pixels up for a top banner or down otherwise, the reverse of
	    			  	// the show animation.
	    			  	TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, deltaY);
	    				animation.setAnimationListener(new Animation.AnimationListener() {
	    				    public void onAnimationEnd(Animation animation) {
	    				    	mAdView.setVisibility(View.INVISIBLE);
	    				    }
	    				    public void onAnimationRepeat(Animation animation) {
	    				    }
	    				    public void onAnimationStart(Animation animation) {
	    				    }
	    				});
	    				animation.setDuration(500);				
	    				mAdView.startAnimation(animation);
	    			}
	    			else {
	    				mAdView.setVisibility(View.INVISIBLE);
	    				mAdView.setEnabled(false);
	    			}    				
    			}
    		});
    	}    	    
    }
    
    // Sizes the banner for its ad size and anchors it to the top or bottom center.
    protected void layoutBannerAdView() {
    	if( mAdView != null ) {
    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		// Unknown sizes fall back to 320 by 50; dimensions are scaled by density, so 320 by 50
    		// at density 2.0 becomes 640 by 100 pixels.
    		int viewx = 320, viewy = 50; // Defaults
    		if( mBannerSize == BannerSize.Size320x50 ) { 
    			viewx = 320;
    			viewy = 50;
    		}
    		else if( mBannerSize == BannerSize.Size720x120 ) {
    			viewx = 720;
    			viewy = 120;
    		}
    		
    	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(               
    	                   (int)(viewx * metrics.density), (int)(viewy * metrics.density));
    	    // Any position other than TOP anchors the banner to the bottom.
    	    if( mBannerPosition == BANNER_POSITION.TOP ) {
    	    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	    	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);            
    	    }
    	    else {
    	    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	    }
    	    
    	    mAdView.setLayoutParams(lp);
    	}
    }
    
	@Override
	public boolean onTakeoverLoad(TakeoverEvent evt, TakeoverResponse resp) {
				
		return false;
	}
	
	@Override
	public void onBannerAdLoad(BannerAdEvent adEvent, BannerAdResponse adresponse) {
		View adview = adresponse.getBannerAdView();
		mBannerSize = adEvent.getBannerSize();		
		// The main layout is looked up by id and cast to RelativeLayout.
		RelativeLayout main_view = (RelativeLayout) findViewById(getResources().getIdentifier("main_layout","id",getPackageName()));
		if( main_view == null ) {
			Log.e("DCPortableGameClient","[Error] Could not find main view. Check game_demo.xml");
		}
		else {
			if( mAdView == null ) {
				mAdView = adview;
				main_view.addView(mAdView);
				layoutBannerAdView();
			} else {		
				// The previous banner is removed before the new one is added, so the layout holds
				// at most one.
				main_view.removeView(mAdView);			
				// Add to main view
				mAdView = adview;
				main_view.addView(mAdView);
				layoutBannerAdView();
			}
			
			// Reapplies the last requested visibility without animation, so a banner loaded after
			// a show or hide call matches it.
			if( mBannerVisible) {
				showBannerAdView(mBannerPosition, false);
			}				
			else { 
				hideBannerAdView(false);			
			}		
		}
	}
}
