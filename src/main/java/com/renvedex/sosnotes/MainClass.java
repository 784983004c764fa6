/*
 * Process-wide hub for the app. It keeps user settings in static fields that mirror a private
 * preferences file, holds one shared state object per screen, and owns the PDF library setup, the
 * Dropbox and Facebook sessions and the analytics tracker. onCreate prepares the storage folders,
 * empties the hidden temp folder, creates the state objects and picks the first screen. Activities
 * then call the static setup methods, most of which are guarded by a static flag so later calls
 * return at once. Dropbox login starts in logInDropBox and is finished by initFinalDropBox. The
 * Facebook flow runs openFaceBookLogUI, then requestMeInfo, then getfaceBookGroup, and the async
 * callbacks reach the calling activity through weak references.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.renvedex.sosnotes.service.ProcessImageService;
import com.renvedex.sosnotes.state.CameraActivityState;
import com.renvedex.sosnotes.state.DocumentActivityState;
import com.renvedex.sosnotes.state.FacebookActivityState;
import com.renvedex.sosnotes.state.FolderActivityState;
import com.renvedex.sosnotes.state.MoveDocumentActivityState;
import com.renvedex.sosnotes.state.PropertiesActivityState;
import com.renvedex.sosnotes.tools.AccountDropBox;
import com.renvedex.sosnotes.tools.PlaySoundAsync;
import com.renvedex.sosnotes.tools.StorageTools;
import com.renvedex.sosnotes.tools.Utils;
import com.radaee.pdf.Global;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainClass extends Application {

	/**
	 * Identifies a screen or dialog, so shared code can tell which one was last active.
	 */
	public static enum ActivityMode {ACTIVITY_NONE,SCAN_ACTIVITY, FACEBOOK_ACTIVITY,CASE_ACTIVITY,BOOKMARK_ACTIVITY,SETTINGS_ACTIVITY,CAMERA_ACTIVITY,PROPERTIES_ACTIVITY,FOLDER_ACTIVITY,DOCUMENT_ACTIVITY,MOVEDOCUMENT_ACTIVITY,SHAREDOCUMENT_DIALOG,CHANGEDOCUMENT_DIALOG,CHANGEFOLDER_DIALOG,INTRO_ACTIVITY};
	
	/**
	 * onCreate sets this to SCAN_ACTIVITY, or to INTRO_ACTIVITY when the default scan folder did
	 * not exist at startup.
	 */
	public static ActivityMode mLastActivity;
	
	public static int mOpenTuto = 0;

  /**
   * Each setting from here to mVersionApp has a key in the preferences file. It is read by
   * initDefaultPreferences or restorePreferences and written by savePreferences, so a new setting
   * needs an entry in all three.
   */
  public static int mOptiscanMode = 0;
	public static int mOptiscanHD = 0 ;
	public static int mSynchroWifi = 0;
	public static int mDropBoxAuto = 0;
	public static int mOnceAutoCorrection = 0;
	/**
	 * Sounds play only when this is exactly 1. Both readers default it to 1 when the key is
	 * absent.
	 */
	public static int mSoundAlert;
	public static String mDropBoxLogin;
	public static String mFaceBookLogin;
	/**
	 * OAuth2 access token, where an empty string means no stored link. initDropBoxSession calls
	 * isEmpty() on it, so preferences must be loaded before that call.
	 */
	public static String mDropBoxToken;
	/**
	 * Version string read back from the last save. It defaults to the current version when the key
	 * is absent.
	 */
	public static String mVersionApp;
	
	/**
	 * Filled by initDefaultPreferences from is5Mpixels(). It only decides the default HD setting
	 * when no saved value exists.
	 */
	public static boolean mIs5MpixelsOver = false;
	
	/**
	 * savePreferences always stores this constant under "VersionApp", whatever mVersionApp holds.
	 */
	private static final String VERSION_OPTICSAN_APP = "Application v4.2.400.2208";
	
	private final static String TAG = "SOS Notes Main";
	
	private static Tracker tracker;
	
	private static CameraActivityState mCameraState;
	private static PropertiesActivityState mPropertiesState;
	private static FolderActivityState mFolderState;
	private static FacebookActivityState mFacebookState;
	private static DocumentActivityState mDocumentState;
	private static MoveDocumentActivityState mMoveDocumentState;

    private final static String FBAPP_KEY = "YOUR_FACEBOOK_APP_ID";

    /**
     * Graph user id set by requestMeInfo. It prefixes both the groups path and the wall feed path.
     * It is reset to "" by initFacebookSession and closeFacebook.
     */
    private static String mFBUserID;
    private static String mFBGroupPath;
    /**
     * Parallel lists, so name i belongs to id i. They stay null until initFacebookSession
     * allocates them, and closeFacebook and getfaceBookGroup call clear() on them.
     */
    private static ArrayList<String> mFBGrpName = null;
    private static ArrayList<String> mFBGrpId = null;
    
    private final static String DBAPP_KEY = "YOUR_DROPBOX_APP_KEY";
    private final static String DBAPP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	
	public static CameraActivityState getCameraStateActivity() {return mCameraState;}
	
	public static String getAppVersion() {return VERSION_OPTICSAN_APP;}
	
	public static PropertiesActivityState getPropertiesActivityState() {return mPropertiesState;}
	
	public static DocumentActivityState getDocumentActivityState() {return mDocumentState;}
	
	public static MoveDocumentActivityState getMoveDocumentActivityState() {return mMoveDocumentState;}
	
	public static FolderActivityState getFolderActivityState() {return mFolderState;}
	
	public static FacebookActivityState getFacebookActivityState() {return mFacebookState;}
	
	private static DropboxAPI<AndroidAuthSession> mDBApi;
	
	public static DropboxAPI<AndroidAuthSession> getDropBoxAPI() {return mDBApi;}

	/**
	 * Also registered as the library's active session. closeFacebook replaces it with a new
	 * unopened session.
	 */
	private static Session mFBSession;
	
	/**
	 * Returns the library's active session rather than the field. The two match whenever
	 * initFacebookSession or closeFacebook set them.
	 */
	public static Session getFBSession() {return Session.getActiveSession();}
	
	public static ArrayList<String> getFBGprName() {return mFBGrpName;}
	
	public static ArrayList<String> getFBGrpID() {return mFBGrpId;}
	/**
	 * One-shot guards for the setup methods below. Each is set after the first call, and only
	 * CleanPdfLibrary resets one.
	 */
	private static boolean mInitPDFLib = false;
	private static boolean mRestoreOldPDF = false;
	private static boolean mInitParameters = false;
	private static boolean mInitDropBox = false;
	private static boolean mInitFaceBook = false;
	private static boolean mInitIntro = false;
	
	/**
	 * Initializes the PDF library at most once per process, until CleanPdfLibrary clears the flag.
	 * The flag is set even when the library was already initialized.
	 */
	public static void LoadPdfLibrary(Activity act)
	{
		if(!mInitPDFLib)
		{
			// init PDF lib !!!
			Global.Init(act, 2, "YOUR_COMPANY", "licensee@company.example","YOUR_LICENSE_KEY");
		}
		
		mInitPDFLib = true;
	}
	
	/**
	 * Removes the PDF library's temp files only if it was initialized. Clearing the flag lets the
	 * next LoadPdfLibrary initialize it again.
	 */
	public static void CleanPdfLibrary()
	{
		if(mInitPDFLib)
		{
			// close PDF lib !!!
			Global.RemoveTmp();
		}
		
		mInitPDFLib = false;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	//		Scannage d'une page à reprendre.
	//		- Recherche les documents en pages à sauvegarder.
	//		- Puis sauvegarde en tâche de fond via le service ProcessImageService
	//
	public static void restoreOldScannedDocument(Activity act)
	{
		// Runs once per process. Each subfolder of the hidden temp folder holds pages left by an
		// earlier scan. A folder whose first listed entry starts with "$_$page" is linked as a new
		// document in the initial folder and handed to ProcessImageService. Any other non-empty
		// folder is emptied and deleted, and empty folders are left as they are.
		if(!mRestoreOldPDF)
		{
			// Get tmp page
			ArrayList<String> arTmpDirs = StorageTools.ListOfDirInTmpFolder();

			int nbDirs = arTmpDirs.size();
	
			for(int i = 0; i < nbDirs; i++)
			{
				String tmpFolderName = arTmpDirs.get(i);
				
				String foldername = act.getResources().getString(R.string.storage_initialfolder);
				
				// A fresh document name is generated in the initial folder for every temp folder
				// visited.
				String documentName = StorageTools.newDocumentName(act, foldername);
				
				String pathTmp = StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER)+"/"+tmpFolderName;
				
				ArrayList<String> arPageList = StorageTools.ListOfPagesInTmpFolder(tmpFolderName);
				int nbPages = arPageList.size();
				
				if(nbPages > 0)
				{
					// Only the first entry of the listing is checked to choose the case.
					if(arPageList.get(0).startsWith("$_$page"))
					{
						// Create new pdf name
						StorageTools.addSymLinkFile(act, foldername, documentName, pathTmp);
	
						// Launch pdf creation in background mode
						Intent msgIntent = new Intent(act, ProcessImageService.class);
						msgIntent.putExtra("documentName",documentName);
						msgIntent.putExtra("folderName",foldername);
						msgIntent.putExtra("tmpFolderName",tmpFolderName);
						// Processing mode and HD mode are both fixed to 0 here, not taken from the
						// current settings.
						msgIntent.putExtra("modeProcessing", 0 );
						msgIntent.putExtra("modeHD", 0 );
						act.startService(msgIntent);
					}
					else
					{
						StorageTools.cleanTmpFolder(tmpFolderName);
						
						StorageTools.deleteTmpFolder(tmpFolderName);
					}
				}
			}
		}
		
		mRestoreOldPDF = true;
	}
	
	/**
	 * The default folder's existence is tested before initFolder creates it. On a first run the
	 * folder is missing, so the intro screen is chosen. Moving the initFolder call above the test
	 * would make every run look like a later one.
	 */
	public void onCreate() 
	{
		StorageTools.initDefaultFolder(this);
		
		String DefaultScanFolder = StorageTools.getDefaultFolder();
		if(StorageTools.IsFolder(DefaultScanFolder))
		{
			mInitIntro = true;
		}
		else
		{
			mInitIntro = false;
		}
		
		StorageTools.initFolder(StorageTools.getDefaultFolder());
		StorageTools.initPrivateFolder(this,StorageTools.OPTISCAN_FAVORITE_FOLDER);
		
		StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER);
		// Empties the hidden temp folder on every process start, after making sure it exists.
		StorageTools.cleanFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER);
		 // initialisiation des states activities
		mCameraState = new CameraActivityState();
		mPropertiesState = new PropertiesActivityState();
		mDocumentState = new DocumentActivityState();
		mFolderState = new FolderActivityState();
		mMoveDocumentState = new MoveDocumentActivityState();
	    mFacebookState = new FacebookActivityState();
	    
	    mLastActivity = ActivityMode.SCAN_ACTIVITY;
	    if(!mInitIntro)
	    {
	    	mInitIntro = true;
	    	mLastActivity = ActivityMode.INTRO_ACTIVITY;
	    }
	    
	    // Foreground.init is called only on API level 14 or later.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
		    Foreground.init(this);
		}
	}
	
	/**
	 * Loads the settings only on its first call; later calls just re-set the flag. Its defaults
	 * differ from restorePreferences: OptiscanHD defaults to 1 when the back camera qualifies, and
	 * OnceAutoCorrection defaults to 1 instead of 0.
	 */
	public static void initDefaultPreferences(Activity act)
	{
		SharedPreferences sharedPref = act.getSharedPreferences("com.renvedex.sosnotes.pereferences", Activity.MODE_PRIVATE);
		
		if(!mInitParameters)
		{
      mOptiscanMode = sharedPref.getInt("OptiscanMode", 0);
			// Opens and releases the camera; one held elsewhere counts as under 5 Mpixels.
			mIs5MpixelsOver = is5Mpixels();
			if(mIs5MpixelsOver)
			{
				mOptiscanHD = sharedPref.getInt("OptiscanHD", 1);
			}
			else
			{
				mOptiscanHD = sharedPref.getInt("OptiscanHD", 0);
			}
			mDropBoxAuto = sharedPref.getInt("DropBoxAuto", 0);
			mSynchroWifi = sharedPref.getInt("SynchroWifi", 0);
			mOpenTuto = sharedPref.getInt("OpenTuto", 0);
			mSoundAlert = sharedPref.getInt("SoundAlert", 1);
			
			mDropBoxLogin = sharedPref.getString("DropboxLogin", "");
			mDropBoxToken = sharedPref.getString("DropboxToken", "");
			mFaceBookLogin = sharedPref.getString("FacebookLogin", "");
			
			mOnceAutoCorrection = sharedPref.getInt("OnceAutoCorrection", 1);
			mVersionApp = sharedPref.getString("VersionApp", VERSION_OPTICSAN_APP);
		}
		
		mInitParameters = true;
	}
	
	/**
	 * commit() writes the file synchronously before returning. The login strings and token are
	 * written as they stand in the fields.
	 */
	public static void savePreferences(Activity act)
	{
		SharedPreferences sharedPref = act.getSharedPreferences("com.renvedex.sosnotes.pereferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putInt("OptiscanMode", mOptiscanMode);
		editor.putInt("OptiscanHD", mOptiscanHD);
		editor.putInt("DropBoxAuto", mDropBoxAuto);
		editor.putInt("SynchroWifi", mSynchroWifi);
		editor.putInt("OpenTuto", mOpenTuto);
		editor.putInt("SoundAlert", mSoundAlert);
		
		editor.putString("DropboxLogin",mDropBoxLogin);
		editor.putString("DropboxToken",mDropBoxToken);
		editor.putString("FacebookLogin",mFaceBookLogin);
		
		editor.putInt("OnceAutoCorrection", mOnceAutoCorrection);
		editor.putString("VersionApp",VERSION_OPTICSAN_APP);
		
		editor.commit();
	}
	
	/**
	 * Reloads every setting unconditionally, with no guard flag and no camera check. Missing keys
	 * give OptiscanHD 0 and OnceAutoCorrection 0.
	 */
	public static void restorePreferences(Activity act)
	{
		SharedPreferences sharedPref = act.getSharedPreferences("com.renvedex.sosnotes.pereferences", Activity.MODE_PRIVATE);
		
		mOptiscanMode = sharedPref.getInt("OptiscanMode", 0);
		mOptiscanHD = sharedPref.getInt("OptiscanHD", 0);
		mDropBoxAuto = sharedPref.getInt("DropBoxAuto", 0);
		mSynchroWifi = sharedPref.getInt("SynchroWifi", 0);
		mOpenTuto = sharedPref.getInt("OpenTuto", 0);
		mSoundAlert = sharedPref.getInt("SoundAlert", 1);
		
		mDropBoxLogin = sharedPref.getString("DropboxLogin", "");
		mDropBoxToken = sharedPref.getString("DropboxToken", "");
		mFaceBookLogin = sharedPref.getString("FacebookLogin", "");
		
		mOnceAutoCorrection = sharedPref.getInt("OnceAutoCorrection", 0);
		mVersionApp = sharedPref.getString("VersionApp", VERSION_OPTICSAN_APP);
	}
	
	/**
	 * Builds the Dropbox API object once. With a stored token the session is built from that
	 * token. Without one it is built from the app keys alone and stays unlinked until the user
	 * logs in.
	 */
	public static void initDropBoxSession() 
	{
		if(!mInitDropBox)
		{
		    AppKeyPair appKeys = new AppKeyPair(DBAPP_KEY, DBAPP_SECRET);
		    AndroidAuthSession session;
		    if(!mDropBoxToken.isEmpty())
		    {
		    	session = new AndroidAuthSession(appKeys,mDropBoxToken);
	    	}
		    else
		    {
		    	session = new AndroidAuthSession(appKeys);
		    }
		    mDBApi = new DropboxAPI<AndroidAuthSession>(session);
		    
	    	mInitDropBox = true;
		}
	}
	
	/**
	 * Completes a login begun by logInDropBox. It does nothing unless
	 * Utils.connectToInternetViaWifi returns true and the API exists. It acts only when the
	 * session reports a successful authentication.
	 */
	public static void initFinalDropBox(Activity act) 
	{
		
		boolean connectivity = Utils.connectToInternetViaWifi(act.getApplicationContext(),0); 
		
		if (connectivity && mDBApi != null) 
		{
			AndroidAuthSession session = mDBApi.getSession();
				
			// The next part must be inserted in the onResume() method of the activity from which session.startAuthentication() was called, so
		    // that Dropbox authentication completes properly.
		    if (session.authenticationSuccessful()) 
		    {
		        try 
		        {
		        	// Mandatory call to complete the auth:
		        	session.finishAuthentication();
		        
		        	// store this access token somewhere, so you can get an authenticated DropboxAPI object later:
	        		mDropBoxToken = mDBApi.getSession().getOAuth2AccessToken();
	        		// Exact class comparison, so a subclass of SettingsActivity will not run the
	        		// account lookup.
	        		if(act.getClass() == SettingsActivity.class)
	        		{
	        			AccountDropBox acc = new AccountDropBox(mDBApi, (SettingsActivity)act);
	        			acc.execute();
	        		}
	        		MainClass.savePreferences(act);
		        } 
		        catch (IllegalStateException e) 
		        {
		        } 
		    }
		}
	}
	
	/**
	 * Starts the OAuth2 flow only when the session is not already linked. The result is picked up
	 * later by initFinalDropBox.
	 */
	public static void logInDropBox(Activity act) 
	{			
		if (mDBApi != null && !mDBApi.getSession().isLinked())
		{
			mDBApi.getSession().startOAuth2Authentication(act.getApplicationContext());
		}
	}
	
	/**
	 * False when the API object has not been built yet.
	 */
	public static boolean IsDropBoxActive()
	{
		return mDBApi != null ? mDBApi.getSession().isLinked() : false;
	}
	
	/**
	 * Unlinks the session, clears the stored token and saves at once, so the next start builds an
	 * unlinked session.
	 */
	public static void logOutDropBox(SettingsActivity act) 
	{
		if (mDBApi != null) 
		{
			mDBApi.getSession().unlink();
			mDropBoxToken = "";
			MainClass.savePreferences(act);
			if(act.getClass() == SettingsActivity.class)
			{
				act.setAccountDropbox("");
			}
		}
	}
	
	/**
	 * Requires initFacebookSession first, because mFBSession and mFBUserID are dereferenced
	 * directly. It runs only when the session is open and a user id is known, and it requests
	 * "<userId>/groups".
	 */
	public static void getfaceBookGroup(Activity act)
	{
		final WeakReference<Activity> actOpen = new WeakReference<Activity>(act);
		
		if(mFBSession.isOpened() && !mFBUserID.isEmpty())
		{
			//reading the groups list associated with the user
			mFBGroupPath = mFBUserID+"/groups";
			Request.executeGraphPathRequestAsync(mFBSession, mFBGroupPath, new Request.Callback() 
			{
				@Override
				public void onCompleted(Response response) 
				{
					 // Runs when the request completes. A response with an error or without a
					 // graph object leaves the lists as they are.
					 GraphObject graphObject = response.getGraphObject();
					 FacebookRequestError error = response.getError();
					 if(error == null && graphObject != null)
					 {
					     // we got the result fine
						 JSONObject innerJSONObject = graphObject.getInnerJSONObject();
						 try 
					     {
							// getJSONArray throws before the lists are cleared when "data" is
							// missing, so the old lists survive. A bad item later on leaves only
							// the items read before it.
							JSONArray data = innerJSONObject.getJSONArray("data");
							int nbGrp = data.length();
							
							mFBGrpName.clear();
							mFBGrpId.clear();
							
							Activity actRef = actOpen.get();
							
							// Listening screens are refreshed after each item is added. On an
							// empty result only FacebookActivity is refreshed.
							if(nbGrp > 0)
							{
								for(int i = 0; i < nbGrp; i++)
								{
									JSONObject item = data.getJSONObject(i);
									String grpName = item.getString("name");
									String grpId = item.getString("id");
									
									mFBGrpName.add(grpName);
									mFBGrpId.add(grpId);
									
									if(actRef != null && actRef.getClass() == SettingsActivity.class)	
									{
										((SettingsActivity)actRef).updateGroupFacebook();
									}
									
									if(actRef != null && actRef.getClass() == FacebookActivity.class)
									{
										((FacebookActivity)actRef).updateGroupFacebook();
									}
								}
							}
							else
							{
								if(actRef != null && actRef.getClass() == FacebookActivity.class)
								{
									((FacebookActivity)actRef).updateGroupFacebook();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 }
				}
			});
		}
	}
	
	/**
	 * Requires an initialized session. On success it stores the user id and shows the name on
	 * SettingsActivity when allowLogUI is true. It asks for "publish_actions" if that permission
	 * is missing, then fetches the groups. An error response ends the chain.
	 */
	public static void requestMeInfo(Activity act, boolean allowLogUI)
	{
		final WeakReference<Activity> actOpen = new WeakReference<Activity>(act);
		final boolean allowUIOPen = allowLogUI;
		
		if (mFBSession.isOpened()) 
		{
			// make request to the /me API
			Request.executeMeRequestAsync(mFBSession, new Request.GraphUserCallback() {

				// callback after Graph API response with user
				// object
				@Override
				public void onCompleted(GraphUser user, Response response) 
				{
					FacebookRequestError error = response.getError();
					if(error == null)
					{
						mFBUserID = user.getId();
						
						Activity actRef = actOpen.get();
						//--- update the user interface with fb personal info
						if(allowUIOPen && actRef != null && actRef.getClass() == SettingsActivity.class)	
						{
							String fbName = user.getName();
							if(fbName == null)
							{
								// Shown when the graph user has no name.
								fbName="--";
							}
							((SettingsActivity)actRef).setAccountFacebook(fbName);
						}
						//---- acquiring the publish permission fb
						if (!mFBSession.getPermissions().contains("publish_actions")) 
						{
							Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(actRef, Arrays.asList("publish_actions"));
							mFBSession.requestNewPublishPermissions(newPermissionsRequest);
						}
						//--- retrieving the groups associated
						getfaceBookGroup(actRef);
					}
				}
			});
		}
	}
	
	/**
	 * Posts a link share to the user's wall when toWall is true, otherwise to the group's feed.
	 * The post is sent only when the session is open and groupID is not empty, even for a wall
	 * post. Errors are not reported; success closes the caller when it is a
	 * ProgressFacebookDialog.
	 */
	public static void postDocument(Activity act, String groupID, boolean toWall, String shareLink, String message, String name, String description, String caption) 
	{
		final WeakReference<Activity> actOpen = new WeakReference<Activity>(act);
		
		JSONObject params = new JSONObject();
		
		try 
		{
			params.put("name", name);
			params.put("message", message);
			params.put("link", shareLink);
			params.put("caption", caption);
			params.put("description", description);
			params.put("picture", "http://www.notes.example/images/fbshare.png");
			
			GraphObject paramsGO = GraphObject.Factory.create(params);
			
			if(getFBSession().isOpened() && !groupID.isEmpty())
			{
				String graphFeed;
				if(toWall)
				{
					graphFeed = mFBUserID+"/feed";
				}
				else
				{
					graphFeed = groupID+"/feed";
				}
				
				Request.executePostRequestAsync(getFBSession(), graphFeed, paramsGO, new Request.Callback() 
				{
					@Override
					public void onCompleted(Response response) 
					{
						GraphObject graphObject = response.getGraphObject();
						FacebookRequestError error = response.getError();
						 
						if(error == null && graphObject != null)
						{
							Activity actRef = actOpen.get();
							if(actRef != null && actRef.getClass() == ProgressFacebookDialog.class)
							{	
								//----close
								((ProgressFacebookDialog)actRef).OnFinishFacebook();
							}
						}
					}
				});
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the session only if it is not open yet, and only when a cached token was loaded or the
	 * caller allows the login UI. The open asks for profile and group permissions through single
	 * sign-on with fallback.
	 */
	public static void openFaceBookLogUI(Activity act, boolean allowLogUI)
	{
		final WeakReference<Activity> actOpen = new WeakReference<Activity>(act);
		final boolean allowUIOPen = allowLogUI;
		
		Session session = Session.getActiveSession();
	    
	    if(session != null)
	    {
		    if(SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLogUI)
		    {
			    // we have a cached auth-token,
			    // but do not want to throw up a login UI unless the user explicitly clicks the logon button
			    if (!session.isOpened())
			    {
			        // we do not have a valid access token or an active session
			        Session.OpenRequest request = new Session.OpenRequest(act);    
			        request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			        request.setPermissions(Arrays.asList("public_profile","user_managed_groups"));
			        Session.StatusCallback loginBack = new Session.StatusCallback() 
			        {
			            // OPENED continues with requestMeInfo, and a failed login resets
			            // everything through closeFacebook. Either path is skipped if the activity
			            // has been collected.
			            public void call(Session _session, SessionState state, Exception exception)
			            {
			                Activity actRef = actOpen.get();
			                if (state == SessionState.OPENED && actRef != null)
			                {
			                	requestMeInfo(actRef, allowUIOPen);
							}
			                if (state == SessionState.CLOSED_LOGIN_FAILED && actRef != null)
			                {
			                	closeFacebook(actRef);
			                }
			            }
			        };
			        request.setCallback(loginBack);
			        Session.getActiveSession().openForPublish(request);		 
			    } 
		    }
	    }
	}
	
	/**
	 * Runs once. The lists must be allocated before closeFacebook is called, because it clears
	 * them. That call closes the session it just built, clears the token cache and installs a
	 * fresh session, so each process starts logged out with mFaceBookLogin emptied.
	 */
	public static void initFacebookSession(Activity act) 
	{
		if(!mInitFaceBook && mFBSession == null)
		{
			Session.Builder sesionBuilder = new Session.Builder(act.getApplicationContext());
			sesionBuilder.setApplicationId(FBAPP_KEY);
			mFBSession = sesionBuilder.build();
			Session.setActiveSession(mFBSession);
			
			mInitFaceBook = true;
			
			mFBGrpName = new ArrayList<String>();
			mFBGrpId = new ArrayList<String>();
			mFBGroupPath = "";
			mFBUserID = "";
			
			closeFacebook(act);
		}
	}
	
	/**
	 * Counts both OPENED and OPENED_TOKEN_UPDATED as active.
	 */
	public static boolean IsFacebookActive()
	{
		Session session = Session.getActiveSession();
		return session != null && 
			   (SessionState.OPENED.equals(session.getState()) || SessionState.OPENED_TOKEN_UPDATED.equals(session.getState()));
	}
	
	/**
	 * Clears the Settings screen first, then closes the session and deletes its cached token. It
	 * resets the user id, group data and login name; the login name is not saved here. A new
	 * unopened session is then installed, so getFBSession does not return null afterwards. The
	 * lists must already exist.
	 */
	public static void closeFacebook(Activity act) 
	{
		Session session = Session.getActiveSession();
		if(session != null)
		{
			if(session != null)
			{
				if(act.getClass() == SettingsActivity.class)	
				{
					((SettingsActivity)act).setAccountFacebook("");
					((SettingsActivity)act).updateGroupFacebook();
				}
				session.closeAndClearTokenInformation();
				Session.setActiveSession(null);
				
				mFBGrpName.clear();
				mFBGrpId.clear();
				mFBSession = null;
				mFBUserID = "";
				mFaceBookLogin = "";
				mFBGroupPath = "";
				
				Session.Builder sesionBuilder = new Session.Builder(act.getApplicationContext());
				sesionBuilder.setApplicationId(FBAPP_KEY);
				mFBSession = sesionBuilder.build();
				Session.setActiveSession(mFBSession);
			}
		}
	}

	/**
	 * The play helpers differ only in the sound resource. Each starts an async player per call and
	 * does nothing unless mSoundAlert is 1.
	 */
	public static void PlayNewPdf(Context context)
	{
		if(mSoundAlert == 1)
		{
			PlaySoundAsync play = new PlaySoundAsync(context, R.raw.newpdf);
			play.execute();	
		}
	}
	
	public static void PlayScanPhoto(Context context)
	{
		if(mSoundAlert == 1)
		{
			PlaySoundAsync play = new PlaySoundAsync(context, R.raw.scanphoto);
			play.execute();	
		}
	}
	
	public static void PlaysendPdf(Context context)
	{
		if(mSoundAlert == 1)
		{
			PlaySoundAsync play = new PlaySoundAsync(context, R.raw.sendpdf);
			play.execute();	
		}
	}
	
	public static void PlayButton1(Context context)
	{
		if(mSoundAlert == 1)
		{
			PlaySoundAsync play = new PlaySoundAsync(context, R.raw.button1);
			play.execute();	
		}
	}

	public static void PlayButton2(Context context)
	{
		if(mSoundAlert == 1)
		{
			PlaySoundAsync play = new PlaySoundAsync(context, R.raw.button2);
			play.execute();	
		}
	}
	
	public static void PlayButton3(Context context)
	{
		if(mSoundAlert == 1)
		{
			PlaySoundAsync play = new PlaySoundAsync(context, R.raw.button3);
			play.execute();	
		}
	}
	
	/**
	 * Android calls onTerminate only in emulated process environments. On devices the temp folder
	 * is emptied again at the next onCreate.
	 */
	public void onTerminate()
	{

		stopGoogleAnalytics();
		
	    // Removes the Application Cache
		StorageTools.cleanFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER);
	    
		CleanPdfLibrary();
	}
	
	/**
	 * Chooses the back-facing camera, opens it and reports whether any supported picture size is
	 * large enough and close to 4:3. The camera is released before returning, so other screens can
	 * open it.
	 */
	public static boolean is5Mpixels()
	{
		boolean is5Mpixels = false;
		
		// camera numberID
		// Find the total number of cameras available
		int numberOfCameras = 0;
						
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		// Find the ID of the back-facing camera
	    int defaultCameraId = 0;
						
	    numberOfCameras = Camera.getNumberOfCameras();
	    // With several back cameras the last one wins; with none, id 0 is used.
	    for (int i = 0; i < numberOfCameras; i++) {
	        Camera.getCameraInfo(i, cameraInfo);
	        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	        	defaultCameraId = i;
	        }
	    }
	    
	    // camera; one held by another app can't be measured and counts as not 5 Mpixels
	    Camera cam;
	    try {
	    	cam = Camera.open(defaultCameraId);
	    } catch (RuntimeException e) {
	    	return is5Mpixels;
	    }
	    Camera.Parameters param = cam.getParameters();

		// A size must exceed both minimums: 1862 on the short side and 2483 on the long side.
		int minPictureWidth = 1862;
		int minPictureHeight = 2483;
		
		// parsing picture size
		List<Camera.Size> sizePicture = param.getSupportedPictureSizes();
        if(sizePicture != null)
        {
            for (int i = 0; i < sizePicture.size(); i++)
            {
            	Camera.Size sz = sizePicture.get(i);
            	int _width = sz.width;
            	int _height = sz.height;
                // Sizes are turned to portrait, so _width is the short side and _height the long
                // side.
                if(_width > _height)
                {
                	_width = sz.height;
                	_height = sz.width;
                }
            	
                // For 2592x1944: short side 1944, long side 2592, ratio 1.3333, which is 0.0033
                // from 1.33 and passes. The sides 1944 > 1862 and 2592 > 2483 also pass. For
                // 1920x1080 the ratio is 1.78, so it fails.
                boolean isAspect = (Math.abs(((float)_height/_width)-1.33F) < 0.03F);
            	if(_width > minPictureWidth && _height > minPictureHeight && isAspect)
            	{
            		is5Mpixels = true;
            	}
            }
        }
	    
	    cam.release();
	    
	    return is5Mpixels;
	}

	/**
	 * Until this runs, tracker is null and both send methods do nothing. Only errors are logged by
	 * the library.
	 */
	public static void initGoogleAnalytics(Activity act)
	{
		tracker = GoogleAnalytics.getInstance(act).getTracker("UA-XXXXXXXX-X");
		
		GoogleAnalytics.getInstance(act).getLogger().setLogLevel(Logger.LogLevel.ERROR);
	}
	
	public static void sendScreenGoogleAnalytics(String screenName)
	{
		if(tracker != null)
		{
			HashMap<String, String> hitParameters = new HashMap<String, String>();
			// "&t" sets the hit type and "&cd" the screen name for the tracker.
			hitParameters.put("&t", "appview");
			hitParameters.put("&cd", screenName);
			tracker.send(hitParameters);
		}
	}
	
	public static void sendEventGoogleAnalytics(String cat, String act, String lab, int val)
	{
		if(tracker != null)
		{
			// MapBuilder.createEvent takes the value as a Long, so the int is boxed here.
			Long valL = new Long(val);
			tracker.send(MapBuilder.createEvent(cat, act, lab, valL).build());
		}
	}
	
	private static void stopGoogleAnalytics()
	{
	}
}
