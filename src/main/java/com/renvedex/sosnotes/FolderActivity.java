/*
 * Lists the documents of one folder and lets the user open, delete, share or scan into it. The
 * folder name comes from the shared FolderActivityState, defaults to a configured initial folder,
 * and is reread on each resume. The document list is held in marDocuments and shown by a
 * ListFileAdapter, and UpdateListView reloads it from storage off the UI thread and hands it to
 * the adapter. A delete button toggles an edit mode that disables share and scan; its second press
 * deletes every checked document and reloads. Sharing chains request codes: 4 for the share
 * dialog, then 1 for the Dropbox dialog, whose shared name is mailed as a link.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvedex.sosnotes.state.DocumentActivityState;
import com.renvedex.sosnotes.state.FolderActivityState;
import com.renvedex.sosnotes.state.PropertiesActivityState;
import com.renvedex.sosnotes.tools.StorageTools;
import com.renvedex.sosnotes.tools.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FolderActivity extends Activity implements AdapterView.OnItemClickListener {
	private final static String TAG = "FolderActivity";

	private String mFolderName = null;
	private ListView mListView;
	private ListFileAdapter adapter;

	private ImageButton mCameraButton;
	/**
	 * Replaced by UpdateListView after each reload; positions from onItemClick index into it.
	 */
	private ArrayList<FileRecord> marDocuments = null;
	
	/**
	 * True while the list is in delete (edit) mode, between the first and second press of the
	 * delete button.
	 */
	private boolean editButtonOK;
	private ImageButton mEditButton;
	private String mDocumentnameToDelete;
	private ImageButton mShareButton;
	private ProgressBar mProgressbar;

	/**
	 * Show and hide the progress bar; passed to runOnUiThread around deletion.
	 */
	private Runnable mWaitStart;
	private Runnable mWaitStop;

	// __________________________________________________________
	// State Machine
	// __________________________________________________________
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        //_________________PORTRAIT MODE_________________
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //__________________Main Context_________________
		setContentView(R.layout.activity_folder);

		//__________________Main Init_________________
		initActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		FolderActivityState _FolderActivityState = MainClass.getFolderActivityState();

		// Folder Name = current folder
		mFolderName = _FolderActivityState.mFolderName;

		// Update prev-current Title Folder
		TextView _FolderTitle = (TextView) findViewById(R.id.folder_title);
		_FolderTitle.setText(mFolderName);

		mShareButton.setEnabled(true);
		mCameraButton.setEnabled(true);
		
		// In edit mode nothing is reloaded, so the checks the user has made survive a pause;
		// outside it the list is read again from storage.
		if(editButtonOK == true){
			new UpdateListView().execute(false);
		} else {
			new UpdateListView().execute(true);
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

	// __________________________________________________________
	// Init Main Activity
	// ____________________________________________________________________
	private void initActivity() {

		// Default Initial Folder Name
		FolderActivityState _FolderActivityState = MainClass.getFolderActivityState();
		String _initialFolderName = getResources().getString(R.string.storage_initialfolder);
		// The default is filled only when no folder is stored yet, so a folder chosen elsewhere is
		// kept.
		if (_FolderActivityState.mFolderName == null) {
			_FolderActivityState.mFolderName = _initialFolderName;
		}
		mFolderName = _FolderActivityState.mFolderName;

		// Update New current Title Folder
		TextView _FolderTitle = (TextView) findViewById(R.id.folder_title);
		_FolderTitle.setText(mFolderName);
	    
		// Main context: retrieve Id List
		mListView = (ListView) findViewById(R.id.folder_listView);
		mListView.setOnItemClickListener(this);

		// Main context: button
		mEditButton = (ImageButton) findViewById(R.id.folder_delDocument);
		editButtonOK = false;
		mEditButton.setImageResource(R.drawable.delete_file);
		mShareButton = (ImageButton) findViewById(R.id.folder_shareFolder);
		mCameraButton = (ImageButton) findViewById(R.id.folder_scanFolder);
		mProgressbar = (ProgressBar) findViewById(R.id.progressBar_folder);

		mWaitStart = new Runnable() {
			@Override
			public void run() {
				mProgressbar.setVisibility(View.VISIBLE);
			}
		};

		mWaitStop = new Runnable() {
			@Override
			public void run() {
				mProgressbar.setVisibility(View.INVISIBLE);
			}
		};

		// Starts empty; the first UpdateListView run from onResume fills it.
		marDocuments = new ArrayList<FileRecord>();
		adapter = new ListFileAdapter(getApplicationContext(), 
			android.R.layout.simple_list_item_1, marDocuments, this);
		mListView.setAdapter(adapter);
	}

	// __________________________________________________________
	// OnItemClick
	// ____________________________________________________________________
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (marDocuments != null) {
			String _documentname = marDocuments.get(position).mfilename;

			// The full path is the folder path, a slash, the document name and the document
			// extension; e.g. a name "notes" gives folder + "/notes" + OPTISCAN_DOCUMENT_EXT.
			String _FileNameWithPath = StorageTools.initFolder(mFolderName) + "/"
					+ _documentname + StorageTools.OPTISCAN_DOCUMENT_EXT;
			File _documentFile = new File(_FileNameWithPath);

			// Clicks on entries whose file no longer exists do nothing.
			if (_documentFile.exists() == true) {
				DocumentActivityState _DocumentActivityState = MainClass.getDocumentActivityState();
				_DocumentActivityState.mDocumentName = _documentname;
				_DocumentActivityState.mFolderName = mFolderName;
				// The document always opens on page 1 with the contrast bar hidden, and prevMode
				// records that it was opened from here.
				_DocumentActivityState.mPage = 1;
				_DocumentActivityState.mIsHiddenContrastBar = true;
				_DocumentActivityState.prevMode = MainClass.ActivityMode.FOLDER_ACTIVITY;

				MainClass.mLastActivity = MainClass.ActivityMode.DOCUMENT_ACTIVITY;

				Intent msgIntent = new Intent(this, DocumentActivity.class);
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(msgIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}

	// __________________________________________________________
	// Bouton BACK
	// __________________________________________________________
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back handler records the case screen as the last activity and finishes with a left
		// slide.
		OnClickBackFolder(null);
	}

	public void OnClickBackFolder(View target) {
		MainClass.mLastActivity = MainClass.ActivityMode.CASE_ACTIVITY;
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// __________________________________________________________
	// Clear document(s)
	// ____________________________________________________________________
	public void OnClickModifyDocument(View target) {

		// Second press: leave edit mode and delete whatever is checked.
		if(editButtonOK == true){
			editButtonOK = false;
			mEditButton.setImageResource(R.drawable.delete_file);
			mDocumentnameToDelete = "";
			mShareButton.setEnabled(true);
			mCameraButton.setEnabled(true);			

			// Start ProgressBar
			runOnUiThread(mWaitStart);

			// Find checked position
			int _maxElements = adapter.getSamples();
			// Every row up to the adapter's own count is checked by index, and each checked row's
			// document is deleted by name, so several can go in one pass; the deletions run on the
			// calling thread.
			for (int k = 0; k < _maxElements; k++) {
				boolean _checked = adapter.getItemCheckMode(k);
				if (_checked == true) {
					mDocumentnameToDelete = adapter.getItemDocumentname(k);

					// Delete document
					StorageTools.deleteDocument(this, mFolderName, mDocumentnameToDelete);
				}
			}
			// The adapter leaves edit mode before the reload starts.
			adapter.setEditMode(false);
			new UpdateListView().execute(true);

			// Stop ProgressBar
			runOnUiThread(mWaitStop);
		}
		else {
			// First press: enter edit mode and block share and scan until it ends.
			editButtonOK = true;
			mEditButton.setImageResource(R.drawable.undelete_file);
			mShareButton.setEnabled(false);
			mCameraButton.setEnabled(false);
			adapter.setEditMode(true);
		}
	}

	// __________________________________________________________
	// Share Folder
	// ____________________________________________________________________
	public void OnClickShareFolder(View target) {
		// The connection check takes the user's WiFi-only setting; with no usable connection an
		// alert explains why instead of sharing.
		boolean connectionOK = Utils.connectToInternetViaWifi(getApplicationContext(), MainClass.mSynchroWifi);
		if (connectionOK) {
			// Returns without any message if the folder does not exist.
			if (!StorageTools.IsFolder(mFolderName)) {
				return;
			} else {
				Intent _shareFolderIntent = new Intent(this, ShareFolderDialog.class);
				_shareFolderIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Request code 4; onActivityResult calls shareFolder only on RESULT_OK.
				startActivityForResult(_shareFolderIntent, 4);
			}
		} else {
			Intent aIntent = new Intent(this, AlertDialog.class);
			String msg;
			// A setting value of 1 means WiFi only, so the message asks for a WiFi connection.
			if (MainClass.mSynchroWifi == 1) {  // WiFi Only
				msg = getResources().getString(R.string.folder_connectivityfailed_wifi);
			} else {
				msg = getResources().getString(R.string.document_connectivityfailed);
			}
			aIntent.putExtra("title", "Internet");
			aIntent.putExtra("comment", msg);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Request code 2 has no branch in onActivityResult; the alert only informs.
			startActivityForResult(aIntent, 2);			
		}		
	}
	
	private void shareFolder(){
    	// Only Dropbox sharing is handled; with Dropbox inactive nothing happens.
    	if(MainClass.IsDropBoxActive() == true){	//_____________DROP BOX__________________________
        	//Display Message_______________________________
        	Intent dopboxIntent= new Intent(this, ShareDirDropboxDialog.class);
        	dopboxIntent.putExtra("folderName", mFolderName);
            String _name = getString(R.string.document_dropbox);
            dopboxIntent.putExtra("title",_name);
        	dopboxIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	// Request code 1 comes back with the shared name, handled in onActivityResult.
        	startActivityForResult(dopboxIntent, 1);
    	}
	}
    
    //_______Result from: ShareFolder dialog / Dropbox____________
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	//__________connectivity ShareFolder() menu______________
        if (requestCode == 4){			
        	if (resultCode == RESULT_OK)		shareFolder();
        }
    	//__________Drop Box menu______________
        if (requestCode == 1){
            if (resultCode == RESULT_OK){
                String _sharedName = data.getStringExtra("sharedName");
                // An empty shared name counts as failure and shows an alert instead of sharing.
                if (!_sharedName.isEmpty()) {
                    shareLink(_sharedName); //Share URL from dropbox
                } else {
                    String title = getString(R.string.document_dropbox);
                    onShareFailed(title);       //Show failure alert
                }
            }
		}
    }
    
    public void shareLink(String _url){	
         //_________Share url location via Email_____________
     	//Build Intent
     	Intent i = new Intent(Intent.ACTION_SEND);
     	// Plain text send intent; the chooser below lets the user pick the mail app.
     	i.setType("plain/text");
     	//Body (string url location)
     	String _mailFrom = getResources().getString(R.string.folder_sentfrom);
     	// The body is the localized sent-from text, a space, then the link; the subject is the
     	// folder name.
     	_mailFrom = _mailFrom + " " + _url;
     	i.putExtra(Intent.EXTRA_TEXT, _mailFrom );
     	//Subject mail
     	i.putExtra(Intent.EXTRA_SUBJECT, mFolderName);
     	//Display Email Activity & Select Email App
         String title = getResources().getString(R.string.document_email);
         startActivity(Intent.createChooser(i, title+"..."));
    }
    
    public void onShareFailed(String title){
	    Intent aIntent = new Intent(this, AlertDialog.class);
	    String msg = getResources().getString(R.string.folder_uploadfail);
	    aIntent.putExtra("title",title);
	    aIntent.putExtra("comment", msg);
		aIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(aIntent, 2);
    }

	// __________________________________________________________
	// Scan Document within the selected folder
	// ____________________________________________________________________
	public void OnClickScanFolder(View target) {
		
		//Init Tags & Bundle
		MainClass.getCameraStateActivity().mTagsAreaMode = true;

		// Properties are primed for a new document in this folder: no name and zero pages, with
		// paper code -1 set below for the first page.
		PropertiesActivityState _PropertiesActivityState = MainClass.getPropertiesActivityState();
		_PropertiesActivityState.mFolderName = mFolderName;
		_PropertiesActivityState.mDocumentName = null;
		_PropertiesActivityState.mNbPages = 0;

		//Init first Paper
		MainClass.getCameraStateActivity().mlastPaperCode = -1;

		MainClass.mLastActivity = MainClass.ActivityMode.CAMERA_ACTIVITY;

	    Intent intent = new Intent(this, CameraActivity.class);
	    startActivity(intent);
	}
	
	/**
	 * With argument true it reloads the folder's documents in the background and shows them; with
	 * false it only hides the progress bar. Weak references let a view that is gone be skipped
	 * rather than touched.
	 */
	private class UpdateListView extends AsyncTask<Boolean, Integer, Boolean> {
	    private WeakReference<ListView> listViewReference;
	    private WeakReference<ProgressBar> progressBarReference;
	    // Read off the UI thread, handed to marDocuments in onPostExecute
	    private ArrayList<FileRecord> documents;
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        listViewReference = new WeakReference<ListView> (mListView);
	        progressBarReference = new WeakReference<ProgressBar>(mProgressbar);
	        
	        ProgressBar refProgressBar = progressBarReference.get();
	        if (refProgressBar == null) return;
	        
	        refProgressBar.setVisibility(View.VISIBLE);
	    }
	    
	    @Override
	    protected Boolean doInBackground(Boolean... args) {
	        if (args[0]) {  // Reload the document list
	        	// Only the storage read happens off the UI thread; the result reaches marDocuments
	        	// and the adapter on the UI thread in onPostExecute.
	        	documents = StorageTools.ListOfDocumentInFolder(getApplicationContext(), mFolderName);
	            return true;
	        }
	        
	        // With false nothing is reloaded and onPostExecute only hides the progress bar.
	        return false;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean reloaded) {
	        if (reloaded) {
	        	// The new list replaces marDocuments and is given to the adapter, so click
	        	// positions index the same records the adapter shows.
	        	marDocuments = documents;
	        	ListView refListView = listViewReference.get();
		        
		        if (refListView == null) return;
		        
		        adapter.setItems(marDocuments);	        	
	        	ProgressBar refProgressBar = progressBarReference.get();
	            // If the progress bar reference is gone, the adapter has already been updated and
	            // only the hide is skipped.
	            if (refProgressBar == null) return;
	            refProgressBar.setVisibility(View.INVISIBLE);
	        }
	        else if (progressBarReference.get() != null)
	        	progressBarReference.get().setVisibility(View.INVISIBLE);
	    }
	}
}
