/*
 * Holds an attachment's id, URL, MIME type and title, filled by Gson from the JSON keys id, url,
 * contentType and title, or copied from a mivaren Attachment. getAttachmentType classifies it from
 * the MIME type alone.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;
import com.mivaren.context.Attachment;

public class BWAttachment {

    public enum AttachmentType {
        _image_,
        _unknown_,
    }

    // Persisted Data

    @SerializedName("id")
    private int id = 0;
    @SerializedName("url")
    private String url = "";
    @SerializedName("contentType")
    private String mimeType = "";
    @SerializedName("title")
    private String title = "";

    // Object Lifecycle

    public BWAttachment() { }

    public BWAttachment(Attachment attachment) {
        this.id = attachment.Id();
        this.url = attachment.Url();
        this.mimeType = attachment.ContentType();
        this.title = attachment.Title();
    }

    // Public Accessors

    public int getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    // Utility

    public AttachmentType getAttachmentType() {
        // Case-sensitive prefix test: "image/png" gives _image_, while "application/pdf" or
        // "IMAGE/PNG" gives _unknown_.
        if (mimeType.startsWith("image/")) {
            return AttachmentType._image_;
        }
        return AttachmentType._unknown_;
    }
}
