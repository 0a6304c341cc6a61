package com.valradex.hichat.model;

/**
 * Attachment of a message. type: 0 text, 1 picture, 2 audio, 3 video, 4 invitation to the
 * official account, 5 advert, 6 system prompt. attachment holds the file as Base64 text.
 */
public class AttachInfo {

    private int type;
    private String name;
    private long size;
    private String url;
    private String md5;
    private String attachment;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
