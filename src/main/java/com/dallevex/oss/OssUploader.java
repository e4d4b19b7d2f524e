/*
 * Uploads local files to OSS through one shared OSSClient whose credentials are fetched on demand
 * through BaseApp.getUserToken. upload checks its inputs, runs the put on AppEngine's executor and
 * posts progress and the final result to the main handler. Success is signalled by a non-empty URL
 * built from bucket, endpoint host and key. Each accepted upload gets a number from uploadCount;
 * it is returned to the caller and passed to every callback, so results can be matched to
 * requests.
 */
package com.dallevex.oss;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.jy.base.BaseApp;
import com.jy.base.engine.AppEngine;

import java.io.File;
import java.util.Locale;

public class OssUploader {
    private OSSClient client = null;
    /**
     * Advanced once per accepted upload, so the first one is numbered 1; rejected files leave it
     * unchanged.
     */
    private int uploadCount = 0;
    private static OssUploader instance = null;

    /**
     * Lazily creates the single instance under the class lock; the constructor builds the client,
     * so BaseApp must already be set up.
     */
    public static synchronized OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    private OssUploader() {
        initClient();
    }

    private void initClient() {
        final BaseApp app = BaseApp.getInstance();
        // Asks for a token through app.getUserToken() every time it is queried, so each query can mean
        // a blocking network request.
        OSSFederationCredentialProvider provider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken ossFederationToken = null;
                // getUserToken() must return an OssTokenResult or this cast throws.
                OssTokenResult ossToken = (OssTokenResult) app.getUserToken();
                if (ossToken != null) {
                    ossFederationToken = new OSSFederationToken(
                            ossToken.accessKeyId,
                            ossToken.accessKeySecret,
                            ossToken.securityToken,
                            ossToken.expiration
                    );
                }
                return ossFederationToken;
            }
        };

        // The endpoint is read here once for the client, while the URL in upload reads
        // getOssEndpoint again for each upload.
        client = new OSSClient(app, app.getOssEndpoint(), provider);
    }

    public int upload(final String bucket, final String key, final String path,
                      final UploadCallback callback, final int requestTag) {
        // Null or empty arguments throw instead of returning 0.
        if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(key) || TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("invalid params for upload, bucket:" + bucket
                    + ", key:" + key + ", path:" + path);
        }
        File file = new File(path);
        // File.length() is 0 for a missing file, so the first test already rejects it; such calls
        // return 0, which no accepted upload gets, and no callback fires.
        if (file.length() <= 0 || !file.exists()) {
            Log.e("OSS", "OssModule upload with un-existed file!");
            return 0;
        }
        Log.d("OSS", "OssModule upload bucket:" + bucket + ", key:" + key);
        // index and size hold the same value: the third accepted upload gets 3 for both.
        final int index = ++uploadCount;
        final int size = uploadCount;
        // The upload runs off the calling thread, so this method returns before it finishes.
        AppEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = null;
                String msg = null;
                try {
                    final PutObjectRequest put = new PutObjectRequest(bucket, key, path);
                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            reportProgress(request, currentSize, totalSize);
                        }

                        public void reportProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            // The product is taken as a long before dividing: 512 of 2048 bytes
                            // gives 51200 / 2048 = 25.
                            final int percent = (int) (currentSize * 100 / totalSize);

                            Log.d("OSS", "OssModule upload key:" + key + ", progress:" + percent);

                            // Progress is posted to the main thread even when callback is null;
                            // the null check happens there.
                            BaseApp.getInstance().getBaseModel().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onProgress(index, key, path, percent, requestTag);
                                    }
                                }
                            });
                        }
                    });

                    // Blocks this worker thread; the credential provider may be queried here,
                    // which can mean a network request for a token.
                    PutObjectResult result = client.putObject(put);
                    if (result != null) {
                        // The scheme of the endpoint is cut off to build the bucket host
                        url = String.format(Locale.ENGLISH, "http://%s.%s/%s", bucket, endpointHost(BaseApp.getInstance().getOssEndpoint()), key);
                    }
                } catch (final ClientException ce) {
                    ce.printStackTrace();
                    msg = ce.getMessage();
                } catch (final ServiceException se) {
                    se.printStackTrace();
                    msg = se.getMessage();
                } catch (final Throwable e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                }

                final String finalUrl = url;
                final String finalMessage = msg;

                Log.d("OSS", "OssModule upload key:" + key + " url:" + finalUrl + ", msg:" + finalMessage);

                if (callback != null) {
                    BaseApp.getInstance().getBaseModel().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null result with no exception also counts as failure, reported
                            // with a null message.
                            if (TextUtils.isEmpty(finalUrl)) {
                                callback.onFailure(index, key, path, finalMessage, requestTag);
                            } else {
                                callback.onSuccess(index, key, path, finalUrl, requestTag);
                            }
                        }
                    });
                }
            }
        });
        return size;
    }

    private static String endpointHost(String endpoint) {
        int schemeEnd = endpoint.indexOf("://");
        return schemeEnd < 0 ? endpoint : endpoint.substring(schemeEnd + 3);
    }

    /**
     * All three methods are called on the main handler's thread.
     */
    public interface UploadCallback {
        void onProgress(int index, String key, String path, int progress, int requestTag);

        void onSuccess(int index, String key, String path, String url, int requestTag);

        void onFailure(int index, String key, String path, String msg, int requestTag);
    }
}
