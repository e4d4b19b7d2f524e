/*
 * JCE request for resetting a password by SMS. Its tags 0 to 5 line up with AppMobileRegisterReq,
 * with newPassword in tag 3 where registration sends password.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public class FindPasswordBySmsReq extends JceStruct {
    public RequestHeader header;
    public DeviceInfo deviceInfo;
    public String mobile;
    public String newPassword;
    public String smsCode;
    public String sessionData;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
        out.write(deviceInfo, 1);
        out.write(mobile, 2);
        out.write(newPassword, 3);
        out.write(smsCode, 4);
        // readFrom mirrors writeTo tag for tag, and the false flag on each read lets a message
        // that lacks a field still decode.
        out.write(sessionData, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        header = in.read(new RequestHeader(), 0, false);
        deviceInfo = in.read(new DeviceInfo(), 1, false);
        mobile = in.readString(2, false);
        newPassword = in.readString(3, false);
        smsCode = in.readString(4, false);
        sessionData = in.readString(5, false);
    }
}
