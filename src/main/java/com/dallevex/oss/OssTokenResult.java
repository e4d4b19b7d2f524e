package com.dallevex.oss;

/**
 * Temporary OSS credentials from the app's STS endpoint; expiration is an ISO 8601 GMT time.
 */
public class OssTokenResult {

    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String expiration;
}
