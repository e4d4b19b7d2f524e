/*
 * Robolectric tests of BaseApp.getUserToken and of OssUploader uploads, with
 * StandIn.ensureStarted() run before each test. Uploaded objects are fetched back over HTTP from
 * the host:port in the smile.host property. Recorder turns each upload callback into a string, and
 * awaitDone idles the main looper until enough success or failure lines appear. The assertions
 * then compare plain strings and bytes.
 */
package com.dallevex.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.jy.base.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OssUploaderTest {

    /** Records every callback as "event index key detail". */
    static class Recorder implements OssUploader.UploadCallback {
        /**
         * Lines are added in callback order; the assertions search with contains, so the order
         * between two uploads does not matter.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onProgress(int index, String key, String path, int progress, int requestTag) {
            events.add("progress " + index + " " + key + " " + progress);
        }

        @Override
        public void onSuccess(int index, String key, String path, String url, int requestTag) {
            events.add("success " + index + " " + key + " " + url);
        }

        @Override
        public void onFailure(int index, String key, String path, String msg, int requestTag) {
            events.add("failure " + index + " " + key + " " + msg);
        }

        long count(String prefix) {
            return events.stream().filter(e -> e.startsWith(prefix)).count();
        }

        /** Runs the main looper until n final callbacks (success or failure) arrived, or 20 s. */
        void awaitDone(int n) throws InterruptedException {
            // Reaching the 20 s limit ends the wait without failing; the assertions that follow
            // then fail with the event list as their message.
            long end = System.currentTimeMillis() + 20_000;
            while (count("success") + count("failure") < n && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                // Idling runs whatever has been posted to the main looper, so callbacks delivered
                // there reach the recorder while this thread waits.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Before
    public void setUp() {
        StandIn.ensureStarted();
    }

    @Test
    public void appUserTokenComesFromTheStsEndpointInTheSdkForm() {
        // The cast assumes that getUserToken returns an OssTokenResult.
        OssTokenResult token = (OssTokenResult) BaseApp.getInstance().getUserToken();

        assertNotNull(token);
        OSSFederationToken federation = new OSSFederationToken(token.accessKeyId, token.accessKeySecret,
                token.securityToken, token.expiration);
        // Checks that the key id has the "STS." prefix of temporary keys and that the SDK treats
        // the token as a security-token credential.
        assertTrue(federation.getTempAK().startsWith("STS."));
        assertTrue(federation.useSecurityToken());
        // the SDK refetches a token that expires within 5 minutes; the stand-in's lasts an hour
        assertTrue(federation.getExpiration() > System.currentTimeMillis() / 1000 + 300);
    }

    @Test
    public void uploadsTwoFilesWithProgressAndTheStoreHoldsTheirBytes() throws Exception {
        // The files are 300,000 and 1,234 bytes; randomBytes seeds on the size, so each run
        // uploads the same content.
        byte[] first = randomBytes(300_000);
        byte[] second = randomBytes(1_234);
        Recorder recorder = new Recorder();

        // Both uploads share requestTag 7, so only the index and key tell their callbacks apart.
        int i1 = OssUploader.getInstance().upload("wallpapers", "covers/first.jpg", write(first), recorder, 7);
        int i2 = OssUploader.getInstance().upload("wallpapers", "second.mp4", write(second), recorder, 7);
        recorder.awaitDone(2);

        // The uploader numbers calls in sequence, so the second call gets the first call's index
        // plus one.
        assertEquals(i1 + 1, i2);
        String host = System.getProperty("smile.host");
        assertTrue(recorder.events.toString(), recorder.events.contains(
                "success " + i1 + " covers/first.jpg http://wallpapers." + host + "/covers/first.jpg"));
        assertTrue(recorder.events.contains("success " + i2 + " second.mp4 http://wallpapers." + host + "/second.mp4"));
        // Only the progress line with 100 is required; other progress values are not checked.
        assertTrue(recorder.events.contains("progress " + i1 + " covers/first.jpg 100"));
        assertTrue(recorder.events.contains("progress " + i2 + " second.mp4 100"));
        // Reading the objects back checks that the server stored exactly the uploaded bytes.
        assertArrayEquals(first, read("http://wallpapers." + host + "/covers/first.jpg"));
        assertArrayEquals(second, read("http://wallpapers." + host + "/second.mp4"));
    }

    @Test
    public void missingFileIsRefusedAndARejectedPutReportsFailure() throws Exception {
        Recorder recorder = new Recorder();

        // a missing file: index 0 and no callback
        assertEquals(0, OssUploader.getInstance().upload("wallpapers", "gone.jpg",
                new File(System.getProperty("java.io.tmpdir"), "no-such-file.jpg").getPath(), recorder, 1));
        // a bucket name that OSS does not allow: the SDK refuses the put, the callback gets the reason
        int index = OssUploader.getInstance().upload("Bad_Bucket", "x.jpg", write(randomBytes(10)), recorder, 1);
        // Waits for one final callback only; if the missing file had also reported, the size check
        // below would see two events.
        recorder.awaitDone(1);

        // Exactly one event also shows that the refused bucket sent no progress before failing.
        assertEquals(recorder.events.toString(), 1, recorder.events.size());
        assertTrue(recorder.events.get(0), recorder.events.get(0).startsWith("failure " + index + " x.jpg "));
        // The reason text from the SDK must mention the bucket name.
        assertTrue(recorder.events.get(0).contains("bucket name"));
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    private static String write(byte[] data) throws Exception {
        File f = File.createTempFile("oss", ".bin");
        f.deleteOnExit();
        // try-with-resources closes the stream before the path is returned, so the uploader reads
        // a complete file.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f.getPath();
    }

    /** GETs a URL from the stand-in with the URL's own Host, as curl does for a name under localhost. */
    private static byte[] read(String url) throws Exception {
        String[] host = System.getProperty("smile.host").split(":");
        // Through an HTTP proxy the request carries the full URL, with Host set to the bucket's
        // name under smile.host, so that name needs no DNS entry.
        Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host[0], Integer.parseInt(host[1])));
        try (InputStream in = new URL(url).openConnection(standIn).getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
