/*
 * Lists group names as plain strings in listitem_facebook rows and shows a check mark only on rows
 * whose name equals the group set by setSelectedGroup.
 */
package com.renvedex.sosnotes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListGroupAdapter extends ArrayAdapter<String> {

	@SuppressWarnings("unused")
	private static final String TAG = "ListGroupAdapter";

	private ArrayList<String>         items;
	private String grpSelected;

	public ListGroupAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.grpSelected = "";
	}

	public void setSelectedGroup(String grp)
	{
		// Redraws every row so the check moves to the new selection. With a null group, the check
		// views keep whatever state their recycled rows had.
		this.grpSelected = grp;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_facebook, null);
		} 

		if (position < items.size()) {

			String item = items.get(position);

			if (item != null) {

				/*
				 * Configurer le libelle
				 */
				TextView groupname = (TextView) v.findViewById(R.id.groupname);
				if (groupname != null) {
					groupname.setText(item);
				}

				ImageView check = (ImageView)v.findViewById(R.id.groupcheck);
				if (this.grpSelected != null && check != null) 
				{
					// compareTo returns zero only for identical strings, so only matching rows
					// show the check; the others hide it but keep its space.
					if (this.grpSelected.compareTo(item) == 0) check.setVisibility(View.VISIBLE);
					else check.setVisibility(View.INVISIBLE);
				}
			}
		}
		return v;
	}

}
