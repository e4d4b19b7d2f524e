/*
 * Shows an alert with rate and later buttons; rate opens the store page for this app's own package
 * name, and later only dismisses.
 */
package com.dallevex.smile.ui.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.dallevex.smile.R;
import com.dallevex.smile.util.PackageUtils;

/**
 * Asks the user to rate the app; rating opens the app's page in the store.
 */
public class RateDialogFragment extends DialogFragment {

    public static void showDialog(FragmentActivity activity) {
        // The tag lookup keeps a second call, while a rate dialog is already in the fragment
        // manager, from adding another copy.
        if (activity.getSupportFragmentManager().findFragmentByTag("rate") == null) {
            new RateDialogFragment().show(activity.getSupportFragmentManager(), "rate");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.rate_dialog_title)
            .setMessage(R.string.rate_dialog_message)
            .setPositiveButton(R.string.rate_dialog_rate, (dialog, which) ->
                PackageUtils.openStore(getActivity(), getActivity().getPackageName()))
            .setNegativeButton(R.string.rate_dialog_later, null)
            .create();
    }
}
