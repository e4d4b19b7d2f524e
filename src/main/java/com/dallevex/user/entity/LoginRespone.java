/*
 * Read-only user record that arrives in the data of the login answer. No code here sets the
 * fields, so each one keeps its default (null or 0) unless the login answer fills it. The class
 * only exposes getters.
 */
package com.dallevex.user.entity;

/**
 * The user that the app server returns on login.
 */
public class LoginRespone {

    private String address;
    private String appId;
    private String email;
    private String faceUrl;
    private long hyId;
    private String hyPassport;
    private long id;
    private String nickName;
    private String phoneNumber;
    private int sex;
    private String signature;
    private long udbId;
    /**
     * userId is a boxed Long, so it can be null when the answer omits it, while the primitive id
     * fields fall back to 0.
     */
    private Long userId;

    public String getAddress() {
        return address;
    }

    public String getAppId() {
        return appId;
    }

    public String getEmail() {
        return email;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getHyId() {
        return hyId;
    }

    public String getHyPassport() {
        return hyPassport;
    }

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public long getUdbId() {
        return udbId;
    }

    public Long getUserId() {
        return userId;
    }
}
