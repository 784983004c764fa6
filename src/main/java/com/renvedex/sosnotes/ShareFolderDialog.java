/*
 * Full-screen dialog with an email option and a cancel. Both return an empty intent, so the caller
 * can tell them apart only by RESULT_OK versus RESULT_CANCELED.
 */
package com.renvedex.sosnotes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ShareFolderDialog extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "ShareFolderDialog";
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_dialog_sharefolder);

		initActivity();
	}
	

	
	/* Methods */

	/*	Initialize Activity 	*/
	private void initActivity() {	

		// Force Max Size
		getWindow().getAttributes().width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = android.view.WindowManager.LayoutParams.MATCH_PARENT;

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back ends with RESULT_CANCELED, the same as the cancel button.
		OnClickShareCancel(null);
	}

	/* Call From UI */
	
	public void OnClickShareEmail(View view)
	{
		Intent returnIntent = new Intent();
		
        // Email returns RESULT_OK with no extras.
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
