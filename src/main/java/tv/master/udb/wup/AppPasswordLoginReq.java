/*
 * JCE request for an account-and-password sign-in. Tags 0 to 3 hold the same header, device,
 * protocol and bizAppids block as the credential and third-party sign-ins, and tags 4 and 5 hold
 * the account and password.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public class AppPasswordLoginReq extends JceStruct {
    public RequestHeader header;
    public DeviceInfo deviceInfo;
    public ProtoInfo protoInfo;
    public ArrayList<String> bizAppids;
    public String account;
    public String password;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
        out.write(deviceInfo, 1);
        out.write(protoInfo, 2);
        // bizAppids is written as a JCE list of strings at tag 3 and read back with
        // readStringList.
        out.write(bizAppids, 3);
        out.write(account, 4);
        out.write(password, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        header = in.read(new RequestHeader(), 0, false);
        deviceInfo = in.read(new DeviceInfo(), 1, false);
        protoInfo = in.read(new ProtoInfo(), 2, false);
        bizAppids = in.readStringList(3, false);
        account = in.readString(4, false);
        password = in.readString(5, false);
    }
}
