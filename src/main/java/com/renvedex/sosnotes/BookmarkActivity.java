/*
 * Lists the bookmarks returned by StorageTools.listOfBookmarkOf3Days on a portrait screen,
 * animates their icons with a timer, and opens a chosen document in DocumentActivity. initActivity
 * builds the views, the broadcast receiver, the animation Runnable and an adapter that shares
 * marBookmark. Each onResume starts UpdateListView to reload the list, registers the receiver for
 * "com.renvedex.sosnotes.service" and reschedules the timer; onPause undoes the last two.
 * Broadcasts either mark a document's bookmark or drop its symlink.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvedex.sosnotes.MainClass.ActivityMode;
import com.renvedex.sosnotes.state.DocumentActivityState;
import com.renvedex.sosnotes.tools.StorageTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookmarkActivity extends BaseActivity  implements AdapterView.OnItemClickListener{
	/**
	 * Boolean extra key; when it is absent, initActivity treats it as true, which turns on the
	 * cleanup in UpdateListView.
	 */
	public static final String MODEPROCESSING = "modeProcessing";  
	
	private static final String TAG = "BookmarkActivity";
	private ResponseReceiver receiver=null;
	private ListView mListView=null;
	private TextView mTextHeader=null;
	private ListFileAdapter adapter =null; 
	private ProgressBar mProgressbar=null;
	/**
	 * List handed to the adapter. onPostExecute replaces it with a fresh query and gives the new
	 * list to the adapter, and onItemClick indexes it by the clicked position, so both must hold
	 * the same items.
	 */
	private  ArrayList<FileRecord> marBookmark= null;
	private Handler mTimerHandler;
	private Runnable mUpdateIconTask;
	/**
	 * Passed as the only parameter of UpdateListView; true makes doInBackground delete the
	 * symlinks of animated bookmarks whose document file no longer exists.
	 */
	private Boolean mUpdateListFilter=false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // disable landscape-mode
        setContentView(R.layout.activity_bookmark);

   	    initActivity();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onPause() {
		super.onPause();	
		// Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		if (mTimerHandler!=null)
			mTimerHandler.removeCallbacks(mUpdateIconTask);

	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // Reloads on every resume; the task stops the animation timer while it loads and restarts
	    // it afterward.
	    new  UpdateListView().execute(mUpdateListFilter);

	    IntentFilter filter = new IntentFilter("com.renvedex.sosnotes.service");
		registerReceiver(receiver, filter);
	    if (mTimerHandler!=null)
	    {
	    	mTimerHandler.removeCallbacks(mUpdateIconTask);
	    	if (mUpdateIconTask!=null)
	        	mTimerHandler.postDelayed(mUpdateIconTask, 300);
	    }
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public class ResponseReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) {	
	    	String folder =  intent.getStringExtra("folderName");
	    	String document = intent.getStringExtra("documentName");
 
	    	// A missing extra defaults to 0, which equals Activity.RESULT_CANCELED, so a broadcast
	    	// without a result takes the failure branch; only RESULT_OK (-1) updates the icon.
	    	int result = intent.getIntExtra("result", 0);
			if (result==Activity.RESULT_OK)
			{
	    	    adapter.updateBookmark(folder, document,false);  // update bookmark icon in the list
				// play sound
				MainClass.PlayNewPdf(getApplicationContext());

			}
			else
			{
				StorageTools.deleteSymLinkFile(context,folder,document);  // remove symlink from user homepath
			}
		}
	}

    private void initActivity()
    {
       	mListView = (ListView)findViewById(R.id.bookmark_listView); 	
    	mListView.setOnItemClickListener(this);
    	
    	mProgressbar =(ProgressBar)findViewById(R.id.progressBar_bookmark);
    	mTextHeader = (TextView)findViewById(R.id.textHeader);  
    	DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
    	
    	String headerTxt = this.getResources().getString(R.string.app_bookmarks);
    	// The header reads the app_bookmarks string, a dash, and today's date in the locale's
    	// medium date style.
    	mTextHeader.setText(headerTxt + " - " +  dateFormat.format(new Date()));
        receiver = new ResponseReceiver();
        
    	// create task for icon animation
        mUpdateIconTask = new Runnable() {
            public void run() {
	    	   	eventTimeTask();
                    }
                };
                
        mUpdateListFilter= false;
        Intent intent = getIntent();
        // Defaults to true, so the cleanup runs unless the launching intent passes false.
        mUpdateListFilter = intent.getBooleanExtra(MODEPROCESSING,true);
        mTimerHandler = new Handler();
    	// The first animation tick comes 300 ms after creation; eventTimeTask then reschedules
    	// itself every 500 ms while the adapter reports an animation.
    	mTimerHandler.postDelayed(mUpdateIconTask,300);
       
    	marBookmark = new ArrayList<FileRecord>();
    	adapter = new ListFileAdapter(this.getApplicationContext(),android.R.layout.simple_list_item_1,marBookmark,this);    	
    	mListView.setAdapter(adapter);
     }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {
    	if (marBookmark!=null)
    	{
			// file name of the selected document
	 		String _documentname = marBookmark.get(position).mfilename;
			// The position is applied to marBookmark directly, which relies on the adapter showing
			// that same list in the same order.
			String _foldername = marBookmark.get(position).mfoldername;
			
			File   file=null;			
			String destPath= StorageTools.destinationSymLinkFile(this,_foldername,_documentname);
			if (destPath !=null)								
				file = new File(destPath);

			// Only an existing file ending in StorageTools.OPTISCAN_DOCUMENT_EXT is opened; a null
			// path or any other file makes the click do nothing.
			if ((file!=null)&&(file.exists())&&(destPath.endsWith(StorageTools.OPTISCAN_DOCUMENT_EXT)))
			{
			    // The parameters travel in this shared state object rather than as intent extras:
			    // the row's document and folder, page 1, the contrast bar hidden, and this screen
			    // as the previous mode.
			    DocumentActivityState parameters = MainClass.getDocumentActivityState();
			    parameters.mDocumentName = _documentname;
			    parameters.mFolderName   = _foldername;
			    parameters.mPage=1;
			    parameters.mIsHiddenContrastBar = true;
				parameters.prevMode = ActivityMode.BOOKMARK_ACTIVITY;
			    MainClass.mLastActivity=ActivityMode.DOCUMENT_ACTIVITY;
				Intent msgIntent = new Intent(this, DocumentActivity.class);
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(msgIntent);
			    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
			}			
		}
    }

	/**
	 * With an adapter, the task reposts itself only while hasAnimation is true, so the loop stops
	 * once no icon animates and restarts only from onResume or onPostExecute; the frame still
	 * advances on the last tick. Without an adapter, it keeps polling every 500 ms.
	 */
	protected void eventTimeTask()
	{
		if (adapter!=null)
		{
			if (adapter.hasAnimation())
				if (mTimerHandler!=null)
            		mTimerHandler.postDelayed(mUpdateIconTask,500);
			adapter.nextAnimation();
		}
		else
		if (mTimerHandler!=null)
    		mTimerHandler.postDelayed(mUpdateIconTask,500);
 	}
    
	@Override
    public void onBackPressed() {
    	// Back goes to CaseActivity; super is not called, so this activity is not finished here.
    	OnClickCase(null);
	}

    /**
     * Each button handler records its target in MainClass.mLastActivity, starts it without
     * animation, then plays the button sound.
     */
    public void OnClickScan(View target) {
    	MainClass.mLastActivity=ActivityMode.SCAN_ACTIVITY;
		Intent intent = new Intent(this, ScanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
  	 	MainClass.PlayButton3(this);		
	}

	public void OnClickCase(View target) {
  		MainClass.mLastActivity=ActivityMode.CASE_ACTIVITY;
		Intent intent = new Intent(this, CaseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
  	 	MainClass.PlayButton3(this);		
	}

	public void OnClickSettings(View target) {
  		MainClass.mLastActivity=ActivityMode.SETTINGS_ACTIVITY;
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
     	startActivity(intent);		
   	 	MainClass.PlayButton3(this);		
	}
	
	
    /**
     * Reloads the bookmark list while a progress bar is shown; the Boolean parameter decides
     * whether doInBackground first removes the symlinks of missing animated documents. The views,
     * handler and Runnable are held through weak references taken in onPreExecute.
     */
    private class UpdateListView  extends AsyncTask<Boolean,Integer,Boolean>{
    	private WeakReference<ListView> listViewReference;
    	private WeakReference<ProgressBar> progressBarReference;
    	private WeakReference<Handler> timerHandlerReference;
    	private WeakReference<Runnable> updateIconTaskReference;
    	
    	public UpdateListView()
	    {
	    	super();
	    }
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
	    	listViewReference = new WeakReference<ListView>(mListView);
	    	progressBarReference = new WeakReference<ProgressBar>(mProgressbar);
	    	ProgressBar refProgressBar = progressBarReference.get();
	    	if (refProgressBar!=null)
	    		refProgressBar.setVisibility(View.VISIBLE);
				
	    	timerHandlerReference = new WeakReference<Handler>(mTimerHandler);
	    	updateIconTaskReference = new WeakReference<Runnable>(mUpdateIconTask);
			Handler refTimerHandler = timerHandlerReference.get();
			if (refTimerHandler!=null)
				refTimerHandler.removeCallbacks(mUpdateIconTask);
		}

		@Override
		protected Boolean doInBackground(Boolean... params) 
		{   	
	    	ArrayList<FileRecord> arBookmark = StorageTools.listOfBookmarkOf3Days(getApplicationContext());
	    	// params[0] is mUpdateListFilter from onResume; false skips the cleanup, and the list
	    	// fetched here is then not used.
	    	if (params[0].equals(true))
	    	{
		    	int samples =arBookmark.size();
		    	for(int i=0;i<samples;i++)
		    	{
		    		FileRecord item=arBookmark.get(i);
	    			if (item.mbookmarkAnim==true) // look after the animated icon
	    			{	    				
						// update the current animated bookmark
					    String destPath= StorageTools.destinationSymLinkFile( getApplicationContext(), item.mfoldername,item.mfilename);
						File   documentFile =new File(destPath); 
						if(!documentFile.exists())
								StorageTools.deleteSymLinkFile(getApplicationContext(), item.mfoldername,item.mfilename);		// delete symlink file in user home path
					}	
				}
			}
			return true;
		}
		
		
	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
	    	ListView refListView = listViewReference.get();
	    	if (marBookmark!=null) 
				marBookmark.clear();
			// The list is queried again after the cleanup, and marBookmark is replaced even when
			// the list view has been collected.
			marBookmark = StorageTools.listOfBookmarkOf3Days(BookmarkActivity.this.getApplicationContext());
	    	if (refListView!=null)
	    	{
	    		// NOTE: change contain of listview inside UI Thread and not in AsyncTask
		    	adapter.setItems(marBookmark);
		    	ProgressBar refProgressBar = progressBarReference.get();
		    	if (refProgressBar!=null)
		    		refProgressBar.setVisibility(View.INVISIBLE);
				Handler refTimerHandler = timerHandlerReference.get();
				Runnable refUpdateIcontask = updateIconTaskReference.get();
				// The timer restarts 300 ms after loading only if both the handler and the
				// Runnable are still reachable.
				if ((refUpdateIcontask != null) && (refTimerHandler != null)) {
					refTimerHandler.removeCallbacks(refUpdateIcontask);
					refTimerHandler.postDelayed(refUpdateIcontask,300);
				}
		 	}
	    }
	}
}
