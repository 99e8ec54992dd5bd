/*
 * Renders one promoted app as a pager page. newInstance copies the store and the item fields at
 * pos into the arguments Bundle, so the page can be rebuilt from its arguments alone after the
 * fragment is recreated. onCreateView turns the visual and logo names into file paths through
 * MoreappsManager.getPathForImage, then decodes them. It hides any image with no path and fills in
 * the texts. The button opens either a web address or a store page, depending on the stored url.
 */
package com.ixdalio.android.moreapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.spikemoreapps.R;

public class MoreappsFragment extends Fragment {

	/**
	 * pos must be a valid index into moreapps, because each get(pos) call reads that item.
	 */
	public static Fragment newInstance(Context context, Moreapps moreapps, int pos, boolean visible) {

		Bundle b = new Bundle();
		b.putInt("pos", pos);
		b.putInt("store", moreapps.getStore());
		b.putString("visual", moreapps.get(pos).getVisual());
		b.putString("logo", moreapps.get(pos).getLogo());
		b.putString("title", moreapps.get(pos).getTitle());
		b.putString("text", moreapps.get(pos).getText());
		b.putString("url", moreapps.get(pos).getUrl());
		b.putString("button_title", moreapps.get(pos).getButtonTitle());

		// Fragment.instantiate creates the fragment by its class name and attaches b as its
		// arguments.
		return Fragment.instantiate(context, MoreappsFragment.class.getName(), b);    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String visualPath = MoreappsManager.getPathForImage(getArguments().getString("visual"));
		String logoPath = MoreappsManager.getPathForImage(getArguments().getString("logo"));

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.moreapps_page, container, false);

		// image header
		if (visualPath == null) {
			// With no header image, the header is hidden and only the icon's top margin is
			// replaced by a dedicated dimension, so the icon does not sit against the top edge.
			rootView.findViewById(R.id.header).setVisibility(View.GONE);
			// set margin between top and icon
			View iconView = rootView.findViewById(R.id.icon);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
			int topMargin = getResources().getDimensionPixelOffset(R.dimen.moreapps_icon_margintop_novisual);
			params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
			iconView.setLayoutParams(params);
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(visualPath);
			ImageView headerView = (ImageView) rootView.findViewById(R.id.header);
			headerView.setImageBitmap(bitmap);
		}

		// icon
		if (logoPath == null) {
			// A missing logo hides only the icon; the header handling above is unaffected.
			rootView.findViewById(R.id.icon).setVisibility(View.GONE);
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(logoPath);
			ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
			iconView.setImageBitmap(bitmap);
		}

		// title
		((TextView) rootView.findViewById(R.id.title)).setText(getArguments().getString("title"));

		// text
		((TextView) rootView.findViewById(R.id.text)).setText(getArguments().getString("text"));

		// button
		TextView button = (TextView) rootView.findViewById(R.id.button);
		button.setText(getArguments().getString("button_title"));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url is read from the arguments when the button is clicked, not when the view
				// is created.
				String url = getArguments().getString("url");
				// Any url beginning with "http", which includes "https", opens as a web link. Any
				// other value is treated as a package name and passed to the store-specific app
				// intent.
				if (url.startsWith("http")) {
					Intent i = AppUtil.getUrlIntent(url);
					startActivity(i);
				} else {
					String packageName = url;
					Intent i = AppUtil.getAppIntent(getArguments().getInt("store"), packageName, "android_moreapps_fragment");
					startActivity(i);
				}
			}
		});

		return rootView;
	}

}
