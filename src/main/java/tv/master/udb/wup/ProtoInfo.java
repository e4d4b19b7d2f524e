/*
 * JCE struct with one string, appVersion at tag 0. UdbUtil.createProtoInfo fills it from the
 * package versionName and leaves it unset when that lookup fails.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** UDB JCE struct: what the app speaks. */
public class ProtoInfo extends JceStruct {
    public String appVersion;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(appVersion, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        appVersion = in.readString(0, false);
    }
}
