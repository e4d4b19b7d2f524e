/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache), which no registry here serves: a small
 * local caching proxy. A not yet cached URL is served through a loopback socket while it is stored
 * in the cache folder; listeners hear the stored percentage on the main thread; a fully cached URL
 * is answered with its file:// URI.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final ServerSocket serverSocket;
    private final String host;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "video-cache");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, CopyOnWriteArrayList<CacheListener>> listeners = new ConcurrentHashMap<>();

    public HttpProxyCacheServer(Context context) {
        // Files stored here are never evicted, whereas the library by default trims its cache once
        // the files pass a total size limit.
        cacheRoot = new File(context.getCacheDir(), "video-cache");
        cacheRoot.mkdirs();
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            serverSocket = new ServerSocket(0, 8, loopback);
            host = loopback.getHostAddress();
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        pool.submit(this::acceptLoop);
    }

    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(cacheFile(url)).toString();
        }
        try {
            return "http://" + host + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        listeners.computeIfAbsent(url, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (CopyOnWriteArrayList<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /**
     * The name is the bare MD5 hex of the URL. The library's default name generator also keeps the
     * URL's file extension, so the cache file names differ.
     */
    private File cacheFile(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("utf-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheRoot, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.submit(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            long offset = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("range: bytes=")) {
                    String start = header.substring("range: bytes=".length()).split("-")[0].trim();
                    offset = start.isEmpty() ? 0 : Long.parseLong(start);
                }
            }
            String path = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "utf-8");
            OutputStream out = s.getOutputStream();
            File file = cacheFile(url);
            // The player gets no bytes until the whole file is stored, and download is
            // synchronized on the server, so only one URL is fetched at a time. The library
            // instead streams bytes to the player while it is still downloading.
            if (!file.exists()) {
                download(url, file);
            }
            respondFromFile(file, offset, out);
        } catch (IOException ignored) {
            // the client went away or the origin failed; the next request tries again
        }
    }

    private synchronized void download(String url, File file) throws IOException {
        if (file.exists()) {
            return;
        }
        File partial = new File(file.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream origin = connection.getInputStream(); OutputStream sink = new FileOutputStream(partial)) {
            long total = connection.getContentLength();
            long stored = 0;
            int lastPercents = -1;
            byte[] buffer = new byte[8192];
            for (int n = origin.read(buffer); n != -1; n = origin.read(buffer)) {
                sink.write(buffer, 0, n);
                stored += n;
                int percents = total > 0 ? (int) (stored * 100 / total) : 0;
                if (percents != lastPercents && percents < 100) {
                    lastPercents = percents;
                    notifyListeners(partial, url, percents);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (!partial.renameTo(file)) {
            throw new IOException("Error storing " + url);
        }
        notifyListeners(file, url, 100);
    }

    private void notifyListeners(File file, String url, int percents) {
        CopyOnWriteArrayList<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener listener : list) {
                mainHandler.post(() -> listener.onCacheAvailable(file, url, percents));
            }
        }
    }

    private static void respondFromFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        String head = offset > 0
                ? "HTTP/1.1 206 PARTIAL CONTENT\r\nContent-Range: bytes " + offset + "-" + (length - 1) + "/" + length + "\r\n"
                : "HTTP/1.1 200 OK\r\n";
        out.write((head + "Accept-Ranges: bytes\r\nContent-Length: " + (length - offset) + "\r\nConnection: close\r\n\r\n").getBytes("utf-8"));
        try (InputStream in = new FileInputStream(file)) {
            in.skip(offset);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
