package standin;

import java.net.BindException;

/** Starts the stand-in servers once per test JVM, on the port that the "smile.host" setting names. */
public final class StandIn {

    private StandIn() {
    }

    public static void ensureStarted() {
        String host = System.getProperty("smile.host", "localhost:18080");
        int port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
        try {
            StandInServer.start(port);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class of this JVM
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
