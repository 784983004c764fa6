/*
 * Shows a full-screen, portrait, untitled progress screen for uploading one stored document, whose
 * folder and document names arrive as intent extras. onCreate inflates the layout before calling
 * initActivity, which needs those views; initActivity then reads the extras, builds the document
 * path and starts an UploadDropBox task only when that file exists. The public setUploadProgress
 * moves the bar, while OnClickCancel and OnFinish close the activity with RESULT_CANCELED or
 * RESULT_OK respectively.
 */
package com.renvedex.sosnotes;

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
import com.renvedex.sosnotes.tools.UploadDropBox;

import java.io.File;

public class ProgressDropboxDialog extends BaseActivity {

	private static final String TAG = "ProgressDialogUpload";

	public static final String DOCUMENTNAME = "documentName";
	public static final String FOLDERNAME = "folderName";
	public static final String DIALOG_TITLE = "title";

	/**
	 * Public so code holding this activity can reach the bar; it stays null until initActivity
	 * looks it up.
	 */
	public ProgressBar mProgressbar;

	private String mDocumentName;
	private String mFolderName;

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
		String title = getString(R.string.document_dropbox);
		if (title != null)
			titleText.setText(title);

		mProgressbar = (ProgressBar) findViewById(R.id.dialog_progressBar);

		// Document name
		mDocumentName = intent.getStringExtra(DOCUMENTNAME);
		mFolderName = intent.getStringExtra(FOLDERNAME);

		// The path is the folder returned by StorageTools.initFolder, a slash, the document name
		// and the document extension; if that file is missing no upload starts and the screen
		// stays open until Cancel is pressed.
		String pathDocument=StorageTools.initFolder(mFolderName)+"/"+mDocumentName+StorageTools.OPTISCAN_DOCUMENT_EXT;
		File file=new File(pathDocument);
		if(file.exists())
		{
			UploadDropBox upload = new UploadDropBox(MainClass.getDropBoxAPI(), mFolderName, mDocumentName,file,this);
			upload.execute();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Enter and Back key releases are consumed here by returning true, so the default key-up
		// handling does not run for them.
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
		// Guards against calls made before initActivity has found the bar; postInvalidate may be
		// called off the UI thread to request a redraw.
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

	public void OnFinish() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
