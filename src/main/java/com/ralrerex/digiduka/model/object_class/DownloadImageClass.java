package com.ralrerex.digiduka.model.object_class;

/**
 * One page image of the fees document, remembered with the server's timestamp to tell when a
 * newer copy exists.
 */
public class DownloadImageClass {

    private String id;
    private String file;
    private String timestamp;
    private String datetime;

    public DownloadImageClass(String id, String file, String timestamp, String datetime) {
        this.id = id;
        this.file = file;
        this.timestamp = timestamp;
        this.datetime = datetime;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
