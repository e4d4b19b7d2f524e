/*
 * Maps any Throwable from a network call to an ApiException carrying a numeric code. Its message
 * is a fixed category text, a newline, then the original message. Checks run in order, an existing
 * ApiException is returned unchanged, and anything unmatched gets code 1000.
 */
package com.jy.base.exception;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionConverter {
    public static ApiException toApiException(Throwable e) {
        int code;
        String message;
        if (e instanceof HttpException) {
            code = 1003;
            message = "网络错误\n" + e.getMessage();
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            code = 1001;
            message = "解析错误\n" + e.getMessage();
        } else if (e instanceof ConnectException) {
            code = 1002;
            message = "连接失败\n" + e.getMessage();
        } else if (e instanceof SSLHandshakeException) {
            code = 1005;
            message = "证书验证失败\n" + e.getMessage();
        } else if (e instanceof UnknownHostException) {
            code = 999;
            message = "没有网络\n" + e.getMessage();
        }  else if (e instanceof SocketTimeoutException) {
            code = 408;
            message = "请求超时\n" + e.getMessage();
        } else if (e instanceof ApiException) {
            // Returned as is, so an error that was already converted keeps its code and message
            // instead of becoming code 1000.
            return (ApiException) e;
        } else {
            code = 1000;
            message = "未知错误\n" + e.getMessage();
        }
        // The original throwable is kept as the cause. For example, an UnknownHostException with
        // message m gives code 999 and the category text, a newline and m.
        return new ApiException(e, message, code);
    }
}
