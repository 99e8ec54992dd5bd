/*
 * Loads a fixed two-part remote app page, as ListApps does, and also handles results from a
 * posting flow. In onActivityResult, request code 1 with RESULT_OK builds a com.a.a.l from
 * FlashLight.appKey and calls its a with three permission names and this as the listener. Other
 * request codes are passed to that object; if none exists yet, the exception is swallowed. The
 * a(Bundle) callback may open an editable share dialog, and the com.a.a.h and com.a.a.i callbacks
 * show their messages in the toast.
 */
package com.ixdalio.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

public class OthersApps extends Activity implements com.a.a.d {

	Toast toast;
	com.a.a.l facebook;
	
	
	/**
	 * Returns versionCode as text, an empty string for a missing package, and "-" when
	 * getPackageInfo returns null.
	 */
	public final String getVersionCode(String apl) {
			String code="-";
			PackageInfo pi;
			try {
				pi = getPackageManager().getPackageInfo(apl, 0);
				if (pi != null)
					code=pi.versionCode+"";
			} catch (PackageManager.NameNotFoundException e) {
				code="";
			}
			return code;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapp);
        
        toast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setText(getResources().getString(R.string.wait)); 
		toast.show();
        WebView webView=((WebView)findViewById(R.id.webview));
       	webView.setBackgroundColor(Color.BLACK);
       	webView.setWebViewClient(new FacebookWebClient(this));
       
        String lang = getResources().getConfiguration().locale.getLanguage();
        String country=getResources().getConfiguration().locale.getCountry();
		// Reports this app's own version in the page request.
		String ver=getVersionCode("com.ixdalio.flashlight");
		String url="http://apppages.example/multipage?p0=android-flashlight-header&p1=android-moreapps-New&lang="+lang+"&country="+country+"&app=comidmobileflashlight&ver="+ver+"&dev=android";
		if(FlashLight.debugMode) {
			Log.e("url", url);
		}
		webView.loadUrl(url);
    }
    
   

    @Override
	public final void a() {
		 // nothing to do
	}

	@Override
	public final void a(Bundle values) {
		// A dialog opens only for a non-empty bundle without a post_id key; the other two cases do
		// nothing.
		if (values.isEmpty()) {
           // nothing returned
        } else if (values.containsKey("post_id")) {
        	// already posted
        } else {
        	try{
	        	EditText mess=new EditText(this);
	        	String pm=getString(R.string.share_app)+" http://market.android.com/details?id=com.ixdalio.flashlight";
	        	// The message is cut to 420 characters here, and the length filter keeps user
	        	// edits within the same limit.
	        	if(pm.length()>420)
	        		pm=pm.substring(0,420);
	        	mess.setText(pm);
	        	mess.setFilters(new InputFilter[] {
	     		       new InputFilter.LengthFilter(420) }); 
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setView(mess);
	        	
	        	builder.setIcon(R.drawable.icon);
	        	builder.setTitle(R.string.post_fb);
	        	
	        	// The listener gets the EditText so it can read the text as the user has edited it
	        	// at the moment OK is tapped.
	        	DialogInterface.OnClickListener mess_send =new FacebookPostClickListener(this, mess);
	        	
	        	
	        	
	        	builder.setPositiveButton(getString(R.string.ok), mess_send);
	        	
	        	// A null listener means Cancel only closes the dialog.
	        	builder.setNegativeButton(getString(R.string.cancel), null);
	        	builder.show();
        	} catch(Exception e) {
        		System.out.println(e.getMessage());
        	}
        }
		
	}

	@Override
	public final void a(com.a.a.h values) {
		
		// A null message leaves only the fixed prefix in the toast.
		if(values.getMessage()==null)
		toast.setText("facebook error:"); 
		else
			toast.setText("facebook error:"+values.getMessage());
		
		
		
		toast.show();
	}

	@Override
	public final void a(com.a.a.i values) {
		if(values.getMessage()==null)
			toast.setText("facebook error:"); 
			else
				toast.setText("facebook error:"+values.getMessage());
				toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try{
			// Request code 1 creates the object; every other code needs the object built on an
			// earlier pass.
			if(requestCode==1) {
				if(resultCode==RESULT_OK) {
					facebook = new com.a.a.l(FlashLight.appKey);
					facebook.a(this, new String[]{"publish_stream","read_stream","offline_access"},this);
				}
			} else {
				facebook.a(requestCode, resultCode, intent);
			}
		} catch (Exception e) {
			//no facebook
		}
	}
	
}
