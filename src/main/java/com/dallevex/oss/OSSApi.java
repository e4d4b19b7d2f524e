/*
 * Fetches temporary OSS upload credentials from the app's API host through a Retrofit service.
 * fetchOssToken runs the call synchronously, so it blocks its calling thread, and it returns null
 * when the request fails or the body is empty.
 */
package com.dallevex.oss;

import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.api.ApiRspResult;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class OSSApi extends Api {

    public interface OSSApiService {
        @GET("/app-common/common/api/{version}/aliyun/sts.html")
        Call<ApiRspResult<OssTokenResult>> getOssToken(
                @Path("version") String version);
    }

    /**
     * Built once when the class is loaded, so the host is read from BaseApp only at that moment.
     */
    private static OSSApiService ossService = createService(OSSApiService.class, BaseApp.getInstance().getApiHost());

    public static OssTokenResult fetchOssToken(String version) {
        Call<ApiRspResult<OssTokenResult>> task = ossService.getOssToken(version);
        OssTokenResult data = null;
        try {
            // Retrofit gives a null body for non-success responses, which leaves data null.
            ApiRspResult<OssTokenResult> rsp = task.execute().body();
            if (rsp != null) {
                data = rsp.getData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }
}
