/*
 * Adapts FolderRecord entries to listitem_folders rows, each showing the folder name, an
 * information line and either a selection checkbox or a forward arrow. As in the file list, items
 * is the adapter's own backing list. setEditMode flags every record, and getView then shows
 * checkboxes instead of arrows. The folder named defaultname is never offered for ticking.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListFolderAdapter extends ArrayAdapter<FolderRecord> {

	@SuppressWarnings("unused")
	private static final String TAG = "ListFolderAdapter";

	private ArrayList<FolderRecord>         items;
	private Activity     activity;
	/**
	 * Name of the folder that edit mode leaves without a usable checkbox.
	 */
	private String       defaultFolderName;

	public ListFolderAdapter(Context context, 
			int textViewResourceId, 
			ArrayList<FolderRecord> items,
			String defaultname,
			Activity activity) 
	{
		super(context, textViewResourceId, items);
		this.items       = items;
		this.defaultFolderName = defaultname;
		this.activity       = activity;
	}

	public void setItems(ArrayList<FolderRecord> items)
	{
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	public void setEditMode(boolean mode)
	{
		if (this.items != null) 
		{
			int samples = this.items.size();
			for (int i = 0; i < samples; i++) 
			{
				FolderRecord item = this.items.get(i);
				if (item != null) 
				{
					item.mEdit = mode;
				}
			}
			notifyDataSetChanged();
		}
	}
	public int getSamples()
	{
		if (this.items != null) 
		{
			return this.items.size();
		}
		else
			return 0;
	}

	public boolean getItemCheckMode(int pos)
	{
		boolean checked = false;
		if (this.items != null) 
		{
			int samples = this.items.size();
			if (pos < samples) 
			{
				FolderRecord item = this.items.get(pos);
				if (item != null) checked = item.mChecked;
			}
		}
		return checked;
	}

	/**
	 * Returns an empty string when pos is past the end or the record is null, and returns null
	 * only when the list itself is null.
	 */
	public String getItemFoldername(int pos)
	{
		String foldername = "";
		if (this.items != null) 
		{
			int samples = this.items.size();
			if (pos < samples) 
			{
				FolderRecord item = this.items.get(pos);
				if (item != null) foldername = item.mfoldername;
			}
		}
		else
			foldername = null;

		return foldername;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Rows are recycled, so each branch below resets the visibility of both the checkbox and
		// the arrow.
		if (v == null) {
			LayoutInflater vi = activity.getLayoutInflater();
			v = vi.inflate(R.layout.listitem_folders, parent, false);
		} 

		if (position < items.size()) {

			final FolderRecord item = items.get(position);

			if (item != null) {

				/*
				 * Configurer le libelle
				 */
				TextView foldername = (TextView) v.findViewById(R.id.foldername);
				TextView information = (TextView) v.findViewById(R.id.information);

				if (foldername != null) {
					foldername.setText(item.mfoldername);
				}

				if (information != null) {
					information.setText(item.minformation);
				}

				/*
				 * Checkbox pour la selection
				 */
				CheckBox edit=(CheckBox)v.findViewById(R.id.checkFolder);
				ImageView next = (ImageView)v.findViewById(R.id.folder_next);

				if (edit != null && next != null) {
					if (item.mEdit) {

						// The default folder gets an INVISIBLE checkbox rather than a GONE one, so
						// its row keeps the same layout as the others while offering nothing to
						// tick. Its mChecked is never changed here.
						if (item.mfoldername.compareTo(this.defaultFolderName) == 0) 
						{
							edit.setVisibility(View.INVISIBLE);
							next.setVisibility(View.GONE);
						}
						else
						{
							edit.setVisibility(View.VISIBLE);
							edit.setChecked(item.mChecked);
							next.setVisibility(View.GONE);
							// The click is written back to the record, where getItemCheckMode
							// reads it.
							edit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CheckBox cb = (CheckBox) v;
									item.mChecked = cb.isChecked();
								}
							});
						}
					} else {
						edit.setVisibility(View.GONE);
						next.setVisibility(View.VISIBLE);
					}
				}								
			}
		}
		return v;
	}
}
