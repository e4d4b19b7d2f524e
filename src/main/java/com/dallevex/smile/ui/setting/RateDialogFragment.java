package com.dallevex.smile.ui.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.dallevex.smile.R;

/**
 * Asks the user to rate the app; rating opens the app's page in the store.
 */
public class RateDialogFragment extends DialogFragment {

    public static void showDialog(FragmentActivity activity) {
        new RateDialogFragment().show(activity.getSupportFragmentManager(), "rate");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.rate_dialog_title)
            .setMessage(R.string.rate_dialog_message)
            .setPositiveButton(R.string.rate_dialog_rate, (dialog, which) -> openStore())
            .setNegativeButton(R.string.rate_dialog_later, null)
            .create();
    }

    private void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
