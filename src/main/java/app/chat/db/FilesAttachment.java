/*
 * Holds a message's file list as a raw JSON array string, for storage in the files_files column.
 */
package app.chat.db;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesAttachment {
    public String filesJson;

    public FilesAttachment(String filesJson) {
        this.filesJson = filesJson;
    }

    /**
     * Leaves filesJson null, which the message insert binds as NULL.
     */
    public FilesAttachment() {}

    /**
     * Throws JSONException unless type is exactly "file" and data.files is an array. The array is
     * re-serialized, so its formatting may differ from the input.
     */
    public static FilesAttachment fromJson(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString("type");
        if (!"file".equals(type)) {
            throw new JSONException("Not found");
        }

        JSONObject jsonData = jsonObject.getJSONObject("data");

        JSONArray filesJSONArray = jsonData.getJSONArray("files");
        return new FilesAttachment(filesJSONArray.toString());
    }
}
