/*
 * JCE response to a password reset that carries only a ResponseHeader at tag 0, read as optional;
 * UdbLoginClient.findPassword returns it.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public class FindPasswordBySmsResp extends JceStruct {
    public ResponseHeader header;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        header = in.read(new ResponseHeader(), 0, false);
    }
}
