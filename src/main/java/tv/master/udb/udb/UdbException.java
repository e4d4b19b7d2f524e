package tv.master.udb.udb;

import java.io.IOException;

/** A UDB error: the service's return code and the text shown to the user. */
public class UdbException extends IOException {
    final int code;

    public UdbException(String message, int code) {
        super(message);
        this.code = code;
    }
}
