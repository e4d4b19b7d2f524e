/*
 * JCE response of a password sign-in, returned by UdbLoginClient.login. It holds the
 * ResponseHeader at tag 0 and the LoginData with uid and cookie at tag 1, and both are optional on
 * read.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public class AppPasswordLoginResp extends JceStruct {
    public ResponseHeader header;
    public LoginData loginData;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
        out.write(loginData, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        header = in.read(new ResponseHeader(), 0, false);
        loginData = in.read(new LoginData(), 1, false);
    }
}
