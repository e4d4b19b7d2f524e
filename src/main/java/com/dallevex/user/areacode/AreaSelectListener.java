/*
 * Receives the AreaCode that the user picks in AreaPickerDialog.
 */
package com.dallevex.user.areacode;

public interface AreaSelectListener {
    void onAreaSelected(AreaCode areaCode);
}
