/*
 * Shows the same full-screen progress layout for sharing a stored document on Facebook. It reads
 * the folder and document names plus a group id, wall flag, page count, creation date and message
 * from the intent. initActivity starts an UploadFacebook task, built with the Dropbox API object,
 * only when the document file exists. OnFinishDropBox then takes a share link, fills the bar,
 * builds three feed strings from string resources and passes them with the stored extras to
 * MainClass.postDocument. OnFinishFacebook closes with RESULT_OK and OnClickCancel closes with
 * RESULT_CANCELED.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvedex.sosnotes.tools.StorageTools;
import com.renvedex.sosnotes.tools.UploadFacebook;

import java.io.File;

public class ProgressFacebookDialog extends Activity {

	/**
	 * Intent extra keys read by initActivity; a caller must put its values under these same
	 * strings.
	 */
	public static final String DOCUMENTNAME = "documentName";
	public static final String FOLDERNAME = "folderName";
	public static final String DIALOG_TITLE = "title";

	public static final String GROUPID = "groupId";
	public static final String TO_WALL = "toWall";
	public static final String NBPAGE = "pageNb";
	public static final String DATECREATION = "dateCreation";
	public static final String MESSAGE = "message";

	public ProgressBar mProgressbar;

	private String mDocumentName;
	private String mFolderName;

	private String mGroupID;
	private boolean mToWall;
	private int mPageNb;
	private String mDateCreation;
	private String mMessage;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_dialog_progress);

		initActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initActivity() {
		Intent intent = getIntent();

		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = LayoutParams.MATCH_PARENT;
		p.height = LayoutParams.MATCH_PARENT;

		TextView titleText = (TextView) findViewById(R.id.dialog_title);
		String title = getString(R.string.document_facebook);
		if (title != null)
			titleText.setText(title);

		mProgressbar = (ProgressBar) findViewById(R.id.dialog_progressBar);

		// Document name
		mDocumentName = intent.getStringExtra(DOCUMENTNAME);
		mFolderName = intent.getStringExtra(FOLDERNAME);

		mGroupID = intent.getStringExtra(GROUPID);
		// Missing extras fall back to false for the wall flag and 0 for the page count; a count of
		// 0 later selects the single-page feed text.
		mToWall = intent.getBooleanExtra(TO_WALL, false);
		mPageNb = intent.getIntExtra(NBPAGE, 0);
		mDateCreation = intent.getStringExtra(DATECREATION);
		mMessage = intent.getStringExtra(MESSAGE);

		// The path is the initialised folder, a slash, the document name and the document
		// extension; with no such file nothing is uploaded and only Cancel closes the screen.
		String pathDocument=StorageTools.initFolder(mFolderName)+"/"+mDocumentName+StorageTools.OPTISCAN_DOCUMENT_EXT;
		File file=new File(pathDocument);
		if(file.exists())
		{
			UploadFacebook upload = new UploadFacebook(MainClass.getDropBoxAPI(), mFolderName, mDocumentName,file,this);
			upload.execute();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Enter and Back releases return true, which keeps the default key-up handling from
		// running for those keys.
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void setUploadProgress(int progress) {
		// Guards against calls made before the bar has been looked up; postInvalidate may be
		// called from a non-UI thread.
		if (mProgressbar != null) {
			mProgressbar.setProgress(progress);
			mProgressbar.postInvalidate();
		}
	}

	public void OnClickCancel(View target) {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}


	public void OnFinishDropBox(String shareLink) {
		// The bar is set to full before posting, whatever progress was shown before.
		setUploadProgress(100);

		String feedName   = String.format(getResources().getString(R.string.settings_facebook_feed_1), mDocumentName);
		String feedPage;
		// A page count above one picks feed_2, otherwise feed_3, and both receive the creation
		// date and count: for 3 pages feed_2 gets 3, while for 1 page or a missing count of 0
		// feed_3 is used.
		if (mPageNb > 1)
			feedPage = String.format(getResources().getString(R.string.settings_facebook_feed_2), mDateCreation, mPageNb);
		else
			feedPage = String.format(getResources().getString(R.string.settings_facebook_feed_3), mDateCreation, mPageNb);

		// The caption is filled with the folder name.
		String feedCaption = String.format(getResources().getString(R.string.settings_facebook_feed_4), mFolderName);

		// Without a link nothing is posted and the dialog closes with RESULT_CANCELED. With one,
		// OnFinishFacebook is what returns RESULT_OK and closes it.
		if (shareLink!=null) {
			MainClass.postDocument(this, mGroupID, mToWall, shareLink, mMessage, feedName, feedPage, feedCaption);
		}	
		else OnClickCancel(null);
	}

	public void OnFinishFacebook() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}	
}
