/*
 * JCE struct with context at tag 0 and lang at tag 1. UdbUtil.createRequestHeader fills them with
 * a random UUID and the default locale.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** UDB JCE struct: the header of every request. */
public class RequestHeader extends JceStruct {
    public String context;
    public String lang;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(context, 0);
        out.write(lang, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        context = in.readString(0, false);
        lang = in.readString(1, false);
    }
}
