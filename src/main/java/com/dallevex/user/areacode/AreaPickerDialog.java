/*
 * Lists the area codes from a string array in a dialog and hands the chosen one to the listener
 * set through setAreaSelectListener. Each row shows its entry with the '|' replaced by a space,
 * and only the text after the '|' becomes the AreaCode.
 */
package com.dallevex.user.areacode;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dallevex.user.R;

/** Lists the area codes of R.array.user_area_codes ("name|code") and reports the one picked. */
public class AreaPickerDialog extends DialogFragment {
    private AreaSelectListener areaSelectListener;

    public void setAreaSelectListener(AreaSelectListener areaSelectListener) {
        this.areaSelectListener = areaSelectListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] areas = getResources().getStringArray(R.array.user_area_codes);
        String[] names = new String[areas.length];
        for (int i = 0; i < areas.length; i++) {
            // For example, "Indonesia|+62" shows as "Indonesia +62".
            names[i] = areas[i].replace('|', ' ');
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.user_area_code_title)
                .setItems(names, (dialog, which) ->
                        areaSelectListener.onAreaSelected(new AreaCode(areas[which].split("\\|")[1])))
                .create();
    }
}
