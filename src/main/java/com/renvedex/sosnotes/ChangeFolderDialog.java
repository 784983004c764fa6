/*
 * Lets the user pick one of the stored folders, under an optional title taken from the
 * DIALOG_TITLE extra. initActivity reads the folder list once through StorageTools.ListOfFolders
 * and shows it with a ListDialogFolderAdapter. A tap returns that folder's name under
 * ChangeDocumentDialog.DIALOG_ENTER with RESULT_OK. The add button returns RESULT_FIRST_USER with
 * no data, and cancel or Back returns RESULT_CANCELED, so a caller tells the three outcomes apart
 * by result code alone.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvedex.sosnotes.tools.StorageTools;

import java.util.ArrayList;

/**
 * Implements the item click listener itself, so the folder ListView reports taps straight to
 * onItemClick.
 */
public class ChangeFolderDialog extends Activity implements AdapterView.OnItemClickListener 
{
	// Log Tag
    private static final String TAG = "ChangeFolderDialog";
  // List for folder records
	private ArrayList<FolderRecord> marFolders = null;
    // Intent extra keys
    public static final String DIALOG_TITLE = "title";
    /**
     * Holds the same value as ChangeDocumentDialog.DIALOG_ENTER, which is the key onItemClick
     * actually uses for the reply.
     */
    public static final String DIALOG_ENTER = "enter";
    
    //------------------------------------------------------------------------------------------
    // Default initialization
    //------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_dialog_folder);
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
		// Fill the whole window
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

		// Set list folder
    	ListView mListView = (ListView) findViewById(R.id.dialog_list);
    	// Read once on creation, so folders added while the dialog is open do not appear.
    	marFolders = StorageTools.ListOfFolders(this);
    	mListView.setOnItemClickListener(this);
	    mListView.setAdapter(new ListDialogFolderAdapter(this,android.R.layout.simple_list_item_1,marFolders));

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
    // Exit from the dialog box with change
    //------------------------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
    	// The position maps straight into marFolders, because the adapter was built over this same
    	// list.
    	String _folderName= marFolders.get(position).mfoldername;

		Intent returnIntent = new Intent();
    	// The folder name is returned under the shared enter key, the same key a text reply from
    	// ChangeDocumentDialog uses.
    	returnIntent.putExtra(ChangeDocumentDialog.DIALOG_ENTER, _folderName);
        setResult(RESULT_OK,returnIntent);     
        finish();    }
    
     //------------------------------------------------------------------------------------------
    // New folders has been pushed
    //------------------------------------------------------------------------------------------
    public void OnClickAdd(View target) 
    {
		Intent returnIntent = new Intent();
        // RESULT_FIRST_USER marks an add request. No name is attached, so the caller only learns
        // that a new folder was asked for.
        setResult(RESULT_FIRST_USER,returnIntent);     
        finish();
    }


    //------------------------------------------------------------------------------------------
    // Folder has been canceled
    //------------------------------------------------------------------------------------------
    public void OnClickCancel(View target) 
    {
		Intent returnIntent = new Intent();
        // The canceled reply carries an empty intent, so callers have to check the result code
        // before reading extras.
        setResult(RESULT_CANCELED,returnIntent);        
        finish();
    }

   
}
