package com.galnotra.sdk.base.web;

import android.content.pm.ActivityInfo;

import java.io.Serializable;

/**
 * What {@link SDKFullScreenWebActivity} shows, passed as its "extra_params" intent extra.
 */
public class WebViewParams implements Serializable {
    private final String url;
    private boolean showHeader = true;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private boolean showProgress = true;
    private boolean showLoading = true;
    private String ua;

    public WebViewParams(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }
}
