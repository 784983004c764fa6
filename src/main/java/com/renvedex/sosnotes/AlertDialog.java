/*
 * Shows a full-screen, portrait-only message whose title and comment come from the launching
 * intent's "title" and "comment" extras, then closes with RESULT_OK and an empty result intent.
 * onCreate sets up the layout and calls initActivity to fill in the texts. An OK click, the Enter
 * key, the Back key and onBackPressed all end in OnClickOK. The lifecycle overrides only forward
 * to the superclass, so BaseActivity.onStart still runs.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

public class AlertDialog extends BaseActivity {
	/**
	 * Extra keys the caller puts on the launch intent; AskDialog uses the same two strings.
	 */
	public static final String DIALOG_TITLE="title";
	public static final String DIALOG_COMMENT="comment";
	private static final String TAG = "AlertDialog";
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // disable landscape-mode
    	setContentView(R.layout.activity_dialog_alert);
    	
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

	private void initActivity()
	{  	
	   	Intent intent = getIntent();
        // Stretches the dialog window to the full screen width and height.
        getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height= LayoutParams.MATCH_PARENT;

	   	// retrieve title and comment from intent
	   	TextView textView = (TextView)findViewById(R.id.dialog_title);
	   	String title = intent.getStringExtra(DIALOG_TITLE);
		// The title is replaced only when the extra is present, so otherwise the layout's own
		// title text stays; the comment below is set without such a check.
		if (title!=null)
			textView.setText(title);
	   	textView = (TextView)findViewById(R.id.dialog_comment);
   		textView.setText(intent.getStringExtra(DIALOG_COMMENT));
	}	
	
    @Override
	public boolean onKeyUp(int keyCode,KeyEvent event) {
		boolean ret = true;
        // Enter and Back both dismiss through OnClickOK and report the key as handled by returning
        // true; every other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_ENTER)
        {
      		OnClickOK(null);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	OnClickOK(null);
        }
        else
        	ret = super.onKeyUp(keyCode,event);
        
		return ret;
	}
  
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    	OnClickOK(null);
	}	
    
	public void OnClickOK(View target) {
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK,returnIntent);
		finish();	
	}

}
