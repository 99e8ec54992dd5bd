/*
 * Shows one full-screen button. Each tap turns a fixed JSON object into a string, passes it to
 * ActivityReport under KEY_ARGUMENTS_DEV and starts that activity for a result with request code
 * 333. onActivityResult then logs whether the report was cancelled, succeeded or failed.
 */
package com.ixdalio.bugreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLaunch extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is the whole content view, so tapping anywhere on the screen opens the report
        // screen.
        Button bugReport = new Button(this);
        setContentView(bugReport);
        bugReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Bundle arguments = new Bundle();

        JSONObject object = new JSONObject();
        // With these literal keys and finite numbers, put is not expected to throw. A failure
        // would only be logged, and the partial object would still be sent.
        try {
            object.put("key1","une valeur");
            object.put("key2",true);
            object.put("key3",12341);
            object.put("key4",22111.2323);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ActivityReport reads this string back under the same key and sends it only when its
        // extra-info box is ticked.
        arguments.putString(ActivityReport.KEY_ARGUMENTS_DEV,object.toString());

        Intent intent = new Intent(this, ActivityReport.class);
        intent.putExtras(arguments);
        // 333 must match the check in onActivityResult, or every result is ignored.
        startActivityForResult(intent, 333);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 333) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    Log.d("REPORT","Result cancelled");
                    break;
                case Activity.RESULT_OK:
                    Log.d("REPORT","Result ok");
                    break;
                // RESULT_ERROR is the only case in which ActivityReport attaches data, with the
                // error text under KEY_ERROR.
                case ActivityReport.RESULT_ERROR:
                    Log.d("REPORT", "Result error"+data.getExtras().getString(ActivityReport.KEY_ERROR));
                    break;
            }
        }
    }
}
