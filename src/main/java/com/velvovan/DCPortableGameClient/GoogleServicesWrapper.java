/*
 * Connects a Google Play games client and a Google+ client one after another for a single
 * Activity, and exposes achievements, leaderboards and sharing through static methods that forward
 * to one registered instance. Bit flags record which clients were requested, which one is
 * connecting and which are connected; _connect starts a chain in which each onConnected callback
 * starts the next pending client until none remain. Failures that have a resolution open the
 * system UI and continue from onActivityResult, so the Activity must forward onStart, onStop and
 * onActivityResult here. A full connect saves a login flag in SharedPreferences that makes onStart
 * reconnect automatically, and native callbacks report each outcome.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class GoogleServicesWrapper implements GooglePlayServicesClient.ConnectionCallbacks, 
GooglePlayServicesClient.OnConnectionFailedListener  {
	
	/**
	 * Bit flags combined into masks: requesting both clients gives 0x03, which the connect logic
	 * reduces one bit at a time.
	 */
	public static final int PLUS_CLIENT = 0x01;
	public static final int GAMES_CLIENT = 0x02;
	/**
	 * Request codes let onActivityResult tell a resolution result apart from achievements,
	 * leaderboard, share and app-check results.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 0x9000; //Resolve Errors from GMS
	private static final int REQUEST_ACHIEVEMENTS = 0x9001; 
	private static final int REQUEST_LEADERBOARD = 0x9002; 
	private static final int REQUEST_SHARE = 0x9003;
	private static final int REQUEST_CHECKAPP = 0x9004; 
	/**
	 * Values held in mPendingAction, which onConnected replays once every client is connected.
	 */
	private static final int ACTION_SHOW_ACHIEVEMENTS = 0x8000;
	private static final int ACTION_SHOW_LEADERBOARD = 0x8001;
	
	private static GoogleServicesWrapper s_instance = null;
	private static final String LOG_TAG = "DCGSW";
	
	/**
	 * mConnectingClient holds the single bit currently in flight, or 0 when no client is
	 * connecting.
	 */
	private int mConnectingClient = 0, mConnectedClients = 0, mRequestedClients;
	private Activity mActivity;
	private PlusClient mPlusClient;
	private GamesClient mGamesClient;
	private boolean mIsConnecting;
	private boolean mDefaultLoginState;
	private ConnectionResult mConnectionResult;
	private int mPendingAction;
	private String mPendingLeaderboardId;
	private File mPendingPhoto;
	private Vector<String> mScopesVec;
	String [] mScopes;
	
	public static void registerInstance(GoogleServicesWrapper instance){
		s_instance = instance;
	}
	
	/**
	 * checkGooglePlusApp returns 0 when the app is usable; with no registered instance or no
	 * activity, this returns false.
	 */
	public static boolean available() {
		if (s_instance != null) {
			if (s_instance.mActivity != null) {
				return GooglePlusUtil.checkGooglePlusApp(s_instance.mActivity) == 0; 
			}
		}
		return false;
	}
	
	/**
	 * Like the other static entry points, this only logs and does nothing when registerInstance
	 * has not been called.
	 */
	public static void connect(){
		if(s_instance != null){
			Log.i(LOG_TAG, "Connect!");
			s_instance._connect();
		}
		else{
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}

	public static void disconnect(){
		if(s_instance != null){
			Log.i(LOG_TAG, "Disconnect!");
			s_instance._disconnect(true);
		}
		else{
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}

	public static boolean isConnected()
	{
		boolean result = false;
		if (s_instance != null)
		{
			Log.i(LOG_TAG, "isConnected");
			result = s_instance._isConnected();
		}
		else
		{
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
		return result;
	}
	
	/**
	 * Asks the client objects directly rather than trusting mConnectedClients; with no client
	 * requested it returns false, otherwise true only if every requested client reports connected.
	 */
	public boolean _isConnected()
	{
		boolean connected  = true;
		
		if ((mRequestedClients & GAMES_CLIENT) != 0 || (mRequestedClients & PLUS_CLIENT) != 0) {
			connected = true;
		}
		else {
			connected = false;
		}
		
		if (connected) {
			if ((mRequestedClients & GAMES_CLIENT) != 0)  {
				connected &= (mGamesClient.isConnected());
			}
		}
		
		if (connected) {
			if ((mRequestedClients & PLUS_CLIENT) != 0) {
				connected &= (mPlusClient.isConnected());
			}
		}
		
		return connected;
	}
	
	public static void unlockAchievement(String achievement_id)
	{
		if(s_instance != null){
			Log.i(LOG_TAG, "unlockAchievement");
			s_instance._unlockAchievement(achievement_id);
		}
		else{
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}		
	}
	
	public static void incrementAchievement(String achievement_id, int numSteps)
	{
		if(s_instance != null){
			Log.i(LOG_TAG, "incrementAchievement");
			s_instance._incrementAchievement(achievement_id, numSteps);
		}
		else{
			Log.i(LOG_TAG, "Static Instance Not Registered");
		}		
	}
	
	public static void showAchievements()
	{
		if(s_instance != null){
			Log.i(LOG_TAG, "showAchievements");
			s_instance._showAchievements();
		}
		else{
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}		
	}
	
	public static void submitScore(String leaderboard_id, long score)
	{
		if(s_instance != null){
			Log.i(LOG_TAG, "submitScore");
			s_instance._submitScore(leaderboard_id, score);
		}
		else{
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}		
	}
	
	public static void showLeaderboard(String leaderboard_id)
	{
		if(s_instance != null){
			Log.i(LOG_TAG, "showLeaderboard");
			s_instance._showLeaderboard(leaderboard_id);
		}
		else{
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}		
			
	}

	/**
	 * Login state is read before the clients are built so that onStart can decide whether to
	 * reconnect; only the clients whose bits are set in services are created, and the other field
	 * stays null.
	 */
	public GoogleServicesWrapper(Activity activity,  int services){
		mRequestedClients = services;
		mActivity = activity;
		SharedPreferences prefs = mActivity.getSharedPreferences("G+State", Activity.MODE_PRIVATE);
		mDefaultLoginState = prefs.getBoolean("GMS_LOGIN_STATE", false);
		
		//Build the scopes list
		mScopesVec = new Vector<String>();
		
		if( (services & PLUS_CLIENT) != 0) {
			mScopesVec.add("https://www.googleapis.com/auth/plus.login");
		}
		if( (services & GAMES_CLIENT) != 0){
			mScopesVec.add("https://www.googleapis.com/auth/games");
		}

		// toArray fills this exactly sized array, so both clients share the same one- or
		// two-element scope list.
		mScopes = new String [mScopesVec.size()];
		
		mScopes = mScopesVec.toArray(mScopes);
		
		
		//Instantiate the objects
		if( (services & PLUS_CLIENT) != 0){
			PlusClient.Builder pbuilder = new PlusClient.Builder(getContext(), this, this);
			pbuilder.setScopes(mScopes);
			mPlusClient = pbuilder.build();
		}

		if( (services & GAMES_CLIENT) != 0){
			GamesClient.Builder gbuilder = new GamesClient.Builder(getContext(), this, this);
			gbuilder.setScopes(mScopes);
			mGamesClient = gbuilder.create();
		}
	}
			
	public void onStart() {
		Log.i(LOG_TAG, "On Start.");
		// A non-null result means a resolution screen is showing; reconnecting now would restart
		// the chain while onActivityResult is still pending.
		if(mConnectionResult != null){
			Log.i(LOG_TAG, "Waiting for OnActivityResult, do nothing.");
		}
		else{
			if (mDefaultLoginState && !mIsConnecting) {
				Log.i(LOG_TAG, "Default Login");
				_connect();
			}
			else {
				if (mDefaultLoginState) {
					Log.i(LOG_TAG, "Default Login State is true");
				}
				else {
					Log.i(LOG_TAG, "Default Login State is false");
				}
			}
		}
	}
	
	public void onStop() {
		Log.i(LOG_TAG, "On Stop");
		// A non-explicit disconnect keeps the saved login flag, so the next onStart signs back in.
		_disconnect(false);
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i(LOG_TAG, "onActivityResult RequestCode:" + Integer.toHexString(requestCode) 
				+ " resultCode:" + Integer.toHexString(resultCode));
		if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			if (resultCode == Activity.RESULT_OK) {
				mConnectionResult = null;
				
				// Resumes only the client whose connect failed; its onConnected then continues the
				// chain to any client still pending.
				switch(mConnectingClient){
				case PLUS_CLIENT:
					Log.i(LOG_TAG, "onActivityResult Received. Continuing with G+ connection");
					getPlusClient().connect();
					break;
					
				case GAMES_CLIENT:
					Log.i(LOG_TAG, "onActivityResult Received. Continuing with GMS connection");
					getGamesClient().connect();
					break;
				}
			}
			else {
				mConnectionResult = null;
				mIsConnecting = false;
				// User canceled Plus on the account chooser.
				_disconnect(true);
			}
		}
		else if (requestCode == REQUEST_SHARE) {
			//Delete any incoming images
			if (mPendingPhoto != null) {
				Log.i("SharePhotoProvider", "Deleting File: " + mPendingPhoto.getPath());
				// The temporary photo written by _share is kept until the share activity returns,
				// because the content URI handed to it points at this file.
				mPendingPhoto.delete();
				mPendingPhoto = null;
			}
		}
	}

	
	public void _connect(){
		//Figure out what we need to connect to again. 
		int pending = mRequestedClients & ~mConnectedClients;
		if (mIsConnecting == false && (pending != 0)) {
			mIsConnecting = true;
			_connectNext();
		}
	}

	public void _connectNext()
	{
		int pending = mRequestedClients & ~mConnectedClients;
		// Games goes first; only one client connects at a time, and mConnectingClient tells the
		// callbacks which one answered.
		if ((pending &  GAMES_CLIENT) != 0) {
			Log.i(LOG_TAG, "Connecting to GamesClient");
			mGamesClient.connect();
			mConnectingClient = GAMES_CLIENT;
		}
		else if ((pending & PLUS_CLIENT) != 0) {
			Log.i(LOG_TAG, "Connecting to PlusClient");
			mPlusClient.connect();
			mConnectingClient = PLUS_CLIENT;
		}
	}

	public void _disconnect(boolean explicit){
		if((mConnectedClients & GAMES_CLIENT) != 0){
			if (explicit) {
				// An explicit disconnect signs out of games, while a lifecycle stop only drops the
				// connection.
				mGamesClient.signOut();
			}
			else {
				mGamesClient.disconnect();
			}
			// XOR clears the bit here because the check above proved it is set.
			mConnectedClients ^= GAMES_CLIENT;
		}
		
		if((mConnectedClients & PLUS_CLIENT) != 0){
			mPlusClient.disconnect();
			mConnectedClients ^= PLUS_CLIENT;
		}
		
		if(explicit) {
			// A connect still in flight is dropped too, so it cannot save the login again.
			if (mConnectingClient == GAMES_CLIENT) mGamesClient.disconnect();
			if (mConnectingClient == PLUS_CLIENT) mPlusClient.disconnect();
			mConnectingClient = 0;
			mIsConnecting = false;
			mDefaultLoginState = false;
			SharedPreferences prefs = mActivity.getSharedPreferences("G+State", Activity.MODE_PRIVATE);
			prefs.edit().putBoolean("GMS_LOGIN_STATE", false).commit();
		}
	}
	
	public void _unlockAchievement(String achievement_id)
	{
		if ((mConnectedClients & GAMES_CLIENT) == 0) {
			Log.e(LOG_TAG, "Games Client is not connected");
		}
		else {
			mGamesClient.unlockAchievement(achievement_id);
		}
	}
	
	public void _incrementAchievement(String achievement_id, int numSteps)
	{
		if ((mConnectedClients & GAMES_CLIENT) == 0) {
			Log.e(LOG_TAG, "Games Client is not connected");
		}
		else {
			mGamesClient.incrementAchievement(achievement_id, numSteps);
		}
	}
	
	public void _showAchievements()
	{
		if ((mConnectedClients & GAMES_CLIENT) == 0) {
			Log.e(LOG_TAG, "Games Client is not connected");
			// Only one action waits at a time; a later show request replaces this one before the
			// connection finishes.
			mPendingAction = ACTION_SHOW_ACHIEVEMENTS;
			_connect();
		}
		else {
			mActivity.startActivityForResult(mGamesClient.getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
		}
	}
	
	public void _submitScore(String leaderboard_id, long score)
	{
		if ((mConnectedClients & GAMES_CLIENT) == 0) {
			Log.e(LOG_TAG, "Games Client is not connected");
		}
		else {
			mGamesClient.submitScore(leaderboard_id, score);
		}
	}
	
	public void _showLeaderboard(String leaderboard_id)
	{
		if ((mConnectedClients & GAMES_CLIENT) == 0) {
			Log.e(LOG_TAG, "Games Client is not connected");
			mPendingAction = ACTION_SHOW_LEADERBOARD;
			mPendingLeaderboardId = leaderboard_id;
			_connect();
		}
		else {
			mActivity.startActivityForResult(mGamesClient.getLeaderboardIntent(leaderboard_id), REQUEST_LEADERBOARD);
		}
	}
	
	public Context getContext() {
		return mActivity;
	}



	public PlusClient getPlusClient() {
		return mPlusClient;
	}
	
	public GamesClient getGamesClient() {
		return mGamesClient;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(LOG_TAG, "Connected");
		// Records the client that just finished, then either starts the next pending one or ends
		// the chain.
		mConnectedClients |= mConnectingClient;
		mConnectingClient = 0;

		int pending = mRequestedClients & ~mConnectedClients;
		if (pending != 0) {
			_connectNext();
		}
		else {
			Log.i(LOG_TAG, "All Connections Complete");
			mIsConnecting = false;
			
			//Persist the state
			SharedPreferences prefs = getContext().getSharedPreferences("G+State", Activity.MODE_PRIVATE);
			mDefaultLoginState = true;
			prefs.edit().putBoolean("GMS_LOGIN_STATE", true).commit();
			// Native code is told before the queued action runs, and the queued action then finds
			// the games bit set and opens its screen directly.
			nativeOnConnectionsComplete();
			
			// Execute actions in queue
			switch(mPendingAction) {
			case ACTION_SHOW_ACHIEVEMENTS:
				_showAchievements();
				break;
			case ACTION_SHOW_LEADERBOARD:
				_showLeaderboard(mPendingLeaderboardId);
				break;
			}
			// Cleared after the switch so that an action is replayed only once.
			mPendingAction = 0;
		}
	}

	@Override
	public void onDisconnected() {
		Log.i(LOG_TAG, "Disconnected");
		// Forget the clients the service dropped, so the next connect makes them again.
		if (mGamesClient != null && !mGamesClient.isConnected()) mConnectedClients &= ~GAMES_CLIENT;
		if (mPlusClient != null && !mPlusClient.isConnected()) mConnectedClients &= ~PLUS_CLIENT;
		// Only the in-memory flag is cleared; the saved preference stays true until an explicit
		// disconnect.
		mDefaultLoginState = false;
		nativeOnDisconnected();
	}
 
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Most of the time, the connection will fail with a
		// user recoverable error. We track the current connection
		// result in order to display the error UI later,
		// if necessary.
		if (result.hasResolution()) {
			mConnectionResult = result;
			try {
				// The resolution screen reports back through onActivityResult with
				// REQUEST_CODE_RESOLVE_ERR; mConnectionResult stays set until then so onStart does
				// not reconnect.
				result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mConnectionResult = null;
				switch(mConnectingClient){
				case PLUS_CLIENT:
					getPlusClient().connect();
					break;
					
				case GAMES_CLIENT:
					getGamesClient().connect();
					break;
				}
			}
		} else {
			// Without a resolution the chain ends here, so a later _connect can start it again.
			mIsConnecting = false;
			// Only the client that was connecting is reported, and any later client in the chain
			// is not tried.
			switch(mConnectingClient){
			case PLUS_CLIENT:
				nativeOnPlusConnectionFailed();
				break;
				
			case GAMES_CLIENT:
				nativeOnGamesConnectionFailed();
				break;
			}
		}
	}
	
	private native void nativeOnConnectionsComplete();
	private native void nativeOnDisconnected();
	private native void nativeOnPlusConnectionFailed();
	private native void nativeOnGamesConnectionFailed();
	
	
		
	public static void share(String mimeType, String text, String url, byte[] photo)
	{
		if(s_instance != null){
			s_instance._share( mimeType, text, url, photo);
		}
		else{
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
				
	}
	
	public void _share(final String mimeType, final String text, final String url, final byte[] photo) {
		// A non-zero check means the Google+ app is missing or unusable; the error dialog is shown
		// on the UI thread because this may be called from another thread.
		final int check = GooglePlusUtil.checkGooglePlusApp(mActivity);
		if (check != 0) {
			Log.e(LOG_TAG, "Google Plus App is not available");
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialog d = GooglePlusUtil.getErrorDialog(check,mActivity , REQUEST_CHECKAPP);
					d.show();
				}
			});
		}
		else {
			PlusShare.Builder builder = new PlusShare.Builder(mActivity);
			if (mimeType == null || mimeType.length() == 0) {
				// Only the MIME type is required; empty text or url is skipped rather than set.
				throw new RuntimeException("Mime type is required");
			}
			
			builder.setType(mimeType);
			
			if (text != null && text.length() > 0) {
				builder.setText(text);
			}
	
			if (url != null && url.length() > 0) {
				builder.setContentUrl(Uri.parse(url));
			}
	
			if (photo != null) {
				 try {
					//Create a temporary photo file.
					Random rnd = new Random();
					// A null suffix makes createTempFile use .tmp; the file lives in the cache
					// directory until the REQUEST_SHARE result deletes it.
					File f = File.createTempFile("plusphoto" + Integer.toString(rnd.nextInt()), null, mActivity.getCacheDir());
					Log.i("SharePhotoProvider", "Creating:" + f.getPath());
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(photo);
					fos.flush();
					fos.close();
					mPendingPhoto = f;
					//Route through the sharing provider
					builder.setStream(Uri.parse("content://" + mActivity.getPackageName() + ".share/photo/" + f.getName()));
					
				 }
				 catch(IOException e) {
					 // If writing fails, the share still opens, just without a photo.
					 e.printStackTrace();
				}
			}
			
			Intent i = builder.getIntent();
			// Started for a result so that onActivityResult can delete the temporary photo once
			// sharing ends.
			mActivity.startActivityForResult(i, REQUEST_SHARE);
		}
	}


}
