/*
 * Lists every activity that accepts a plain-text ACTION_SEND and passes the caller's "title" and
 * "text" extras to the one the user picks. Picking an activity whose class name contains
 * com.facebook. returns RESULT_OK without sending anything. Any other pick launches that activity
 * directly and returns RESULT_CANCELED.
 */
package com.ixdalio.flashlight;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

public class Launcher extends ListActivity
{
    private AppListAdapter m_adapter   = null;
    private String title="";
    private String text="";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_launcher);
        setTitle(R.string.send);
        title=getIntent().getStringExtra("title");
        text=getIntent().getStringExtra("text");
        
        Intent intent = new Intent( Intent.ACTION_SEND , null );
        intent.setType("text/plain");
        PackageManager pm = getPackageManager();
        // Flags of 0 leave the resolve list unfiltered, so every matching activity appears in the
        // list.
        List<ResolveInfo> list = pm.queryIntentActivities( intent, 0 );
        m_adapter = new AppListAdapter(this, pm, list);
        setListAdapter(m_adapter);
        
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        ResolveInfo info = m_adapter.getItem(position);
        ActivityInfo activity = info.activityInfo;
        // Facebook targets are left to the caller via RESULT_OK
        if (info.activityInfo.name.indexOf("com.facebook.") != -1) {
           setResult(RESULT_OK);
           finish();
        } else {

           // An explicit component sends the share straight to the chosen activity, without a
           // system chooser.
           ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
           Intent intent = new Intent(Intent.ACTION_SEND,null);
           intent.setType("text/plain");
           // The subject is added only when a title was supplied, but the text extra is always
           // set, even when it is null.
           if (title!=null)
        	   intent.putExtra(Intent.EXTRA_SUBJECT, title);
           intent.putExtra(Intent.EXTRA_TEXT, text);
           intent.setComponent(name);
           startActivity( intent );
           setResult(RESULT_CANCELED);
           finish();
        }
    }
    
}
