/*
 * JCE struct with two strings, version at tag 0 and biztoken at tag 1. readFrom reads both as
 * optional, so missing tags do not stop decoding.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** UDB JCE struct: the sign-in cookie. */
public class Cookie extends JceStruct {
    public String version;
    public String biztoken;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(version, 0);
        out.write(biztoken, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        version = in.readString(0, false);
        biztoken = in.readString(1, false);
    }
}
