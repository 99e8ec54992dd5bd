/*
 * Builds an alert dialog whose only button is OK and shows the message given to getCloseDialog.
 * When the dialog is dismissed, whether by OK or otherwise, the host activity is finished.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows the closing message of the repair procedure; the repair screen finishes when it is
 * dismissed.
 */
public class CloseMessageDialog extends DialogFragment
{
    /**
     * The message travels in the fragment arguments rather than a field, so it survives the
     * fragment being re-created by the system.
     */
    private static final String KEY_MESSAGE = "message";

    public static CloseMessageDialog getCloseDialog(String message)
    {
        CloseMessageDialog dialog = new CloseMessageDialog();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_MESSAGE, message);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Dismissal can come after the fragment has left its activity, and then there is no
        // activity to finish.
        if (getActivity() != null)
            getActivity().finish();
    }
}
