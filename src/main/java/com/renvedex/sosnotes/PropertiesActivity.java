/*
 * Lets the user review, name and then keep or discard a freshly scanned document. initActivity
 * fills the folder, document, page-count and date fields from the shared PropertiesActivityState.
 * The click handlers change that same state: the name and folder dialogs report back through
 * onActivityResult under request codes 1 to 3. Erase drops the scanned pages and returns to
 * ScanActivity. Save moves the pages into a new temporary folder, starts ProcessImageService on it
 * and opens BookmarkActivity.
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

import com.renvedex.sosnotes.service.ProcessImageService;
import com.renvedex.sosnotes.state.CameraActivityState;
import com.renvedex.sosnotes.state.PropertiesActivityState;
import com.renvedex.sosnotes.tools.ExportTool;
import com.renvedex.sosnotes.tools.StorageTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PropertiesActivity extends Activity {

	private static final String TAG = "PropertiesActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_properties);
		initActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	private void initActivity() {
		PropertiesActivityState state = MainClass.getPropertiesActivityState();

		// A null folder name, as Erase leaves it, is replaced by the default folder resource and
		// written back into the shared state.
		if (state.mFolderName==null)
			state.mFolderName = getResources().getString(R.string.storage_initialfolder);

		TextView textViewFolder=(TextView) findViewById(R.id.properties_enter_folder);
		textViewFolder.setText(state.mFolderName);
		TextView textViewDocument=(TextView) findViewById(R.id.properties_enter_document);
		textViewDocument.setText(state.mDocumentName);
		TextView texViewNBPage=(TextView) findViewById(R.id.properties_nbpage);
		texViewNBPage.setText(String.format("%d", state.mNbPages));

		TextView texViewDate=(TextView) findViewById(R.id.properties_Date);
		// Any exception while formatting, such as when mDateCreation is null, leaves the date
		// field blank instead of failing the screen.
		SimpleDateFormat sdformat = new SimpleDateFormat("dd/MM/yyyy");
			try {
				String  strDate= sdformat.format(state.mDateCreation);
				texViewDate.setText(strDate);
			} catch (Exception e) {
				texViewDate.setText("");
			}
	}

	/**
	 * Empty body: the back key neither closes this screen nor navigates away.
	 */
	@Override
	public void onBackPressed() {
	}

	public void movePagesInTmpFolder(String tmpFolderName)
	{
		// Pages are moved only when the given name is recognised as a temporary folder; each page
		// listed in the root temp folder is moved into it in list order.
		if (StorageTools.IsTmpFolder(tmpFolderName)) {
			ArrayList<String> arList=StorageTools.ListOfPagesInRootTmpFolder();
			int pageNB=arList.size();
			for(int i=0;i<pageNB;i++)
				StorageTools.movePagesToTmpFolder(arList.get(i),tmpFolderName);
			arList.clear();	
		}
	}

	public void OnClickDocErase(View target) {
		CameraActivityState state = MainClass.getCameraStateActivity();
		// Dropping the pages from the camera state and emptying the hidden temp folder means the
		// next scan starts with no pages.
		state.removeAllPages();

		StorageTools.cleanFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER);

		PropertiesActivityState _state = MainClass.getPropertiesActivityState();
		// Nulling both names makes the next initActivity show the default folder and an empty
		// document name.
		_state.mFolderName=null;
		_state.mDocumentName=null;

		// back to camera
		Intent intent = new Intent(this, ScanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		// mLastActivity records which screen is now in front.
		MainClass.mLastActivity = MainClass.ActivityMode.SCAN_ACTIVITY;

		finish();
	}	

	public void OnClickDocSave(View target) {
		PropertiesActivityState state = MainClass.getPropertiesActivityState();
		// A fresh temp folder is created and the pages are moved into it before the service
		// starts; the service extras carry that same folder name.
		state.mTmpFolderName=StorageTools.newTmpFolder();
		movePagesInTmpFolder(state.mTmpFolderName);
		
		MainClass.sendEventGoogleAnalytics("android", "scan", "page", state.mNbPages);
		String pathTmp = StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER)+"/"+state.mTmpFolderName;
		// addSymLinkFile receives the document's folder, its name and the full hidden temp path.
		StorageTools.addSymLinkFile(this, state.mFolderName, state.mDocumentName,pathTmp);

		// Add to service list
		Intent msgIntent = new Intent(getApplicationContext(), ProcessImageService.class);
		msgIntent.putExtra("documentName", state.mDocumentName);
		msgIntent.putExtra("folderName", state.mFolderName);
		msgIntent.putExtra("tmpFolderName", state.mTmpFolderName);
		msgIntent.putExtra("modeProcessing", MainClass.mOptiscanMode);
		msgIntent.putExtra("modeHD", MainClass.mOptiscanHD);
		// Processing is handed to the service, and this screen moves on to BookmarkActivity with
		// modeProcessing false; this activity itself is not finished here.
		startService(msgIntent);

		Intent bookmarkIntent = new Intent(this, BookmarkActivity.class);
		bookmarkIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		bookmarkIntent.putExtra("modeProcessing", Boolean.FALSE);
		startActivity(bookmarkIntent);
		MainClass.mLastActivity = MainClass.ActivityMode.BOOKMARK_ACTIVITY;

	}

	public void OnClickChangeDocument(View target) {
		// Launch dialog to set the document name
		Intent intent = new Intent(this, ChangeDocumentDialog.class);
		String title = getResources().getString(R.string.alert_document_title);
		if (title!= null)
			intent.putExtra("title", title);
		intent.putExtra("enter", MainClass.getPropertiesActivityState().mDocumentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Request code 1: on RESULT_OK the result's "enter" extra becomes the document name.
		startActivityForResult(intent, 1);
	}

	public void OnClickChangeFolder(View target) {
		// Launch dialog to choose the folder
		Intent intent = new Intent(this, ChangeFolderDialog.class);
		String title = getResources().getString(R.string.app_name);
		if (title!= null)
			intent.putExtra("title", title);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Request code 2: RESULT_OK returns a chosen folder, while RESULT_FIRST_USER asks for a
		// new one.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PropertiesActivityState state = MainClass.getPropertiesActivityState();

		// check the alert choice and take action
		if (requestCode==1 && resultCode==RESULT_OK) {
			String result=data.getStringExtra("enter");
			state.mDocumentName=ExportTool.escapePathFilter(result);
			TextView	textDocument=(TextView) findViewById(R.id.properties_enter_document);
			textDocument.setText(state.mDocumentName);
		}

		if (requestCode==2) {
			if (resultCode==RESULT_OK) {
				String result=data.getStringExtra("enter");
				state.mFolderName=ExportTool.escapePathFilter(result);
				TextView	textFolder=(TextView) findViewById(R.id.properties_enter_folder);
				textFolder.setText(state.mFolderName);
			}
			// RESULT_FIRST_USER opens the name dialog, titled for adding a folder and prefilled
			// with the default folder name, under request code 3.
			if (resultCode==RESULT_FIRST_USER) {
				Intent intent = new Intent(this, ChangeDocumentDialog.class);
				String title = getResources().getString(R.string.alert_addfolder);
				if (title!= null)
					intent.putExtra("title", title);
				String defaultFolder=getResources().getString(R.string.storage_initialfolder);
				intent.putExtra("enter", defaultFolder);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, 3);
			}
		}

		if (requestCode==3) {
			if (resultCode==RESULT_OK) {
				String folder=data.getStringExtra("enter");
				// The existence check uses the filtered name, so initFolder creates the folder
				// only when no folder of that filtered name exists; otherwise the error alert
				// opens under request code 4, and this method has no branch for that result.
				if (!StorageTools.IsFolder(ExportTool.escapePathFilter(folder))) {
					state.mFolderName=ExportTool.escapePathFilter(folder);
					StorageTools.initFolder(state.mFolderName);
					TextView	textFolder=(TextView) findViewById(R.id.properties_enter_folder);
					textFolder.setText(state.mFolderName);
				}
				else {
					Intent intent = new Intent(this, AlertDialog.class);
					String title = getResources().getString(R.string.app_name);
					if (title!= null)
						intent.putExtra("title", title);
					String msg = getResources().getString(R.string.alert_addfoldererror);
					intent.putExtra("comment", msg);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, 4);
				}
			}
		}
	}
}
