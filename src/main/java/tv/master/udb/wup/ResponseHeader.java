/*
 * JCE struct of three fields: the int returnCode at tag 0, then the message and description
 * strings at tags 1 and 2, each read as optional.
 */
package tv.master.udb.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** UDB JCE struct: returnCode 0 is success; otherwise description or message tells why. */
public class ResponseHeader extends JceStruct {
    public int returnCode;
    public String message;
    public String description;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(returnCode, 0);
        out.write(message, 1);
        out.write(description, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // A header that lacks tag 0 reads returnCode as 0, the value the class comment gives for
        // success.
        returnCode = in.read(0, 0, false);
        message = in.readString(1, false);
        description = in.readString(2, false);
    }
}
