/*
 * JCE struct of a sign-in result: uid at tag 0, a Cookie at tag 1, and credential bytes at tag 2.
 * These are the same long and byte[] types that AppCredentialLoginReq sends as uid and cred.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** UDB JCE struct: what a sign-in returns. */
public class LoginData extends JceStruct {
    public long uid;
    public Cookie cookie;
    public byte[] cred;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(uid, 0);
        out.write(cookie, 1);
        out.write(cred, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // A missing uid reads as 0L.
        uid = in.read(0L, 0, false);
        cookie = in.read(new Cookie(), 1, false);
        cred = in.read(new byte[0], 2, false);
    }
}
