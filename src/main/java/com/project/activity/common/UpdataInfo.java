/*
 * Carries the three values UpdataInfoParser reads from the server's version XML. There are no
 * defaults, so a tag missing from the XML leaves its field null.
 */
package com.project.activity.common;

/**
 * 服务器上的版本信息
 */
public class UpdataInfo {
    private String versionName;
    private String url;
    private String message;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
