/*
 * Holds one calling-code string, as picked in AreaPickerDialog.
 */
package com.dallevex.user.areacode;

/** A calling code, e.g. "+62". */
public class AreaCode {
    private final String code;

    public AreaCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
