/*
 * Full-screen chooser that returns the user's share target to the caller. With RESULT_OK, the
 * "result" extra is one of SEND_EMAIL, SEND_DROPBOX or SEND_FACEBOOK; RESULT_CANCELED comes with
 * no extra. The Dropbox and Facebook buttons are shown only while the matching service is active,
 * checked again on every onResume.
 */
package com.renvedex.sosnotes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class ShareDocumentDialog extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "ShareDocumentDialog";
	/**
	 * Values returned under the "result" key; callers compare against these constants.
	 */
	public static final String SEND_EMAIL 		= "email";
	public static final String SEND_DROPBOX 	= "dropbox";
	public static final String SEND_FACEBOOK   = "facebook"; 

	private LinearLayout  		mDropBoxButton;
	private LinearLayout  		mFacebookButtont;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_dialog_sharedocument);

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
		
		// Checked in onResume rather than onCreate, so a service that changes state while the
		// dialog is paused is picked up.
		if(MainClass.IsDropBoxActive())mDropBoxButton.setVisibility(LinearLayout.VISIBLE);
		else mDropBoxButton.setVisibility(LinearLayout.GONE);
		
		if(MainClass.IsFacebookActive())mFacebookButtont.setVisibility(LinearLayout.VISIBLE);
		else mFacebookButtont.setVisibility(LinearLayout.GONE);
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
		mDropBoxButton = (LinearLayout)findViewById(R.id.share_dropbox);
		mFacebookButtont = (LinearLayout)findViewById(R.id.share_facebook);
		
		// Force Max Size
				getWindow().getAttributes().width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				getWindow().getAttributes().height = android.view.WindowManager.LayoutParams.MATCH_PARENT;

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets RESULT_CANCELED with an empty intent, so back ends the same way as the cancel
		// button.
		OnClickShareCancel(null);
	}

	/* Call From UI */
	
	public void OnClickShareEmail(View view)
	{
		Intent returnIntent = new Intent();
		// Each share button returns RESULT_OK and differs only in this extra value.
		returnIntent.putExtra("result",SEND_EMAIL);
		
        this.setResult(RESULT_OK,returnIntent);
        this.finish();
	}
	

	public void OnClickShareDropbox(View view)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result",SEND_DROPBOX);
		
        this.setResult(RESULT_OK,returnIntent);
        this.finish();
	}
	
	public void OnClickShareFacebook(View view)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result",SEND_FACEBOOK);
		
        this.setResult(RESULT_OK,returnIntent);
        this.finish();
	}

	public void OnClickShareCancel(View view)
	{
		Intent returnIntent = new Intent();
		
        this.setResult(RESULT_CANCELED,returnIntent);
        this.finish();
	}
}
