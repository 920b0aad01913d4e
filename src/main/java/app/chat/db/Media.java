/*
 * Holds one media attachment's id, MIME type, file name and size as plain public fields.
 */
package app.chat.db;

public class Media {

    public String id;
    public String mimeType;
    public String fileName;
    public long size;

    public Media(String id, String mimeType, String fileName, long size) {
        this.id = id;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.size = size;
    }
}
