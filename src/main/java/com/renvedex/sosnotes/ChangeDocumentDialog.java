/*
 * Asks for one line of text, showing an optional title and prefilled text passed in the
 * DIALOG_TITLE and DIALOG_ENTER extras; CaseActivity uses it to name a new folder. OK returns the
 * text under DIALOG_ENTER with RESULT_OK, while the cancel button, Back or the back key returns
 * RESULT_CANCELED with no extras. initActivity fills the views, puts the cursor at the end and
 * requests the keyboard twice: once immediately and again 300 ms later. Both OnClickOK and
 * OnClickCancel hide the keyboard before finishing.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

//------------------------------------------------------------------------------------------
// Dialog box to enter a name
//------------------------------------------------------------------------------------------
public class ChangeDocumentDialog extends Activity
{
    private static final String TAG = "ChangeDocumentDialog";
    // Document information
    private EditText mEnterText;
    // Intent extra keys
    public static final String DIALOG_TITLE = "title";
    /**
     * The same key is used for the text passed in and for the text returned, so a caller reads the
     * reply under the key it sent.
     */
    public static final String DIALOG_ENTER = "enter";

    //------------------------------------------------------------------------------------------
    // Default initialization
    //------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_dialog_document);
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
    // Activity reboot gently
    //------------------------------------------------------------------------------------------
    @Override
    protected void onRestart() 
    {
        super.onRestart();
    }
    
    //------------------------------------------------------------------------------------------
    // Activity pause
    //------------------------------------------------------------------------------------------
    @Override
    protected void onPause() 
    {
        super.onPause();
    }
    
    //------------------------------------------------------------------------------------------
    // Called when resuming.
    //------------------------------------------------------------------------------------------
    @Override 
    protected void onResume() 
    {
        super.onResume();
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
    // Activity stop
    //------------------------------------------------------------------------------------------
    @Override
    protected void onStop() 
    {
        super.onStop();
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
    // Set up the dialog window
    //------------------------------------------------------------------------------------------
    private void initActivity() 
    {
    	// Define title
        Intent intent=this.getIntent();		
        TextView titleText = (TextView) findViewById(R.id.dialog_title);
        String title = intent.getStringExtra(DIALOG_TITLE);
        // With no title extra, the layout's own title text stays.
        if (title != null) titleText.setText(title);
		
    	mEnterText = (EditText) findViewById(R.id.dialog_enter);
       	mEnterText.setText(intent.getStringExtra(DIALOG_ENTER));
       	mEnterText.requestFocus();
       	// Puts the cursor after the last character, so typing appends. For example, "Folder" puts
       	// it at 6.
       	if (intent.getStringExtra(DIALOG_ENTER) != null) 
    		   mEnterText.setSelection(intent.getStringExtra(DIALOG_ENTER).length()); //Set cursor to end of line  
        //showSoftKeyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, and the window may not have focus yet at this point;
        // the delayed call below repeats it.
        imm.showSoftInput(mEnterText, InputMethodManager.SHOW_IMPLICIT);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        // Show the keyboard again once the window is laid out
        mEnterText.postDelayed(new Runnable()
        {
            @Override
			  public void run()
			  {
        		InputMethodManager keyboard = (InputMethodManager)
            	  getSystemService(Context.INPUT_METHOD_SERVICE);
        		keyboard.showSoftInput(mEnterText, 0);
			  }
		}, 300);
    }

    
    //------------------------------------------------------------------------------------------
    // Handler big buttons enter / exit
    //------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        boolean ret;
    	
        // Enter confirms and back cancels on key release. Both return true so no default handling
        // follows; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
        	OnClickOK(null);
        	ret = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	OnClickCancel(null);
        	ret = true;            	
        }
        else
        {
            ret = super.onKeyUp(keyCode, event);
        }
   		return ret;
    }
    
    //------------------------------------------------------------------------------------------
    // Exit from the dialog box
    //------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() 
    {
        // Runs the default back handling first, then OnClickCancel to set RESULT_CANCELED and
        // close.
        super.onBackPressed();
        OnClickCancel(null);
    }
    
    //------------------------------------------------------------------------------------------
    // Return the entered text
    //------------------------------------------------------------------------------------------
    public void OnClickOK(View target) 
    {
        InputMethodManager keyboard = (InputMethodManager)
        getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the field's window token before finishing, so it does not
        // stay open over the caller.
        keyboard.hideSoftInputFromWindow(mEnterText.getWindowToken(), 0);
        
    	Intent returnIntent = new Intent();
    	// The text is returned exactly as typed; CaseActivity does the escaping for folder names
    	// itself.
    	returnIntent.putExtra(ChangeDocumentDialog.DIALOG_ENTER, mEnterText.getText().toString());
        setResult(RESULT_OK,returnIntent);     
        finish();

    }
    
    //------------------------------------------------------------------------------------------
    // Close the dialog without change
    //------------------------------------------------------------------------------------------
    public void OnClickCancel(View target) 
    {
        InputMethodManager keyboard = (InputMethodManager)
        getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(mEnterText.getWindowToken(), 0);
        
    	Intent returnIntent = new Intent();
        // The canceled reply carries an empty intent, so callers have to check the result code
        // before reading extras.
        setResult(RESULT_CANCELED,returnIntent);        
        finish();
    }


}
