/*
 * Lets the user move or rename a document. It shows the target folder and name taken from
 * MainClass's move state, along with the page count, creation date and size. The folder and the
 * name are changed through dialogs started with request codes 1 to 3, and onActivityResult copies
 * each result into the fields and labels. Saving moves the document only when nothing exists yet
 * at the new folder and name; it then carries any shortcut over to the new path and points the
 * document screen's state at the new location. In every case the activity finishes with the
 * document screen as the last activity.
 */
package com.renvedex.sosnotes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvedex.sosnotes.state.DocumentActivityState;
import com.renvedex.sosnotes.state.MoveDocumentActivityState;
import com.renvedex.sosnotes.tools.ExportTool;
import com.renvedex.sosnotes.tools.StorageTools;

import java.text.SimpleDateFormat;

public class MoveDocumentActivity extends Activity {

	private static final String TAG = "MoveDocumentActivity";
	/**
	 * Target folder and name. They start from the move state, change with the dialog results, and
	 * are applied only by OnClickMoveSave.
	 */
	private String            mNewFolderName;
	private String            mNewDocumentName;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_movedocument);
		
		initActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 ************************************************************
	 * initActivity
	 ************************************************************
	 */
	@SuppressLint("SimpleDateFormat")
	private void initActivity() 
	{
		MoveDocumentActivityState state = MainClass.getMoveDocumentActivityState();
		mNewFolderName   = state.mNewFolderName;
		mNewDocumentName = state.mNewDocumentName;
		
		TextView textFolder = (TextView) findViewById(R.id.properties_enter_folder);
		textFolder.setText(mNewFolderName);
		TextView textDocument = (TextView) findViewById(R.id.properties_enter_document);
		textDocument.setText(mNewDocumentName);

		TextView texViewNBPage = (TextView) findViewById(R.id.properties_nbpage);
		texViewNBPage.setText(String.format("%d", state.mNbpages));
		TextView texViewDate = (TextView) findViewById(R.id.properties_Date);
		// Two-digit day, two-digit month and four-digit year, separated by slashes.
		SimpleDateFormat sdformat = new SimpleDateFormat("dd/MM/yyyy");
		String strDate           = sdformat.format(state.mDateCreation);
		texViewDate.setText(strDate);

		TextView texViewSize = (TextView) findViewById(R.id.properties_size);
		// Shows the size as a bare integer with no unit.
		texViewSize.setText(String.format("%d", state.mSize));
	}
	/**
	 ************************************************************
	 * onBackPressed
	 ************************************************************
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		OnClickMoveCancel(null);
	}
	/**
	 ************************************************************
	 * OnClickMoveCancel
	 ************************************************************
	 */
	public void OnClickMoveCancel(View target) 
	{
		// Cancelling leaves the document and the states untouched and only records the screen to
		// return to.
		MainClass.mLastActivity = MainClass.ActivityMode.DOCUMENT_ACTIVITY;
		finish();
	}

	/**
	 ************************************************************
	 * OnClickMoveSave
	 ************************************************************
	 */
	public void OnClickMoveSave(View target) 
	{
		MainClass.mLastActivity = MainClass.ActivityMode.DOCUMENT_ACTIVITY;

		MoveDocumentActivityState state = MainClass.getMoveDocumentActivityState();
		// A document that already exists at the target stops the move without notice: nothing
		// changes and the activity still finishes.
		if (StorageTools.IsDocumentExists(mNewFolderName, mNewDocumentName)==false) 
		{
			// Supprimer ancien raccourci
			boolean bSymLink  = StorageTools.IsSymLinkFile(this, state.mFolderName, state.mDocumentName);
			if (bSymLink) 
			{
				StorageTools.deleteSymLinkFile(this, state.mFolderName, state.mDocumentName);
			}
			// move document
			StorageTools.moveDocument(state.mFolderName, state.mDocumentName, mNewFolderName, mNewDocumentName); 
			// changer le raccourci si besoin
			if (bSymLink)
			{
				// The new shortcut target is the initialised folder path, a slash, the new name
				// and the document extension.
				String docPath  = StorageTools.initFolder(mNewFolderName)+"/"+mNewDocumentName+StorageTools.OPTISCAN_DOCUMENT_EXT;
				StorageTools.addSymLinkFile(this, mNewFolderName, mNewDocumentName,docPath);
			}
			// changer le nom du fichier 
			DocumentActivityState docState = MainClass.getDocumentActivityState();
			docState.mFolderName   = mNewFolderName;
			docState.mDocumentName = mNewDocumentName;
			docState.mIsHiddenContrastBar = true;
		}
		finish();
	}
	public void OnClickChangeDocument(View target) 
	{
		Intent intent = new Intent(this, ChangeDocumentDialog.class);
		String title  = getResources().getString(R.string.alert_document_title);
		if (title != null) 
		{
			intent.putExtra("title", title);
		}
		// Prefills the dialog with the current target name; the answer comes back as request 1.
		intent.putExtra("enter", mNewDocumentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Activation dune boite de dialogue pour l'affichage des parametres d'un element
		startActivityForResult(intent, 1); 
	}
	public void OnClickChangeFolder(View target) 
	{
		Intent intent = new Intent(this, ChangeFolderDialog.class);
		String title  = getResources().getString(R.string.app_name);
		if (title != null) 
		{
			intent.putExtra("title", title);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Activation dune boite de dialogue pour l'affichage des parametres d'un element
		startActivityForResult(intent, 2); 
	}
	/*
	 * Gerer le retour de la boite de dialogue
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request codes: 1 is the name dialog, 2 the folder picker, 3 the new-folder dialog, and 4
		// an error alert whose result is not handled. Each returned name passes through
		// escapePathFilter before use.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) 
		{
			String result = data.getStringExtra("enter");
			mNewDocumentName = ExportTool.escapePathFilter(result);
			
			TextView textDocument = (TextView) findViewById(R.id.properties_enter_document);
			textDocument.setText(mNewDocumentName);
		}
		if (requestCode == 2)
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				String result = data.getStringExtra("enter");
				mNewFolderName = ExportTool.escapePathFilter(result);
				
				TextView textFolder = (TextView) findViewById(R.id.properties_enter_folder);
				textFolder.setText(mNewFolderName);
			}
			// RESULT_FIRST_USER is distinct from RESULT_OK and RESULT_CANCELED. Here it asks for a
			// new folder, prefilled with the initial folder name.
			if (resultCode == RESULT_FIRST_USER)
			{
				// Ajouter un folder
				Intent intent = new Intent(this, ChangeDocumentDialog.class);
				String title  = getResources().getString(R.string.alert_addfolder);
				if (title != null) 
				{
					intent.putExtra("title", title);
				}
				String defaultFolder = getResources().getString(R.string.storage_initialfolder);
				// Reuses the name dialog for the new folder, prefilled with the initial folder
				// name string.
				intent.putExtra("enter", defaultFolder);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Activation dune boite de dialogue pour l'affichage des parametres d'un element
				startActivityForResult(intent, 3); 
			}
		}
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) 
		{
			String folder = data.getStringExtra("enter");
			// Creates the folder and selects it only if it is not already a folder. For an
			// existing folder the selection stays unchanged and an alert is shown instead.
			boolean isFolder = StorageTools.IsFolder(ExportTool.escapePathFilter(folder));
			if (isFolder == false) 
			{
				mNewFolderName = ExportTool.escapePathFilter(folder);
				StorageTools.initFolder(mNewFolderName);
				
				// Mettre a jour l'affichage du nom de folder
				TextView textFolder = (TextView) findViewById(R.id.properties_enter_folder);
				textFolder.setText(mNewFolderName);
			} 
			else
			{
				Intent intent = new Intent(this, AlertDialog.class);
				String title  = getResources().getString(R.string.app_name);
				if (title != null) 
				{
					intent.putExtra("title", title);
				}
				String msg = getResources().getString(R.string.alert_addfoldererror);
				intent.putExtra("comment", msg);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Activation dune boite de dialogue pour l'affichage des parametres d'un element
				startActivityForResult(intent, 4); 
			}
		}
	}	
}
