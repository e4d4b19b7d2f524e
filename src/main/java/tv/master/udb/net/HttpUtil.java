/*
 * Posts a byte array to a URL on a background thread with the Apache HTTP client and hands the
 * reply bytes to a callback. getHttpUrl starts a DownloadTask. Its doInBackground runs post off
 * the main thread, and onPostExecute passes the result to HttpUtilCallBack on the main thread.
 * Failures are not reported separately: the callback gets an empty array instead.
 */
package tv.master.udb.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

    /**
     * Each call creates and starts a new task, so calls run independently; a null callback is
     * allowed, and the result is then dropped.
     */
    public void getHttpUrl( String url, byte[] param, HttpUtilCallBack callback) {
        new DownloadTask(url, param, callback).execute();
    }

    class DownloadTask extends AsyncTask<String, Integer, byte[]> {
        String mUrl;
        byte[] mParam;
        HttpUtilCallBack mCallBack;

        public DownloadTask(String url, byte[] param, HttpUtilCallBack callBack){
            this.mUrl = url;
            this.mParam = param;
            this.mCallBack = callBack;
        }

        @Override
        protected byte[] doInBackground(String... params) {
            // The varargs params are unused because execute() is called with none; the URL and
            // body come from the fields set in the constructor.
            return post(mUrl, mParam);
        }


        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            // Runs on the main thread. A failed or non-200 request delivers an empty array here,
            // never null.
            if (mCallBack != null) {
                mCallBack.response(bytes);
            }
        }

        byte[] post(String url, byte[] param) {
            // Starts as an empty array, so the early return and any non-200 status both yield zero
            // bytes rather than null.
            byte[] resultByte = new byte[0];
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Content-Type", "application/x-wup");
            httppost.setEntity(new ByteArrayEntity(param));

            HttpResponse httpResponse;
            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                httpResponse = httpclient.execute(httppost);
            } catch (IOException e) {
                e.printStackTrace();
                // The client is shut down on this early-return path too, because the shutdown
                // below is not reached from here.
                httpclient.getConnectionManager().shutdown();
                return resultByte;
            }
            // Only status 200 reads the body; any other status, e.g. 404 or 500, keeps the empty
            // result.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    httpResponse.getEntity().writeTo(bos);
                    resultByte = bos.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            httpclient.getConnectionManager().shutdown();
            return resultByte;
        }
    }

    public interface HttpUtilCallBack {
        void response(byte[] data);
    }

}
