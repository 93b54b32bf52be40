package com.ralrerex.digiduka.model.object_class;

/**
 * One page image of the fees and commissions document: its one-based id, image URL, and the
 * server's timestamp and datetime. Kept as a JSON list in preferences to tell which pages changed.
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
