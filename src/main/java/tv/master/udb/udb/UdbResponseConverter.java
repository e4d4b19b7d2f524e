/*
 * Turns a response body into the declared JceStruct type and raises UdbException when the server's
 * header carries a non-zero return code. It creates an empty instance of the raw type, lets
 * UdbDataUtil produce the result from the body bytes, then checks the header field if the class
 * declares one.
 */
package tv.master.udb.udb;

import android.text.TextUtils;

import com.jy.base.util.LogUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import tv.master.udb.wup.ResponseHeader;

public class UdbResponseConverter<T> implements Converter<ResponseBody, T> {

    private Type type;

    public UdbResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        LogUtils.Logger.log("response convert start:");
        try {
            Class clazz = ReflectUtil.getRawType(type);
            // The raw class needs an accessible no-argument constructor; otherwise newInstance
            // throws, and the error leaves as a UdbException with code -1.
            UdbDataUtil<T> udbDataUtil = new UdbDataUtil<T>((T) clazz.newInstance());
            T t = udbDataUtil.getData(value.bytes());
            Field field = ReflectUtil.getField(clazz, "header");
            if (field != null) {
                ResponseHeader header = (ResponseHeader) ReflectUtil.getFiledValue(t, field);
                // Zero means success. Any other code fails the call, using description as the
                // error text when it is non-empty and message otherwise.
                if (header.returnCode != 0) {
                    if (TextUtils.isEmpty(header.description)) {
                        throw new UdbException(header.message, header.returnCode);
                    } else {
                        throw new UdbException(header.description, header.returnCode);
                    }
                }
            }
            return t;
        } catch (Exception e) {
            // Every failure leaves as a UdbException: a rethrown UdbException keeps its code, and
            // any other exception gets -1.
            int code = -1;
            if (e instanceof UdbException) {
                code = ((UdbException) e).code;
            }
            throw new UdbException(e.getMessage(), code);
        }
    }
}
