/*
 * Screen where the user types a comment and an optional e-mail and sends a bug report through the
 * bound ServiceSendRequest. On each resume the activity binds to the service and registers itself
 * as the listener, and on pause it unbinds. A request can therefore outlive a rotation. On
 * reconnect the activity either shows the progress bar for a request that is still running or
 * replays a finished result that the service kept. Each outcome is shown as a success or error
 * DialogFragment, and is passed to the caller through setResult as RESULT_CANCELED, RESULT_OK, or
 * RESULT_ERROR with a message.
 */
package com.ixdalio.bugreport;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityReport extends FragmentActivity implements View.OnClickListener, ServiceSendRequest.ServiceSendRequestListener, TextWatcher {
    /**
     * Extra key for the caller's usage-info string. constructURL reads it and sends it only when
     * toggleExtraInfo is checked.
     */
    public static final String KEY_ARGUMENTS_DEV = "usage_infos";

    public static final String KEY_ERROR = "message_error"; // error string in case of result error
    public static final int RESULT_ERROR = 2; // result code returned when the request failed

    private final String baseURL = "https://bugs.example/add_bugreport.php?";

    /**
     * Keys for onSaveInstanceState. onCreate restores the comment and e-mail only when both keys
     * are present.
     */
    private final String STATE_ARGUMENTS_DEV = "bug_report_arguments";
    private final String STATE_COMMENTS = "bug_report_comment";
    private final String STATE_EMAIL = "bug_report_email";
    private final String STATE_RESULT_REQUEST = "bug_report_result_request";
    private final String STATE_RESULT_MESSAGE = "bug_report_error_message_request";

    /**
     * Tags let onServiceConnected check whether a restored dialog is already attached, so one
     * result is not shown twice.
     */
    private final String TAG_SUCCESS = "tag_dialog_success";
    private final String TAG_FAIL = "tag_dialog_failed";

    private Bundle arguments;
    private EditText editCommentView;
    private EditText editEmailView;
    private CheckBox toggleExtraInfo;
    private ProgressBar progressBar;
    private Button buttonSend;
    private ServiceSendRequest service;
    private ServiceConnection mConnection;
    private TextView textInvalidEmail;

    /**
     * Null means no request has finished for this screen, which activitySendBackResult reports as
     * RESULT_CANCELED. True maps to RESULT_OK and false to RESULT_ERROR.
     */
    private Boolean resultLastRequest;
    private String errorLastRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        buttonSend = (Button) findViewById(R.id.button_send);
        editEmailView = (EditText)findViewById(R.id.email);
        editCommentView = (EditText)findViewById(R.id.comment);
        progressBar = (ProgressBar)findViewById(R.id.progress_request);
        toggleExtraInfo = (CheckBox)findViewById(R.id.toggle_extra_info);
        textInvalidEmail = (TextView)findViewById(R.id.email_invalid);

        // The launching intent's extras win. The saved bundle is used only when the intent carries
        // none.
        if (getIntent()!=null && getIntent().getExtras()!=null) {
            arguments = getIntent().getExtras();
        }else if (savedInstanceState!=null && savedInstanceState.containsKey(STATE_ARGUMENTS_DEV)) {
            arguments=savedInstanceState.getBundle(STATE_ARGUMENTS_DEV);
        }

        if (savedInstanceState!=null && savedInstanceState.containsKey(STATE_COMMENTS) && savedInstanceState.containsKey(STATE_EMAIL)) {
            editCommentView.setText(savedInstanceState.getString(STATE_COMMENTS));
            editEmailView.setText(savedInstanceState.getString(STATE_EMAIL));
            // This key is optional because onSaveInstanceState writes it only once a request has
            // finished.
            if (savedInstanceState.containsKey(STATE_RESULT_REQUEST)) {
                resultLastRequest = savedInstanceState.getBoolean(STATE_RESULT_REQUEST);
            }
            errorLastRequest = savedInstanceState.getString(STATE_RESULT_MESSAGE);
        }

        // An empty e-mail is allowed. A non-empty one must match Patterns.EMAIL_ADDRESS, otherwise
        // Send is hidden and the warning is shown. afterTextChanged applies the same rule.
        if (!Patterns.EMAIL_ADDRESS.matcher(editEmailView.getText().toString()).matches() && !editEmailView.getText().toString().equals("")) {
            buttonSend.setVisibility(View.INVISIBLE);
            textInvalidEmail.setVisibility(View.VISIBLE);
        }else {
            buttonSend.setVisibility(View.VISIBLE);
            textInvalidEmail.setVisibility(View.INVISIBLE);
        }
        // The listener is attached after the restored text is set, so restoring does not fire
        // afterTextChanged. The check above covers the restored value instead.
        editEmailView.addTextChangedListener(this);
        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new connection is built on every resume because onPause unbinds the previous one and
        // nulls it.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                service= ((ServiceSendRequest.LocalBinder) binder).getService();
                service.setListener(ActivityReport.this);
                // If a request is still running, for example one started before a rotation, the
                // spinner stays up and Send stays hidden. Its result will arrive through onResult,
                // since this activity is now the listener.
                if (service.isRequestActive()) {
                    progressBar.setVisibility(View.VISIBLE);
                    buttonSend.setVisibility(View.GONE);
                }else if (service.getResult() != null) {
                    resultLastRequest = service.getResult();
                    if (!resultLastRequest) {
                        errorLastRequest = service.getMessageError();
                    }
                    // execute pending transaction to add the fragment
                    getSupportFragmentManager().executePendingTransactions();

                    // Pending transactions were flushed just before this, so findFragmentByTag
                    // also sees a dialog the fragment manager is restoring. If that dialog exists,
                    // no second one is added.
                    if (resultLastRequest && getSupportFragmentManager().findFragmentByTag(TAG_SUCCESS)==null) {
                        RequestDoneDialogFragment dialog = new RequestDoneDialogFragment();
                        dialog.setFinishOnDismiss(service.getResult());
                        dialog.show(getSupportFragmentManager(),TAG_SUCCESS);
                    } else if (!resultLastRequest && getSupportFragmentManager().findFragmentByTag(TAG_FAIL)==null) {
                        ErrorDialogFragment dialog = new ErrorDialogFragment();
                        dialog.show(getSupportFragmentManager(),TAG_FAIL);
                    }
                    progressBar.setVisibility(View.GONE);
                    service.notifyResultConsumed();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // The system calls this when the service connection is lost unexpectedly, not on
                // unbindService.
                service=null;
            }
        };
        Intent serviceIntent = new Intent(this,ServiceSendRequest.class);
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        Log.d("REPORT", "Activity : onPause");
        // This unbind pairs with bindService in onResume. The service keeps running past it only
        // if onClick called startService.
        if (mConnection!=null) {
            unbindService(mConnection);
            mConnection=null;
        }
        // Dropping the listener stops onPostExecute from calling into a paused screen. The result
        // then waits in the service until the next bind.
        if (service!=null) {
            service.removeListener();
            Log.d("REPORT", "Activity : remove Listener");
            // When the screen is closing for good, any running request is cancelled and the
            // service stops itself, so no result is left behind.
            if (isFinishing()) {
                service.onKill();
                service=null;
            }
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(STATE_ARGUMENTS_DEV, arguments);
        outState.putString(STATE_COMMENTS, editCommentView.getText().toString());
        outState.putString(STATE_EMAIL, editEmailView.getText().toString());
        // The flag and the message are written only when set. After a restore, "no result yet"
        // therefore stays distinct from a failure.
        if (resultLastRequest != null) {
            outState.putBoolean(STATE_RESULT_REQUEST, resultLastRequest);
        }
        if (errorLastRequest != null) {
            outState.putString(STATE_RESULT_MESSAGE, errorLastRequest);
        }
    }

    @Override
    public void onClick(View view) {
        // Until the service is bound there is nothing to send through.
        if (view.equals(buttonSend) && service != null) {
            // Send is hidden at once so a second tap cannot start another request. startService
            // keeps the service alive after this screen unbinds.
            buttonSend.setVisibility(View.GONE);
            startService(new Intent(this,ServiceSendRequest.class));
            // startRequest also ignores calls while a task exists, so this check mainly decides
            // whether to show the spinner.
            if (!service.isRequestActive()) {
                service.startRequest(constructURL());
                progressBar.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored until the service is bound. Once it is, the result code is set
        // before finishing so the caller receives it.
        if (service!=null) {
            activitySendBackResult();
            super.onBackPressed();
        }
    }

    /**
     * Called from the service's onPostExecute. A false result covers a server-reported failure and
     * also a network or JSON error, because the task starts from false.
     */
    @Override
    public void onResult(Boolean result) {
        resultLastRequest = result;
        // Send comes back so the user can retry after a failure.
        buttonSend.setVisibility(View.VISIBLE);
        if (!resultLastRequest) {
            errorLastRequest = service.getMessageError();
        }
        if (result) {
            RequestDoneDialogFragment dialog = new RequestDoneDialogFragment();
            dialog.setFinishOnDismiss(result);
            dialog.show(getSupportFragmentManager(),TAG_SUCCESS);
        }else {
            ErrorDialogFragment dialog = new ErrorDialogFragment();
            dialog.show(getSupportFragmentManager(),TAG_FAIL);
        }
        progressBar.setVisibility(View.GONE);
        // Clearing the stored result keeps onServiceConnected from replaying it on the next
        // resume.
        service.notifyResultConsumed();
    }

    /**
     * Maps the last outcome to the caller's result. With no finished request it sets
     * RESULT_CANCELED. On failure it sends the server message under KEY_ERROR.
     */
    private void activitySendBackResult() {
        if (resultLastRequest == null) {
            setResult(RESULT_CANCELED);
        }else if (resultLastRequest) {
            setResult(RESULT_OK);
        }else {
            Intent data = new Intent();
            data.putExtra(KEY_ERROR,errorLastRequest);
            setResult(RESULT_ERROR, data);
        }
    }

    // returns the URL for the webservice
    private String constructURL() {
        // Starts from the service's URL, which already carries the app and device parameters, then
        // appends the optional fields.
        String url = service.getDefaultUrl();

        try {
            // user message
            if (editCommentView.getText().toString() != null && !editCommentView.getText().toString().equals("")) {
                // An empty comment or e-mail is left out entirely rather than sent as an empty
                // parameter.
                url+= "&message="+ URLEncoder.encode(editCommentView.getText().toString(),"utf-8");
            }
            if (editEmailView.getText().toString() != null && !editEmailView.getText().toString().equals("")) {
                url+= "&email="+ URLEncoder.encode(editEmailView.getText().toString(),"utf-8");
            }
            // extra info
            if (toggleExtraInfo.isChecked() && arguments!=null) {
                String message = arguments.getString(KEY_ARGUMENTS_DEV);
                if (message != null) {
                    // The usage string is Base64-encoded from its UTF-8 bytes and then
                    // URL-encoded. This is needed because Base64.DEFAULT output can contain '+',
                    // '/', '=' and line breaks.
                    url+="&usageInfos="+URLEncoder.encode(Base64.encodeToString(message.getBytes("UTF-8"), Base64.DEFAULT),"utf-8");
                }
            }

        } catch (UnsupportedEncodingException e) {
            // If this is reached, the URL built up to that point is still returned.
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit, so the Send button and the warning follow the field as the user
        // types.
        if (!Patterns.EMAIL_ADDRESS.matcher(editEmailView.getText().toString()).matches() && !editEmailView.getText().toString().equals("")) {
            buttonSend.setVisibility(View.INVISIBLE);
            textInvalidEmail.setVisibility(View.VISIBLE);
        }else {
            buttonSend.setVisibility(View.VISIBLE);
            textInvalidEmail.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a fixed failure text. The server's error message is not displayed here; it only goes
     * back through setResult.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.bgr_send_failed))
                    .setTitle(getString(R.string.bgr_alert_error));
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Confirmation dialog that closes itself after 3000 ms. On any dismiss it sets the activity
     * result and finishes the activity.
     */
    public static class RequestDoneDialogFragment extends DialogFragment {

        private boolean shouldActivityFinishOnDismiss;

        public void setFinishOnDismiss(boolean shouldFinish) {
            shouldActivityFinishOnDismiss=shouldFinish;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Guarded because the fragment may no longer be attached to an activity when it is
            // dismissed.
            if (getActivity()!=null) {
                ((ActivityReport) getActivity()).activitySendBackResult();
                getActivity().finish();
            }
            super.onDismiss(dialog);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d("REPORT", "on Create dialog fragment");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_request_done);

            ImageView image = (ImageView) dialog.findViewById(R.id.dialog_text);
            image.setImageResource(R.drawable.bug_report_sent);
            // A null background removes the default dialog frame, so only the image shows.
            dialog.getWindow().setBackgroundDrawable(null);

            // delay dismiss of 3 s
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips dismiss when the fragment no longer holds a dialog, for example when
                    // it was already dismissed before the delay ran out.
                    if (getDialog()!= null) {
                        dismiss();
                    }
                }
            },3000);
            return dialog;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("shouldFinishActivity", shouldActivityFinishOnDismiss);
        }

    }
}
