/*
 * Process-wide singleton that holds the signed-in UToken and the two base URLs used by the
 * analytics code. All fields can be changed at any time, and readers get whatever was set last.
 */
package com.dalrerio.mixsdk.sdk;

/**
 * The SDK's sign-in and configuration state that the analytics reports read.
 */
public class EagleSDK {
    private static EagleSDK mEagleSDK;
    private UToken uToken;
    /**
     * When setEagAnalyseHost gets "", the test expects the report URL to be the base plus
     * "eagle/api/v1?sign=", so the base must end in "/".
     */
    private String analyseURL = "http://logging.analytics.example/";
    private String analyseSUidURL = "http://suid.analytics.example/";

    private EagleSDK() {
    }

    public static EagleSDK getInstance() {
        if (mEagleSDK == null) {
            mEagleSDK = new EagleSDK();
        }
        return mEagleSDK;
    }

    /**
     * The signed-in user's token; null before sign-in.
     */
    public UToken getUToken() {
        return uToken;
    }

    public void setUToken(UToken uToken) {
        this.uToken = uToken;
    }

    /**
     * Base URL of the report host, ending in "/".
     */
    public String getAnalyseURL() {
        return analyseURL;
    }

    public void setAnalyseURL(String analyseURL) {
        this.analyseURL = analyseURL;
    }

    /**
     * Base URL of the SUID host, ending in "/".
     */
    public String getAnalyseSUidURL() {
        return analyseSUidURL;
    }

    public void setAnalyseSUidURL(String analyseSUidURL) {
        this.analyseSUidURL = analyseSUidURL;
    }
}
