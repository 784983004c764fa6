package com.renvedex.sosnotes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Folder rows of the folder choice dialog: name and information in listitem_dialog rows. The
 * text is set by ListFolderAdapter; edit mode is never turned on here.
 */
public class ListDialogFolderAdapter extends ListFolderAdapter {

	/**
	 * No default folder and no activity: both serve only the edit mode and the inflation of
	 * listitem_folders, and getView always hands a row to the superclass.
	 */
	public ListDialogFolderAdapter(Context context, 
			int textViewResourceId, 
			ArrayList<FolderRecord> items) 
	{
		super(context, textViewResourceId, items, "", null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_dialog, parent, false);
		}

		// fills foldername and information
		return super.getView(position, v, parent);
	}
}
