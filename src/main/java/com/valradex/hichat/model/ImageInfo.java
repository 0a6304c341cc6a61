package com.valradex.hichat.model;

/**
 * A file to download: where it is fetched from (url) and where it is stored (path).
 */
public class ImageInfo {

    private String url;
    private String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
