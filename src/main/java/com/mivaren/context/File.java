/*
 * Exposes fields of a wrapped JSON object: contentType, title and url default to an empty string
 * when absent, and getId uses optLong, which gives 0 when id is missing.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class File extends CkBase {
  public String getContentType() {
    return optString(jsonObj, "contentType", "");
  }

  public Long getId() { return jsonObj.optLong("id"); }

  public String getTitle() { return optString(jsonObj, "title", ""); }

  public String getUrl() { return optString(jsonObj, "url", ""); }

  public File() {}

  public File(String json) { super(json); }

  public File(JSONObject obj) { super(obj); }
}
