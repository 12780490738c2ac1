/*
 * Holds the token answer with getters only. Each field name must match its JSON key exactly,
 * underscores included.
 */
package com.galnotra.sdk.logalihelper.base;

/**
 * The SLS token answer: temporary credentials and where each log channel goes. Gson fills it by
 * field name.
 */
public class SLSCallbackInfo {
    /**
     * Gson leaves a field with no matching key null, so renaming a field loses its value without
     * any error.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String endpoint;
    private String expedite_endpoint;
    private String project;
    private String logstore;
    private String sdk_error_logstore;
    private String project_game;
    private String logstore_game;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getExpedite_endpoint() {
        return expedite_endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getLogstore() {
        return logstore;
    }

    public String getSdk_error_logstore() {
        return sdk_error_logstore;
    }

    public String getProject_game() {
        return project_game;
    }

    public String getLogstore_game() {
        return logstore_game;
    }
}
