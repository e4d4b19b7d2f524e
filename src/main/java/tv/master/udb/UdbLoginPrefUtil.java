/*
 * Holds only a log tag constant and has no behavior.
 */
package tv.master.udb;

public class UdbLoginPrefUtil {
    static final String TAG = "UdbLoginPrefUtil";
}
