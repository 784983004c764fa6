/*
 * Lists the stored folders and, while a search is open, all documents gathered from those folders,
 * and sends taps on either list or the toolbar buttons to the matching screen. onCreate wires the
 * SearchView, then initActivity builds both ListViews over empty lists. onResume starts an
 * UpdateListView task that reads folders and documents off the UI thread and hands both lists to
 * their adapters in onPostExecute. The editButtonOK flag switches the delete button between
 * entering check mode and deleting the checked folders; while it is set, folder taps and the
 * resume reload are skipped. Dialog replies come back in onActivityResult: request code 1 carries
 * a new folder name, 3 a delete confirmation, and 2 only shows a notice whose result is ignored.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;

import com.renvedex.sosnotes.MainClass.ActivityMode;
import com.renvedex.sosnotes.state.DocumentActivityState;
import com.renvedex.sosnotes.state.FolderActivityState;
import com.renvedex.sosnotes.tools.ExportTool;
import com.renvedex.sosnotes.tools.StorageTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

//------------------------------------------------------------------------------------------
// Activity of the case class
// All folders and documents are listed in this class.
//------------------------------------------------------------------------------------------
public class CaseActivity  extends Activity implements OnItemClickListener 
{
    private static final String TAG = "CaseActivity";
    // Folder list view and wait indicator
	private ListView  mListView;
	private ProgressBar mProgressbar;
	// List for folder records
	private ArrayList<FolderRecord> marFolders = null;
	// Folder list Adapter
    private ListFolderAdapter folderAdapter;
    // Document list and adapter
    private ListView documentsListView;
    /**
     * Flat list of documents from every folder. UpdateListView replaces it as a whole, and the
     * document click handler treats null as nothing to open.
     */
    private ArrayList<FileRecord> documents = null;
	private ListFileAdapter documentsAdapter;
    // Show / hide the wait indicator
    private Runnable mWaitStart;
    private Runnable mWaitStop;
    // Edit and add buttons
    private ImageButton mEditButton;
    private ImageButton mAddButton;

    /**
     * Name of the checked folder being deleted. It is reset to empty each time check mode ends,
     * and overwritten with the name read from the confirmation reply.
     */
    private String mFoldernameToDelete;
    /**
     * True while the folder list is in check mode for deletion. Folder taps then do not open a
     * folder, and onResume keeps the current list so the checks survive.
     */
    private boolean editButtonOK;
    // Main bar menu (hidden for search)
    private View mainMenuBar;
    // Documents search engine
    private SearchView searchView;
    /**
     * Placeholder shown instead of the SearchView when no search is running; the start and stop
     * search methods swap the two.
     */
    private View searchFakeInput;
    //------------------------------------------------------------------------------------------
    // Default initialization
    //------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_case);
      
        // The SearchView gets the searchable configuration registered for this component, so a
        // submitted search can come back as an ACTION_SEARCH intent handled in onNewIntent.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
        	
            public boolean onClose() {
            	// Closing the search restores the folder list and the toolbar. Returning false
            	// keeps the SearchView's own close behaviour.
            	stopDocumentsSearch();
            	return false;
            }
        });
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
	            // Returning false leaves submit to the SearchView's default handling, since
	            // filtering has already happened as the text changed.
	            return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Each text change refilters the document list, so the results follow the typing
				// live.
				searchDocument(newText);
	            return false;
			}
		});
		searchFakeInput = findViewById(R.id.searchFakeInput);
        // Initialization
        initActivity();
    }
    
    //------------------------------------------------------------------------------------------
    // Set up the UI
    //------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return super.onCreateOptionsMenu(menu);
    }
    

    //------------------------------------------------------------------------------------------
    // Activity pause
    //------------------------------------------------------------------------------------------
    @Override
    public void onPause() 
    {
        super.onPause();
    }
    
    //------------------------------------------------------------------------------------------
    // Called when resuming: reload the lists unless in edit mode
    //------------------------------------------------------------------------------------------
    @Override
    public void onResume() 
    {
        super.onResume();
        // In check mode the task is still run, but with false. It then only hides the progress bar
        // and leaves the lists and check marks as they are. Otherwise both lists are reloaded from
        // storage.
        if (editButtonOK)
        	new UpdateListView().execute(false);
        else new UpdateListView().execute(true);
    }

    //------------------------------------------------------------------------------------------
    // Activity start
    //------------------------------------------------------------------------------------------
    @Override
    protected void onStart() 
    {
        super.onStart();
    }
    
    //------------------------------------------------------------------------------------------
    // Activity destructor
    //------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    
    //------------------------------------------------------------------------------------------
    // Set up views, buttons and adapters
    //------------------------------------------------------------------------------------------
    private void initActivity() 
    {
    	mListView = (ListView) findViewById(R.id.case_listView);
    	// Folder taps go to this activity's own onItemClick; document taps use the separate
    	// anonymous listener set below.
    	mListView.setOnItemClickListener(this);
    	// Actual view of the menu bar
        mainMenuBar = findViewById(R.id.case_linearLayoutToolbar);    	
    	mEditButton = (ImageButton) findViewById(R.id.case_delFolder);
    	mAddButton = (ImageButton) findViewById(R.id.case_addFolder);
    	// Every creation starts outside check mode, showing the delete icon.
    	editButtonOK = false;
    	mEditButton.setImageResource(R.drawable.delete_file);
    	mProgressbar = (ProgressBar) findViewById(R.id.progressBar_case);

        // Kept as fields so onActivityResult can post them with runOnUiThread around a confirmed
        // folder delete.
        mWaitStart = new Runnable()
        {
            public void run()
            {
             	mProgressbar.setVisibility(View.VISIBLE);
            }
        };
        mWaitStop = new Runnable()
        {
            public void run()
            {
            	mProgressbar.setVisibility(View.INVISIBLE);
            }
        };
   		marFolders = new ArrayList<FolderRecord>(); 
    	// The adapter starts over the current empty list. Later reloads give it new lists through
    	// setItems, so it does not depend on marFolders keeping this object.
    	folderAdapter = new ListFolderAdapter(getApplicationContext(),android.R.layout.simple_list_item_1,marFolders,getResources().getString(R.string.storage_initialfolder),this);
    	mListView.setAdapter(folderAdapter); 	    	

    	documentsListView = (ListView) findViewById(R.id.case_documentsListView);
    	documentsListView.setOnItemClickListener(new OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
		        if ((documents!=null) )
		        {
		        	// The record comes from the adapter rather than from documents, because once a
		        	// search filter is applied, positions refer to what the adapter is showing.
		        	final FileRecord document = documentsAdapter.getItem(position);
		        	String _documentname = document.mfilename;		
		        	String _foldername = document.mfoldername;		
		        	// Path is the folder path returned by StorageTools.initFolder, then "/", then
		        	// the document name, then the document extension. For example, document Scan1
		        	// in folder F becomes F's path + "/Scan1" + extension.
		        	final String docPath = StorageTools.initFolder(_foldername) + "/"+ _documentname + StorageTools.OPTISCAN_DOCUMENT_EXT;
            		File docFile = new File(docPath);
            		// If the file is missing, the tap silently does nothing.
            		if (docFile.exists()) 
            		{
           	        	// DocumentActivity takes its inputs from this shared state, so every field
           	        	// is filled before startActivity. The viewer opens on page 1 with the
           	        	// contrast bar hidden and is told to return to this screen.
           	        	DocumentActivityState state = MainClass.getDocumentActivityState();
		        		state.mDocumentName = _documentname;
		        		state.mFolderName = _foldername;
		        		state.mPage = 1;
		        		state.mIsHiddenContrastBar=true;
		        		state.prevMode = ActivityMode.CASE_ACTIVITY;
    		        	MainClass.mLastActivity = ActivityMode.DOCUMENT_ACTIVITY;
						Intent msgIntent = new Intent(CaseActivity.this, DocumentActivity.class);
						// No default animation is used, so the slide transition set right after
						// startActivity is the one shown.
						msgIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(msgIntent);
						CaseActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		        	} 
		        }
			}
    	}); 
    	
		// Starts empty; the first onResume fills it through UpdateListView.
		documents = new ArrayList<FileRecord>(); 
		documentsAdapter = new ListFileAdapter(getApplicationContext(),android.R.layout.simple_list_item_1,documents,this);
		documentsListView.setAdapter(documentsAdapter);

    }
    
    
    
    //------------------------------------------------------------------------------------------
    // Call when we cliked on an item
    //------------------------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
        // In check mode a folder tap does not leave the list. Otherwise the folder name is handed
        // to FolderActivity through the shared FolderActivityState.
        if ((marFolders!=null)&&(!editButtonOK))
        {
        	String _folderName = marFolders.get(position).mfoldername;		
        	MainClass.mLastActivity = ActivityMode.FOLDER_ACTIVITY;
    		Intent intent = new Intent(this,FolderActivity.class);
    		FolderActivityState state = MainClass.getFolderActivityState();
    		state.mFolderName = _folderName;
    		startActivity(intent);
    		CaseActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    
    //------------------------------------------------------------------------------------------
    // Back key returns to scan
    //------------------------------------------------------------------------------------------
   @Override
    public void onBackPressed() 
    {
    	// Back never closes this screen directly; it always jumps to the scan screen, the same as
    	// the scan button.
    	OnClickScan(null);
    }

    //------------------------------------------------------------------------------------------
    // OnclickAddFolder new button has been detected
    //------------------------------------------------------------------------------------------
    public void OnClickAddFolder (View target) 
    {
    	// Request code 1 tells onActivityResult that the reply is a new folder name. The field is
    	// prefilled with the initial folder name string.
    	Intent intent = new Intent (this, ChangeDocumentDialog.class);
    	String title = getResources().getString(R.string.alert_addfolder);
    	if (title != null) intent.putExtra(ChangeDocumentDialog.DIALOG_TITLE, title);
        String defaultFolder = getResources().getString(R.string.storage_initialfolder);
        intent.putExtra(ChangeDocumentDialog.DIALOG_ENTER, defaultFolder);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 1);
    }
    
    //------------------------------------------------------------------------------------------
    // OnclickModifyFolder new button has been detected to delete a folder
    //------------------------------------------------------------------------------------------
    public void OnClickModifyFolder (View target) 
    {
        // Acts as a toggle. In check mode, a press deletes every checked folder and leaves check
        // mode; otherwise it enters check mode and disables the add button.
        if (editButtonOK)
    	{
     		editButtonOK = false;
        	mEditButton.setImageResource(R.drawable.delete_file);
        	mAddButton.setEnabled(true);
     		mFoldernameToDelete = "";
    		int samples = folderAdapter.getSamples();
    		for (int i=0;i<samples;i++)
    		{
    			boolean check = folderAdapter.getItemCheckMode(i);
    			if (check)
    			{
    				mFoldernameToDelete = folderAdapter.getItemFoldername(i);
    				// A folder without documents is removed at once. A folder with documents is
    				// only removed after an AskDialog reply under request code 3, and one dialog
    				// is started for each such folder.
    				int nbDoc = StorageTools.ListOfDocumentInFolder(this,mFoldernameToDelete).size();
    				if (nbDoc>0)
    				{
    					// Ask before deleting a folder that still holds documents
	    		    	Intent intent = new Intent (this, AskDialog.class);
	    		    	// The folder name goes in as the dialog title. onActivityResult takes the
	    		    	// name to delete from the reply's AskDialog.DIALOG_TITLE extra, not from
	    		    	// mFoldernameToDelete.
	    		    	intent.putExtra("title", mFoldernameToDelete);
	    		    	String msg = getResources().getString(R.string.alert_deletedocumentsfolder);
	    		    	intent.putExtra("comment", msg);
	    		    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    		        startActivityForResult(intent, 3);
    				}
    				else StorageTools.removeFolder(mFoldernameToDelete);
    			}
    		}
    		// The reload right after the loop drops folders that were removed without asking; a
    		// confirmed delete triggers another reload later.
    		folderAdapter.setEditMode(false);
    		new UpdateListView().execute(true);
    	}
    	else
    	{
    		// Entering check mode changes the icon, blocks adding and lets the adapter show check
    		// marks; nothing is reloaded.
    		editButtonOK = true;
    		mEditButton.setImageResource(R.drawable.undelete_file);
    		mAddButton.setEnabled(false);
        	folderAdapter.setEditMode(true);
    	}
    }

    //------------------------------------------------------------------------------------------
    // Call dialog is finished
    //------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) 
    {
    	// Code 1: the typed name is passed through ExportTool.escapePathFilter, and the folder is
    	// created only if StorageTools.IsFolder reports it absent. No reload is needed here,
    	// because onResume runs after this result and reloads the list.
    	if (requestCode == 1)	
    	{
    		if (resultCode == RESULT_OK) 
    		{
    			String result = data.getStringExtra(ChangeDocumentDialog.DIALOG_ENTER);
    			String folder=ExportTool.escapePathFilter(result);
    			if (!StorageTools.IsFolder(folder)) StorageTools.initFolder(folder);
    			else 
    			{
    				// The folder already exists
    				Intent intent = new Intent (this, AlertDialog.class);
    				String title = getResources().getString(R.string.app_name);
    				if (title != null) intent.putExtra("title", title);
    		    	String msg = getResources().getString(R.string.alert_addfoldererror);
    		    	intent.putExtra("comment", msg);
    		    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		        // Code 2 has no handling in this method, so the notice only informs the user.
    		        startActivityForResult(intent, 2);
    			}
    		}
    	}
   		// Code 3 with RESULT_OK deletes the folder. Any other result code leaves the folder in
   		// place.
   		if ((requestCode == 3)&&(resultCode==RESULT_OK))	
    	{
       			runOnUiThread(mWaitStart);					    			
    			mFoldernameToDelete = data.getStringExtra(AskDialog.DIALOG_TITLE); // the folder this confirmation names
    			// The folder's documents are cleaned out first, and only then is the folder itself
    			// removed; after that, edit mode is cleared and the list reloaded.
    			StorageTools.cleanDocFolder(this,mFoldernameToDelete);
    			StorageTools.removeFolder(mFoldernameToDelete);
    			folderAdapter.setEditMode(false);
        		new UpdateListView().execute(true);
       			runOnUiThread(mWaitStop);					
    	}
    }
    
    
    //------------------------------------------------------------------------------------------
    // Jump to scan operating
    //------------------------------------------------------------------------------------------
    public void OnClickScan(View target) 
    {
    	// Each navigation button sets MainClass.mLastActivity to its target, starts it without
    	// animation and calls MainClass.PlayButton3 with this activity. This activity is not
    	// finished, so it stays on the back stack.
    	MainClass.mLastActivity = ActivityMode.SCAN_ACTIVITY;
    	Intent intent = new Intent (this, ScanActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(intent);
    	MainClass.PlayButton3(this);
    }
    
    //------------------------------------------------------------------------------------------
    // Jump to Bookmark
    //------------------------------------------------------------------------------------------
    public void OnClickBookmark (View target) 
    {
    	MainClass.mLastActivity = ActivityMode.BOOKMARK_ACTIVITY;

    	Intent intent = new Intent (this, BookmarkActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(intent);
    	MainClass.PlayButton3(this);
    }
    
    //------------------------------------------------------------------------------------------
    // Click on setting button
    //------------------------------------------------------------------------------------------
    public void OnClickSettings(View target) 
    {
    	MainClass.mLastActivity = ActivityMode.SETTINGS_ACTIVITY;
    	
    	Intent intent = new Intent (this, SettingsActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(intent);
    	MainClass.PlayButton3(this);
    }
    
    //------------------------------------------------------------------------------------------
    // Active the search engine
    //------------------------------------------------------------------------------------------
     public void activeSearch(View target) 
     {
 		startDocumentsSearch();
     }

    //------------------------------------------------------------------------------------------
    // Active the search engine
    //------------------------------------------------------------------------------------------
     private void startDocumentsSearch () {
 		// Swaps the placeholder for the live SearchView and the folder list for the document list.
 		// setIconified(false) expands the field so typing can begin at once.
 		searchFakeInput.setVisibility(View.GONE);
 		searchView.setVisibility(View.VISIBLE);
 		searchView.setIconified(false);
 		documentsListView.setVisibility(View.VISIBLE);
 		mListView.setVisibility(View.GONE);
     	// Deactivate others buttons
     	mAddButton.setAlpha(0.6f);
     	mAddButton.setClickable(false);
     	mEditButton.setAlpha(0.6f);
     	mEditButton.setClickable(false);
     	// Hide the main menu bar
 		mainMenuBar.setVisibility(View.GONE);
     	if (documentsAdapter != null) documentsAdapter.startSearch();
     }
    
     
     private void stopDocumentsSearch () {
 		// Reverses the view and button changes made in startDocumentsSearch, and tells the adapter
 		// the search ended.
 		searchFakeInput.setVisibility(View.VISIBLE);
 		searchView.setVisibility(View.INVISIBLE);
 		documentsListView.setVisibility(View.GONE);
 		mListView.setVisibility(View.VISIBLE);
     	// Reactivate others buttons
     	mAddButton.setAlpha(1.0f);
     	mAddButton.setClickable(true);
     	mEditButton.setAlpha(1.0f);
     	mEditButton.setClickable(true);    	    		
     	// Show the main menu bar
		mainMenuBar.setVisibility(View.VISIBLE);
     	if (documentsAdapter != null) documentsAdapter.stopSearch();
     }

     
     @Override
     protected void onNewIntent(Intent intent) {
         // setIntent keeps getIntent returning the newest search intent before it is handled.
         setIntent(intent);
         handleIntent(intent);
     }

     
     private void handleIntent(Intent intent) {
         // Only ACTION_SEARCH intents carry a query; any other action is ignored.
         if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
             String query = intent.getStringExtra(SearchManager.QUERY);
             searchDocument(query);
         }
     }

	/**
	 * Seek the matching documents.
	 * 
	 * @param query
	 *            The searched term.
	 */
	private void searchDocument(String query) {
		if (documentsAdapter != null) {
			// Filter.filter runs asynchronously and updates the document list once matching is
			// done.
			documentsAdapter.getFilter().filter(query);
		}
	}

     
	 //------------------------------------------------------------------------------------------
     // Define a specific thread for updating list processing
     //------------------------------------------------------------------------------------------
    private class UpdateListView extends AsyncTask<Boolean, Integer, Boolean> 
    {    	  
    	/**
    	 * Weak references stop the task from pinning the views if the activity goes away. A
    	 * cleared reference simply skips that UI step.
    	 */
    	private WeakReference<ListView> listViewReference;    	  
    	private WeakReference<ProgressBar> progressBarReference;
    	// Read off the UI thread, handed to the shared lists in onPostExecute
    	private ArrayList<FolderRecord> folders;
    	private ArrayList<FileRecord> files;
     	
    	   @Override
    	   protected void onPreExecute() 
    	   {
    	      super.onPreExecute();
    	      // The references are taken on the UI thread in onPreExecute, before the background
    	      // work starts.
    	      listViewReference = new WeakReference<ListView>(mListView);    	  
    	      progressBarReference = new WeakReference<ProgressBar>(mProgressbar);    	  
    	      ProgressBar refProgressBar = progressBarReference.get();
    	      if (refProgressBar != null) 
    	    	  refProgressBar.setVisibility(View.VISIBLE);	      
    	   }

    	   @Override
    	   protected Boolean doInBackground(Boolean... reload) 
    	   {
    		   Boolean reloaded;
    		   // reload[0] is the flag passed to execute. True reads both lists from storage;
    		   // false skips all I/O and returns false, so onPostExecute only hides the progress
    		   // bar.
    		   if (reload[0]) { 
    			   folders = StorageTools.ListOfFolders(getApplicationContext());
    			   // Documents are collected from the folder list just read, so both lists come
    			   // from the same snapshot.
    			   files = StorageTools.ListOfDocumentsFromFolders(getApplicationContext(),folders);
    			   reloaded = true;
    		   }
    		   else reloaded = false;
    		   return reloaded;
    	   }

    	   @Override
    	   protected void onPostExecute(Boolean result) 
    	   {
    		   if (result) {
    			   // The shared fields are swapped only here on the UI thread, so click handlers
    			   // never see a list that is still being built.
    			   marFolders = folders;
    			   documents = files;
        		   // If the folder ListView is gone, the folder adapter and progress bar are left
        		   // untouched, but the document adapter still receives the new list.
        		   ListView refListView = listViewReference.get();
        		   if (refListView != null) 
        		   {
        			   folderAdapter.setItems(marFolders); 
        			   ProgressBar refProgressBar = progressBarReference.get();
        			   if (refProgressBar != null) 
        			   {
        				   refProgressBar.setVisibility(View.INVISIBLE);
        			   }
        		   }
        		   documentsAdapter.setItems(documents);
    		   }
    		   else if (progressBarReference.get() != null)
    			   progressBarReference.get().setVisibility(View.INVISIBLE);
    	   }
    }

}
