package com.jy.base;

/**
 * Account data that the app supplies to the base library.
 */
public interface AccountStore {

    String getAccessToken();

    String getOssEndpoint();

    /**
     * The user credentials that OssUploader signs with (named so as not to clash with the
     * framework's hidden Context.getUser()).
     */
    Object getUserToken();

    String getApiHost();
}
