/*
 * Adapts a list of FileRecord entries to listitem_files rows, each with an icon, a name, an
 * information line and either a checkbox or a forward arrow. The items field is the same list
 * handed to ArrayAdapter, so setItems, search and filtering rewrite the adapter's data in place
 * and then notify the view. Edit mode, the checked flag and the bookmark animation are held on
 * each FileRecord; getView only renders them, except that a checkbox click writes its state back.
 * A search runs between startSearch, which snapshots the list, and stopSearch, which restores it;
 * the filter meanwhile shows matches from the snapshot.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ListFileAdapter extends ArrayAdapter<FileRecord> {

	@SuppressWarnings("unused")
	private static final String TAG = "ListFileAdapter";

	private ArrayList<FileRecord>         items;
	/**
	 * Full-list snapshot taken by startSearch, and null when no search is running.
	 */
	private ArrayList<FileRecord>         searchItems;
	private SearchFilter searchFilter;
	private Activity     activity;
	/**
	 * Animation frame for bookmarked rows, flipped by nextAnimation.
	 */
	private boolean      toggleAnim;

	public ListFileAdapter(Context context, 
			int textViewResourceId, 
			ArrayList<FileRecord> items,Activity activity) 
	{
		super(context, textViewResourceId, items);
		this.items          = items;
		this.toggleAnim     = false;
		this.activity       = activity;
	}

	public void setItems(ArrayList<FileRecord> items)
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
				FileRecord item = this.items.get(i);
				if (item != null) 
				{
					item.mEdit = mode;
				}
			}
			notifyDataSetChanged();
		}
	}
	/**
	 * Stops at the first record with mbookmarkAnim set. It returns false when no record has it set
	 * or the list is null.
	 */
	public boolean hasAnimation()
	{
		boolean bFound = false;
		if (this.items != null) 
		{
			int samples = this.items.size();
			for (int i = 0; i < samples && !bFound; i++) 
			{
				FileRecord item = this.items.get(i);
				if (item != null) 
				{
					if (item.mbookmarkAnim)
						bFound = true;
				}
			}
		}
		return bFound;
	}
	/**
	 * Each call flips the frame and redraws, so bookmarked rows alternate between two icons on
	 * successive calls.
	 */
	public void nextAnimation()
	{
		if (this.toggleAnim)
			this.toggleAnim = false;
		else
			this.toggleAnim = true;

	    this.notifyDataSetChanged();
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
				FileRecord item = this.items.get(pos);
				if (item != null) checked = item.mChecked;
			}
		}
		return checked;
	}

	/**
	 * Returns an empty string when pos is past the end or the record is null, and returns null
	 * only when the list itself is null. pos must not be negative.
	 */
	public String getItemDocumentname(int pos)
	{
		String documentname = "";
		if (this.items != null) 
		{
			int samples = this.items.size();
			if (pos < samples) 
			{
				FileRecord item = this.items.get(pos);
				if (item != null) documentname = item.mfilename;
			}
		}
		else
			documentname = null;

		return documentname;
	}

	public void updateBookmark(String foldername,String filename,boolean state)
	{
		if (this.items != null) 
		{
			int samples = this.items.size();
			for (int i = 0; i < samples; i++) 
			{
				FileRecord item = this.items.get(i);
				if (item != null) 
				{
					// Every record that matches both the folder and the file name gets the new
					// state, and the view is notified once for each match.
					if (item.mfoldername.equals(foldername) && item.mfilename.equals(filename)) 
					{
						item.mbookmarkAnim=state;
						notifyDataSetChanged();
					}
				}
			}
		}
	}	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Rows are recycled, so a reused row keeps its old content; that is why each branch below
		// sets the icon, visibility and checked state explicitly.
		if (v == null) {
			LayoutInflater vi = activity.getLayoutInflater();
			v = vi.inflate(R.layout.listitem_files, parent, false);
		} 

		if (position < items.size()) {

			final FileRecord item = items.get(position);

			if (item != null) {
				/*
                 * Configurer l'icone
                 */
				ImageView imageview = (ImageView) v.findViewById(R.id.file_icon);
				if(imageview != null )
				{
					if (item.mbookmarkAnim)
					{
						if (this.toggleAnim)
							imageview.setImageResource(R.drawable.file_document_bookmark);
						else
							imageview.setImageResource(R.drawable.file_document_bookmark2);
					}
					else
						imageview.setImageResource(R.drawable.file_document);
				}
				/*
				 * Configurer le libelle
				 */
				TextView filename = (TextView) v.findViewById(R.id.filename);
				TextView information = (TextView) v.findViewById(R.id.information);

				if (filename != null) {
					filename.setText(item.mfilename);
				}

				if (information != null) {
					information.setText(item.minformation);
				}

				/*
				 * Checkbox pour la selection
				 */
				CheckBox edit=(CheckBox)v.findViewById(R.id.checkFile);
				ImageView next = (ImageView)v.findViewById(R.id.file_next);

				if (edit != null && next != null) {
					if (item.mEdit) {
						edit.setVisibility(View.VISIBLE);
						edit.setChecked(item.mChecked);
						next.setVisibility(View.GONE);
						// Writes the click back to the record, so the choice survives row
						// recycling and getItemCheckMode can read it.
						edit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CheckBox cb = (CheckBox) v;
								item.mChecked = cb.isChecked();
							}
						});
					} else {
						edit.setVisibility(View.GONE);
						next.setVisibility(View.VISIBLE);
					}
				}								
			}
		}
		return v;
	}

	/**
	 * Must run before filtering; without the snapshot the filter produces no values.
	 */
	public void startSearch()
	{
		searchItems = new ArrayList<FileRecord>();
		searchItems.addAll(items);
	}
	public void stopSearch()
	{
		// Requires an earlier startSearch, because it restores from the snapshot.
		items.clear();
		items.addAll(searchItems);
		searchItems = null;
		notifyDataSetChanged();
	}
	@Override
	public Filter getFilter() {
		if (searchFilter == null)
			searchFilter = new SearchFilter();
		return searchFilter;
	}
	private class SearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) 
		{
			FilterResults results = new FilterResults();

			if (searchItems != null) 
			{
				// A case-insensitive substring test on the file name. With the constraint "rep", a
				// file named "Report" matches, since "REPORT" contains "REP". A null or empty
				// constraint returns the whole snapshot.
				if (constraint != null && constraint.length() != 0) 
				{
					ArrayList<FileRecord> newItems = new ArrayList<FileRecord>();
					for(FileRecord item : searchItems) 
						if(item.getMfilename().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault())))  
							newItems.add(item);

					results.values = newItems;
					results.count  = newItems.size();
				} 
				else 
				{
					results.values = searchItems;
					results.count = searchItems.size();
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) 
		{
			// A search stopped meanwhile has restored the full list, which stays.
			if (searchItems == null) return;
			// Replaces the visible items with the filter results; a null result leaves the list
			// empty.
			items.clear();
			if (results.values != null) 
				items.addAll((ArrayList<FileRecord>) results.values);
			notifyDataSetChanged();
		}
	}
}
