/*
 * Stand-in, not part of the app: the UDB sign-in services (udbreg / udblgn hosts) that the app's
 * tv.master.udb client calls: SMS code send and verify, phone sign-up, password reset by SMS and
 * password sign-in. Requests and answers are WUP packets ("_wup_data" -> a JCE struct) over HTTP
 * POST, encoded with the com.duowan codec in stubs/. Accounts, codes and sessions live in memory;
 * each SMS code is random and printed instead of being sent.
 */
package standin;

import com.duowan.jce.wup.UniPacket;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class UdbService {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final Map<String, Long> UIDS = new ConcurrentHashMap<>();
    /** biztoken -> uid of each sign-in, for the app server's login (LoginService). */
    static final Map<String, Long> BIZ_TOKENS = new ConcurrentHashMap<>();

    private UdbService() {
    }

    public static void register(HttpServer server) {
        handle(server, "/open/smsCode/send", new TwoStrings(), req -> {
            boolean registered = PASSWORDS.containsKey(req.mobile);
            if ("reset".equals(req.templateOrCode) != registered) {
                return error(registered ? "This phone number is already registered" : "This phone number is not registered");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            CODES.put(req.mobile, code);
            System.out.println("stand-in UDB: SMS code " + code + " sent to " + req.mobile);
            return ok();
        });
        handle(server, "/open/smsCode/verify", new TwoStrings(), req -> {
            if (req.templateOrCode == null || !req.templateOrCode.equals(CODES.get(req.mobile))) {
                return error("The verification code is wrong");
            }
            CODES.remove(req.mobile);
            String session = UUID.randomUUID().toString();
            SESSIONS.put(session, req.mobile);
            return new Fields(header(0, ""), session);
        });
        handle(server, "/open/mobileReg", new SmsSession(), req -> {
            if (!req.mobile.equals(SESSIONS.remove(String.valueOf(req.session)))) {
                return error("The verification has expired, request a new code");
            }
            if (PASSWORDS.putIfAbsent(req.mobile, req.password) != null) {
                return error("This phone number is already registered");
            }
            UIDS.put(req.mobile, 1000L + UIDS.size());
            return ok();
        });
        handle(server, "/open/findPswBySms", new SmsSession(), req -> {
            if (!req.mobile.equals(SESSIONS.remove(String.valueOf(req.session))) || !PASSWORDS.containsKey(req.mobile)) {
                return error("The verification has expired, request a new code");
            }
            PASSWORDS.put(req.mobile, req.password);
            return ok();
        });
        handle(server, "/open/passwordLogin", new Login(), req -> {
            if (req.password == null || !req.password.equals(PASSWORDS.get(req.account))) {
                return error("Wrong phone number or password");
            }
            String bizToken = UUID.randomUUID().toString();
            long uid = UIDS.get(req.account);
            BIZ_TOKENS.put(bizToken, uid);
            byte[] cred = new byte[16];
            RANDOM.nextBytes(cred);
            return new Fields(header(0, ""), new Fields(uid, new Fields("1", bizToken), cred));
        });
    }

    /** The last SMS code sent to this number and not yet used. */
    public static String lastCode(String mobile) {
        return CODES.get(mobile);
    }

    private static <T extends JceStruct> void handle(HttpServer server, String path, T request, Function<T, Fields> answer) {
        server.createContext(path, exchange -> {
            UniPacket in = new UniPacket();
            in.decode(StandInServer.readAll(exchange.getRequestBody()));
            UniPacket out = new UniPacket();
            out.put("_wup_data", answer.apply(in.get("_wup_data", request)));
            StandInServer.send(exchange, 200, null, out.encode());
        });
    }

    private static Fields header(int returnCode, String description) {
        return new Fields(returnCode, "", description);
    }

    private static Fields ok() {
        return new Fields(header(0, ""));
    }

    private static Fields error(String description) {
        return new Fields(header(1, description));
    }

    /** An answer struct: its values at tags 0, 1, 2... */
    private static final class Fields extends JceStruct {
        private final Object[] values;

        Fields(Object... values) {
            this.values = values;
        }

        @Override
        public void writeTo(JceOutputStream out) {
            for (int tag = 0; tag < values.length; tag++) {
                Object value = values[tag];
                if (value instanceof String) {
                    out.write((String) value, tag);
                } else if (value instanceof byte[]) {
                    out.write((byte[]) value, tag);
                } else if (value instanceof Number) {
                    out.write(((Number) value).longValue(), tag);
                } else {
                    out.write((JceStruct) value, tag);
                }
            }
        }

        @Override
        public void readFrom(JceInputStream in) {
        }
    }

    /** SMS send (mobile, template) and verify (mobile, code): Strings at tags 2 and 3. */
    public static final class TwoStrings extends JceStruct {
        String mobile;
        String templateOrCode;

        @Override
        public void writeTo(JceOutputStream out) {
        }

        @Override
        public void readFrom(JceInputStream in) {
            mobile = in.readString(2, true);
            templateOrCode = in.readString(3, false);
        }
    }

    /** Sign-up and reset: mobile, (new) password hash, SMS code, session data at tags 2 to 5. */
    public static final class SmsSession extends JceStruct {
        String mobile;
        String password;
        String session;

        @Override
        public void writeTo(JceOutputStream out) {
        }

        @Override
        public void readFrom(JceInputStream in) {
            mobile = in.readString(2, true);
            password = in.readString(3, false);
            session = in.readString(5, false);
        }
    }

    /** Password sign-in: account and password hash at tags 4 and 5. */
    public static final class Login extends JceStruct {
        String account;
        String password;

        @Override
        public void writeTo(JceOutputStream out) {
        }

        @Override
        public void readFrom(JceInputStream in) {
            account = in.readString(4, true);
            password = in.readString(5, false);
        }
    }
}
