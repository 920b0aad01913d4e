/*
 * Gson type token that captures the generic type List<BWAttachment> at runtime.
 */
package app.chat.db;

import com.talvolia.datamodel.BWAttachment;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AttachmentListType extends TypeToken<List<BWAttachment>> {
    public AttachmentListType(FilesAttachment filesAttachment) {}
}
