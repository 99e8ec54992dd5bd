/*
 * Shows each resolved app as a single TextView row with its icon on the left and its label as
 * text.
 */
package com.ixdalio.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The apps that can send text, each with its icon and name.
 */
class AppListAdapter extends ArrayAdapter<ResolveInfo> {

	private final PackageManager packageManager;

	AppListAdapter(Context context, PackageManager packageManager, List<ResolveInfo> apps) {
		// Resource id 0 is never inflated, because getView builds its rows itself.
		super(context, 0, apps);
		this.packageManager = packageManager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; otherwise a new row is made.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		ResolveInfo app = getItem(position);
		row.setText(app.loadLabel(packageManager));
		row.setCompoundDrawablesWithIntrinsicBounds(app.loadIcon(packageManager), null, null, null);
		// These paddings are raw pixels, not dp.
		row.setCompoundDrawablePadding(16);
		row.setPadding(16, 16, 16, 16);
		return row;
	}
}
