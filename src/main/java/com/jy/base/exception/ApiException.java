/*
 * Exception that carries an API error code alongside its message and cause.
 */
package com.jy.base.exception;

public class ApiException extends Exception {

    private final int code;

    public ApiException(Throwable cause, String message, int code) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
