package com.jy.base.api;

/**
 * The JSON envelope of every API answer: {"code": .., "message": .., "data": ..}.
 */
public class ApiRspResult<T> {

    private int code;
    private String message;
    private T data;

    public boolean isOk() {
        return code == 200 || code == 201;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
