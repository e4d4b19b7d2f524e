/*
 * JCE response with a ResponseHeader at tag 0 and the regist flag at tag 1; a message without tag
 * 1 reads regist as false, the default passed to read.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public class MobileIsRegistResp extends JceStruct {
    public ResponseHeader header;
    public boolean regist;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
        out.write(regist, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        header = in.read(new ResponseHeader(), 0, false);
        regist = in.read(false, 1, false);
    }
}
