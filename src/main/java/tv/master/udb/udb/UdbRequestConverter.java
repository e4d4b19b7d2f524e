/*
 * Fills standard fields of an outgoing request object by reflection, hashes its password fields
 * with SHA-1, and wraps it in a wup UniPacket that becomes the HTTP body. Each field is handled
 * only when the request's own class declares a field of that name. The object passed in is changed
 * in place before encoding.
 */
package tv.master.udb.udb;

import android.text.TextUtils;

import com.duowan.jce.wup.UniPacket;
import com.jy.base.util.LogUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class UdbRequestConverter<T> implements Converter<T, RequestBody> {

    private Annotation[] methodAnnotations;

    public UdbRequestConverter(Annotation[] methodAnnotations) {
        this.methodAnnotations = methodAnnotations;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        //header
        Field field = ReflectUtil.getField(value.getClass(), "header");
        // Overwrites whatever header the caller set with a fresh one from UdbUtil.
        if (field != null) {
            ReflectUtil.setFieldValue(value, field, UdbUtil.createRequestHeader());
        }
        //protoInfo 业务协议相关信息
        field = ReflectUtil.getField(value.getClass(), "protoInfo");
        if (field != null) {
            ReflectUtil.setFieldValue(value, field, UdbUtil.createProtoInfo());
        }
        //deviceInfo 设备信息
        field = ReflectUtil.getField(value.getClass(), "deviceInfo");
        if (field != null) {
            ReflectUtil.setFieldValue(value, field, UdbUtil.createDeviceInfo());
        }
        //bizAppids 业务码,固定为20000
        field = ReflectUtil.getField(value.getClass(), "bizAppids");
        if (field != null) {
            // Replaces any caller-supplied list with a new list that holds only 20000; the
            // double-brace form creates an anonymous ArrayList subclass.
            ReflectUtil.setFieldValue(value, "bizAppids", new ArrayList<String>() {{
                add("20000");
            }});
        }
        //password
        field = ReflectUtil.getField(value.getClass(), "password");
        if (field != null) {
            String pwd = (String) ReflectUtil.getFiledValue(value, field);
            // Only a null password is skipped; an empty one is still hashed. The value is replaced
            // in place, so passing the same object through convert again hashes the hash.
            if(pwd != null){
                ReflectUtil.setFieldValue(value, field, SHA1Util.SHA1(pwd));
            }
        }
        //newPassword
        field = ReflectUtil.getField(value.getClass(), "newPassword");
        if (field != null) {
            String pwd = (String) ReflectUtil.getFiledValue(value, field);
            // Unlike password, newPassword is left unhashed when it is either null or empty.
            if(!TextUtils.isEmpty(pwd)){
                ReflectUtil.setFieldValue(value, field, SHA1Util.SHA1(pwd));
            }
        }
        //只记录请求类型,不记录密码等字段内容
        LogUtils.Logger.log(value.getClass().getName());
        UniPacket wupUniPacket = UdbUtil.createUniPacket("", "");
        // The request object goes under the key _wup_data. The encoded packet bytes become the
        // body, with the same application/x-wup type that HttpUtil sends.
        wupUniPacket.put("_wup_data", value);
        return RequestBody.create(MediaType.parse("application/x-wup"), wupUniPacket.encode());
    }
}
