/*
 * JCE struct with three strings at tags 0 to 2. UdbUtil.createDeviceInfo fills them from
 * ANDROID_ID, Build.MODEL and the Android release string, and readFrom reads each tag as optional.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** UDB JCE struct: the device that sends a request. */
public class DeviceInfo extends JceStruct {
    public String deviceId;
    public String model;
    public String os;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(deviceId, 0);
        out.write(model, 1);
        out.write(os, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        deviceId = in.readString(0, false);
        model = in.readString(1, false);
        os = in.readString(2, false);
    }
}
