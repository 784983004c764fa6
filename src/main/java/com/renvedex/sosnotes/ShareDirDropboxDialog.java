/*
 * Full-screen progress dialog that shares a local folder on Dropbox. The caller passes the folder
 * name and an optional title as extras. initActivity starts a ShareDirDropBox task with the
 * Dropbox API, the folder name and this activity. setUploadProgress and OnFinish are public entry
 * points that update the bar and return the shared name. The result intent always carries
 * SHAREDNAME, which is empty on cancel.
 */
package com.renvedex.sosnotes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvedex.sosnotes.tools.ShareDirDropBox;
import com.renvedex.sosnotes.tools.StorageTools;

import java.io.File;

public class ShareDirDropboxDialog extends BaseActivity {
	
	@SuppressWarnings("unused")
	private static final String	TAG         	= "ProgressDialogUpload";
	/**
	 * Extra keys: SHAREDNAME is read from the result, the other two from the starting intent.
	 */
	public static final String  SHAREDNAME      = "sharedName";
	public static final String 	DIALOG_TITLE 	= "title";
	public static final String 	FOLDERNAME 		= "folderName";
	
	public ProgressBar 			mProgressbar;
	private String 				mFolderName;
	private ShareDirDropBox 	mShareDropBox;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_dialog_progress);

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
	
	/* Methods */

	/*	Initialize Activity 	*/
	private void initActivity() {	
		Intent intent = getIntent();

		// Force Max Size
		getWindow().getAttributes().width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = android.view.WindowManager.LayoutParams.MATCH_PARENT;

		TextView title = (TextView)findViewById(R.id.dialog_title);
		String text = intent.getStringExtra(DIALOG_TITLE);
		// If no title extra is given, the layout's default text is kept.
		if(text!=null) title.setText(text);
		
		mProgressbar = (ProgressBar) findViewById(R.id.dialog_progressBar);
		
		// File Path
		mFolderName         = intent.getStringExtra(FOLDERNAME);
		// initFolder turns the folder name into a full path. If it does not exist, no task is
		// started and the dialog stays open until cancelled.
		String fullPath 	= StorageTools.initFolder(mFolderName);
        File file = new File( fullPath );
		
		if( file.exists())
		{
			// Start sharing the folder on DropBox
			mShareDropBox = new ShareDirDropBox(MainClass.getDropBoxAPI(),mFolderName,this);
			mShareDropBox.execute();
		}
	}
	
	/*	Ignore Enter and Back key releases	*/
  	@Override 
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true to consume releases of Enter and Back; all other keys take the default
		// path.
		if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
	    }
			
		return true;
	}
  	
  	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
  	
  	/*	Set User Interface	*/
  	public void setUploadProgress(int progress) 
	{
		if( mProgressbar!=null)
		{
			mProgressbar.setProgress(progress);
			
			// postInvalidate queues a redraw on the UI thread instead of drawing immediately.
			mProgressbar.postInvalidate();
		}
	}
	
	/* Call From UI */
	
	public void OnClickCancel(View view)
	{
		// mShareDropBox is null when the folder did not exist, so there is then nothing to cancel.
		if (mShareDropBox != null) mShareDropBox.cancel(false);
		Intent returnIntent = new Intent();
		returnIntent.putExtra(SHAREDNAME,"");
		
        this.setResult(RESULT_CANCELED,returnIntent);
        this.finish();
	}
	
	public void OnFinish(String sharedName)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra(SHAREDNAME,sharedName);
		
        // RESULT_OK together with the shared name tells the caller the share finished.
        this.setResult(RESULT_OK,returnIntent);
        this.finish();
	}
}
