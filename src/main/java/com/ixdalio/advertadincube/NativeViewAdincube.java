/*
 * Loads one AdinCube native ad and renders it into a view inflated from the layout resource given
 * at construction. setupNativeSpecific starts an asynchronous load. The listener then either
 * reports failure through onNativeFailedToLoad, or fills the title, call-to-action, body, icon and
 * media views and passes the finished view to onNativeLoaded. getNativeViewSpecific returns that
 * view, which is null until a load succeeds.
 */
package com.ixdalio.advertadincube;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeNativeEventListener;
import com.adincube.sdk.NativeAd;
import com.ixdalio.android.advertising.system.native_ads.AbstractNativeView;

import java.util.List;

class NativeViewAdincube extends AbstractNativeView {

	/**
	 * Holds the first ad from the last successful load; it stays null until then and is what
	 * destroySpecific hands to the SDK.
	 */
	NativeAd nativeAd = null;

	TextView  titleView;
	Button callToActionButton;
	ImageView iconeImageView;
	ImageView coverImageView;
	TextView descriptionView;

	LinearLayout relativeLayout;
	View view;

	Context context;
	int layoutID;
	public NativeViewAdincube(Context context, int layoutID){
		this.context = context;
		this.layoutID = layoutID;
	}



	@Override
	protected View getNativeViewSpecific() {
		return view;
	}



	@Override
	protected void setupNativeSpecific() {
		AdinCube.Native.load(this.context, new AdinCubeNativeEventListener() {
			@Override
			public void onAdLoaded(List<NativeAd> ads) {

				// Treats a null list, an empty list or a null first entry as a failed load; any
				// ads after the first are ignored.
				if(ads == null || ads.size() <=0 || ads.get(0) == null){
					onNativeFailedToLoad(true);
					return;
				}
				nativeAd = ads.get(0);

				String title = nativeAd.getTitle();
				String cta = nativeAd.getCallToAction();
				NativeAd.Image icon = nativeAd.getIcon();
				NativeAd.Image cover = nativeAd.getCover();
				String description = nativeAd.getDescription();

				// Inflate the AdinCube Native Ad layout
				LayoutInflater inflater = LayoutInflater.from(context);
				// Inflated without a parent, so the layout_ parameters on the XML root are
				// dropped; they are replaced explicitly below.
				view = inflater.inflate(layoutID, null, false);
				titleView = (TextView) view.findViewById(R.id.native_ad_title);
				callToActionButton = (Button) view.findViewById(R.id.native_ad_call_to_action);
				descriptionView = (TextView) view.findViewById(R.id.native_ad_body);
				coverImageView = (ImageView) view.findViewById(R.id.native_ad_media);
				iconeImageView = (ImageView) view.findViewById(R.id.native_ad_icon);

				// findViewById returns null when the layout lacks an ID, which is why the views
				// are null-checked before text or images are set.
				relativeLayout = (LinearLayout) view.findViewById(R.id.ad_unit);


				LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(layoutParams);


				// Binds the ad_unit container to this ad through the SDK before the text and
				// images are filled in.
				AdinCube.Native.link(relativeLayout, nativeAd);

				// Set title, calltoaction, icon and image to native ad layout
				if (titleView != null && title != null) {
					titleView.setText(title);
				}

				// Check if the button of the native ad is not null
				if (callToActionButton != null && cta != null) {
					callToActionButton.setText(cta);
				}

				if(descriptionView != null && description != null){
					descriptionView.setText(description);
				}


				if (icon != null && iconeImageView != null) {
					// Set the icon to the native ad layout
					// using method provided in AdinCube Native. For you convenience
					AdinCube.Native.setImageBitmap(iconeImageView, icon);
				}

				if (cover != null && coverImageView != null) {
					// Set the image to the native ad layout
					// using method provided in AdinCube Native. For you convenience
					AdinCube.Native.setImageBitmap(coverImageView, cover);
				}

				onNativeLoaded(view);

			}
			@Override
			public void onLoadError(String message){
				// Runs the listener's default handling first, then reports the failure to the base
				// class.
				super.onLoadError(message);
				onNativeFailedToLoad(true);
			}
		});
	}

	@Override
	protected void destroySpecific() {
		AdinCube.Native.destroy(nativeAd);
		
	}



	
}
