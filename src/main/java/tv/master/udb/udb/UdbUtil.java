/*
 * Factories for the parts that UDB requests share: a header, the app version, a device
 * description, and a UniPacket addressed to a servant and function. Each call builds a new object.
 * The three info builders depend on BaseApp.getInstance().
 */
package tv.master.udb.udb;

import android.os.Build;
import android.provider.Settings;

import com.duowan.jce.wup.UniPacket;
import com.jy.base.BaseApp;

import java.util.Locale;
import java.util.UUID;

import tv.master.udb.wup.DeviceInfo;
import tv.master.udb.wup.ProtoInfo;
import tv.master.udb.wup.RequestHeader;

/** The common parts of every UDB request. */
public class UdbUtil {

    public static RequestHeader createRequestHeader() {
        RequestHeader header = new RequestHeader();
        // A new random UUID per header gives each request its own context value.
        header.context = UUID.randomUUID().toString();
        // This is the Locale.toString form, for example en_US.
        header.lang = Locale.getDefault().toString();
        return header;
    }

    public static ProtoInfo createProtoInfo() {
        ProtoInfo protoInfo = new ProtoInfo();
        try {
            BaseApp app = BaseApp.getInstance();
            protoInfo.appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return protoInfo;
    }

    public static DeviceInfo createDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceId = Settings.Secure.getString(BaseApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceInfo.model = Build.MODEL;
        deviceInfo.os = "android " + Build.VERSION.RELEASE;
        return deviceInfo;
    }

    public static UniPacket createUniPacket(String servantName, String funcName) {
        UniPacket packet = new UniPacket();
        packet.setServantName(servantName);
        packet.setFuncName(funcName);
        return packet;
    }
}
