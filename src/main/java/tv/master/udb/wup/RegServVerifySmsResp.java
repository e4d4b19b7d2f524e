/*
 * JCE response to an SMS check: a ResponseHeader at tag 0 and the sessiondData string at tag 1.
 * The field keeps that spelling, and only its tag matters on the wire.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public class RegServVerifySmsResp extends JceStruct {
    public ResponseHeader header;
    public String sessiondData;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
        out.write(sessiondData, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        header = in.read(new ResponseHeader(), 0, false);
        sessiondData = in.readString(1, false);
    }
}
