/*
 * JCE request for a sign-in with a thirdId and token. It shares tags 0 to 3 with the other sign-in
 * requests and puts thirdId at tag 4 and token at tag 5.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public class AppThirdLoginReq extends JceStruct {
    public RequestHeader header;
    public DeviceInfo deviceInfo;
    public ProtoInfo protoInfo;
    public ArrayList<String> bizAppids;
    public String thirdId;
    public String token;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
        out.write(deviceInfo, 1);
        out.write(protoInfo, 2);
        out.write(bizAppids, 3);
        // Changing a tag here breaks readFrom, and any peer expecting these numbers, unless all
        // sides change together.
        out.write(thirdId, 4);
        out.write(token, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        header = in.read(new RequestHeader(), 0, false);
        deviceInfo = in.read(new DeviceInfo(), 1, false);
        protoInfo = in.read(new ProtoInfo(), 2, false);
        bizAppids = in.readStringList(3, false);
        thirdId = in.readString(4, false);
        token = in.readString(5, false);
    }
}
