/*
 * JCE request to send an SMS: header and device at tags 0 and 1, then the mobile and smsTemplate
 * strings at tags 2 and 3. UdbLoginClient.sendRegistSms fills the strings.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public class RegServSmsSendReq extends JceStruct {
    public RequestHeader header;
    public DeviceInfo deviceInfo;
    public String mobile;
    public String smsTemplate;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
        out.write(deviceInfo, 1);
        out.write(mobile, 2);
        out.write(smsTemplate, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        header = in.read(new RequestHeader(), 0, false);
        deviceInfo = in.read(new DeviceInfo(), 1, false);
        mobile = in.readString(2, false);
        smsTemplate = in.readString(3, false);
    }
}
