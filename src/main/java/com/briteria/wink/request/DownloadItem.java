package com.briteria.wink.request;

/**
 * What Wink knows of one downloadable resource: its key, title and URL, the stored status code,
 * the bytes on disk, the resume key of the server's last answer and the download record.
 */
public class DownloadItem {
    private String key;
    private String title;
    private String url;
    private UrlResource resource;
    private int status;
    private long currentBytes;
    private String resumeKey;
    private final DownloadRecord record = new DownloadRecord();

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UrlResource getResource() {
        return resource;
    }

    public void setResource(UrlResource resource) {
        this.resource = resource;
    }

    /**
     * 0 new, 1 paused, 4 stopped: a task made for this item starts in the matching state.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public String getResumeKey() {
        return resumeKey;
    }

    public void setResumeKey(String resumeKey) {
        this.resumeKey = resumeKey;
    }

    public DownloadRecord getRecord() {
        return record;
    }

    public int getPeakSpeed() {
        return (int) record.peakSpeed;
    }
}
