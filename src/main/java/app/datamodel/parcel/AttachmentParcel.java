/*
 * Wraps a BWAttachment so it can cross a Parcel as a JSON string; CREATOR rebuilds it through
 * ParcelCreator, which parses the JSON and rewraps it.
 */
package app.datamodel.parcel;

import android.os.Parcelable;

import com.talvolia.datamodel.BWAttachment;

public class AttachmentParcel extends ParcelWrapper<BWAttachment> implements Parcelable {

    public AttachmentParcel(BWAttachment value) {
        super(value);
    }

    public static Creator CREATOR = new ParcelCreator(BWAttachment.class, new ParcelCreator.WrapperFactory<BWAttachment>() {
        @Override
        public ParcelWrapper<BWAttachment> wrap(BWAttachment value) {
            return new AttachmentParcel(value);
        }
    });
}
