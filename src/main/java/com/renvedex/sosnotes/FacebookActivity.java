/*
 * Lets the user pick a Facebook group or the newsfeed and post the current document with a
 * comment. Document details come from the shared FacebookActivityState on each resume. The group
 * names and IDs come from MainClass and must stay index-aligned, since one click position picks
 * the same entry in both lists. onResume shows the wait overlay and asks MainClass for the groups,
 * and updateGroupFacebook rebuilds the list and hides the overlay. Sending opens
 * ProgressFacebookDialog with request code 1, its result opens an alert with code 10, and closing
 * that alert finishes the activity.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renvedex.sosnotes.state.FacebookActivityState;
import com.renvedex.sosnotes.tools.StorageTools;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FacebookActivity extends Activity implements AdapterView.OnItemClickListener {
	private final static String TAG = "FacebookActivity";
	/**
	 * ID paired with the newsfeed entry that updateGroupFacebook puts at index 0 of the group
	 * lists.
	 */
	private final static String NEWSFEED_ID = "NEWSFEED_ID";
	private String mFolderName;
	private String mDocumentName;
	private int mPageNb;
	
	private ListView mListView;
	private EditText mCommentText;
	
	private String mGroupIDSelected;
	private String mGroupNameSelected;
	private int mGroupIndex;
	/**
	 * Loading overlay, made visible by onResume's group request and hidden by updateGroupFacebook
	 * or when the final alert closes.
	 */
	private RelativeLayout mprgBarWait;
	
	private Date mDateCreation;
	
	private ArrayList<String> mGrpName;
	private ArrayList<String> mGrpID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        //_________________PORTRAIT MODE_________________
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    
 		//__________________Main Context_________________
 		setContentView(R.layout.activity_facebook);
 		
 		//__________________Main Init_________________
 		initActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Both lists are emptied together so names and IDs stay aligned, and the adapter is
    	// notified so no stale groups show while paused.
    	mGrpName.clear();
    	mGrpID.clear();
    	if (mListView.getAdapter() != null)
    		((ListGroupAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	FacebookActivityState _FacebookActivityState= MainClass.getFacebookActivityState();
    	
    	mDocumentName = _FacebookActivityState.mDocumentName;
    	mFolderName = _FacebookActivityState.mFolderName;
    	mDateCreation = _FacebookActivityState.mDateCreation;
    	mPageNb = _FacebookActivityState.mPageNb;
    	// Each resume starts back on the first entry, and the shared state is reset too so the
    	// stored index matches.
    	mGroupIndex = 0;
    	_FacebookActivityState.mGroupIndex = 0;
    	
    	// The lists are normally empty here after onPause, so this only runs if something refilled
    	// them; it reselects entry 0 and marks it in the list.
    	if(mGrpName.size() > 0) { //Get Newsfeed
    		mGroupIDSelected = mGrpID.get(0);
    		mGroupNameSelected = mGrpName.get(0);
    		ListGroupAdapter adapter = (ListGroupAdapter) mListView.getAdapter();
    		adapter.setSelectedGroup(mGroupNameSelected);
    	}
    	
    	mprgBarWait.setVisibility(View.VISIBLE);
    	// Group loading goes through MainClass with this activity as argument; the overlay stays
    	// up until updateGroupFacebook hides it.
    	MainClass.getfaceBookGroup(this);
    }    
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initActivity(){
        mCommentText=(EditText)findViewById(R.id.facebook_comment);

        //Hide keyboard
        mCommentText.requestFocus();
        // Focus is requested first and the keyboard is hidden 300 ms later, once the field has a
        // window token, so the comment field is focused without the soft keyboard showing.
        mCommentText.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        keyboard.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
		    }
        }, 300);
		
        mListView=(ListView)findViewById(R.id.facebook_listView);
        mListView.setOnItemClickListener(this);

	    mprgBarWait=(RelativeLayout)findViewById(R.id.loader);

	    mCommentText = (EditText)findViewById(R.id.facebook_comment);
	    
	    mGrpName = new ArrayList<String>();
	    mGrpID = new  ArrayList<String>();
	    // The empty lists created just above are replaced by the lists MainClass returns.
	    mGrpName = MainClass.getFBGprName();
	    mGroupNameSelected = "";
	    mGrpID = MainClass.getFBGrpID();
	    mGroupIDSelected = "";

	    // With groups already known, the first one is selected; otherwise both selections stay
	    // empty strings until updateGroupFacebook runs.
	    if(mGrpName.size() > 0){
	    	mListView.setAdapter(new ListGroupAdapter(this, android.R.layout.simple_list_item_1, 
	    		mGrpName));
	    	mGroupNameSelected = mGrpName.get(0);
	    	mGroupIDSelected = mGrpID.get(0);
    		ListGroupAdapter adapter = (ListGroupAdapter) mListView.getAdapter();
    		adapter.setSelectedGroup(mGroupNameSelected);
	    }
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// position indexes both lists, so mGrpName and mGrpID must have the same length and order.
    	mGroupIndex = position;
    	mGroupNameSelected = mGrpName.get(mGroupIndex);
    	mGroupIDSelected = mGrpID.get(mGroupIndex);
    	//Memorize index
    	FacebookActivityState _FacebookActivityState = MainClass.getFacebookActivityState();
    	// Stored in the shared state so code reading FacebookActivityState sees the chosen group.
    	_FacebookActivityState.mGroupIndex = mGroupIndex;
    	
    	//Mark selected group in the list
		ListGroupAdapter adapter = (ListGroupAdapter) mListView.getAdapter();
		adapter.setSelectedGroup(mGroupNameSelected);
    }
    
    public void updateGroupFacebook(){

    	// Adds the newsfeed only when it is not already first, so repeated calls do not stack
    	// duplicates; e.g. names [A, B] with IDs [a, b] become [Newsfeed, A, B] and [NEWSFEED_ID,
    	// a, b].
    	if(mGrpName.size() == 0 || (mGrpName.size() >= 0 &&  
    		!mGrpName.get(0).equals(getResources().getString(R.string.Facebook_newsfeed)))){
    			//insert newsfeed as first position
    			mGrpName.add(0, getResources().getString(R.string.Facebook_newsfeed));
    			mGrpID.add(0, NEWSFEED_ID);
    	}
    	// The selection is reset to index 0, which after the insert above is always the newsfeed.
    	mGroupNameSelected = mGrpName.get(0);
    	mGroupIDSelected = mGrpID.get(0);
    	
    	// A new adapter is built over the current name list rather than notifying the old one.
    	mListView.setAdapter(new ListGroupAdapter(this, android.R.layout.simple_list_item_1, 
	    	mGrpName));
    	ListGroupAdapter adapter = (ListGroupAdapter) mListView.getAdapter();
		adapter.setSelectedGroup(mGroupNameSelected);
        mprgBarWait.setVisibility(View.INVISIBLE);    	
    }
	//__________________________________________________________________
	// Bouton BACK
	// __________________________________________________________
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The cancel handler records the document screen as the last activity before finishing.
		OnClickFacebookCancel(null);
	}
	
	public void OnClickFacebookCancel(View target) {
		MainClass.mLastActivity = MainClass.ActivityMode.DOCUMENT_ACTIVITY;
		finish();
	}
	
	public void OnClickFacebookSend(View target) {
		MainClass.mLastActivity = MainClass.ActivityMode.DOCUMENT_ACTIVITY;
		// Returns without posting or any message if the document file is not found in the folder.
		if (!StorageTools.IsDocumentExists(mFolderName, mDocumentName))
			return;
		
		//______Display Message_______________________________
		Intent msgIntent = new Intent(this, ProgressFacebookDialog.class);
		msgIntent.putExtra("documentName",mDocumentName);
		msgIntent.putExtra("folderName",mFolderName);
		// The selected ID is sent even for the newsfeed, where it is NEWSFEED_ID; toWall is added
		// only when the selected name equals the newsfeed string.
		msgIntent.putExtra("groupId",mGroupIDSelected);
		if(mGroupNameSelected.equals(getResources().getString(R.string.Facebook_newsfeed))) 
			msgIntent.putExtra("toWall",true);
		msgIntent.putExtra("pageNb",mPageNb);
		// The creation date is sent as text in the locale's medium date style rather than as a
		// Date.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String ds = df.format(mDateCreation);
		msgIntent.putExtra("dateCreation",ds);
	   	String str = mCommentText.getText().toString();
	  	msgIntent.putExtra("message",str);
		msgIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Request code 1 is matched in onActivityResult to show the success or failure alert.
		startActivityForResult(msgIntent, 1);
	}	

	public void OnClickFacebookOK(View target) {
		//Hide keyboard
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
	}
	
	@Override
	//_______Result from: FaceBook____________
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//______Result from Facebook__________________
	    if (requestCode == 1) {
			Intent aIntent = new Intent(this, AlertDialog.class);
			aIntent.putExtra("title","Facebook");
			// Any result other than RESULT_OK, including a cancelled dialog, is reported as an
			// upload failure.
			if (resultCode == RESULT_OK){
				String msg = getResources().getString(R.string.document_uploadsuccess);
				aIntent.putExtra("comment",msg);
			}
			else {
				String msg = getResources().getString(R.string.document_uploadfail);
				aIntent.putExtra("comment",msg);
			}
			aIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	startActivityForResult(aIntent, 10);
	    }    
		//______Result from Alert Dialog__________________
	    if (requestCode == 10) {
			// Code 10 is the alert opened above, so once it closes the activity finishes whatever
			// the upload result was.
			mprgBarWait.setVisibility(View.INVISIBLE);
	    	finish();
	    }
	}
	
}
