package com.mivaren.context;

import org.json.JSONException;

/**
 * The Comment class represents a comment with its creator and subject identities.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class Comment extends CkBase {

  private static final String TAG = "Comment";

  private Comment(String serialized) {
    super(serialized);
  }

  /**
   * Text of comment
   *
   * @return String containing the text of the comment
   */
  public String Body() {
      // A missing body and a JSON null both give "".
      return optString(jsonObj, "body", "");
  }

  /**
   * Identity of creator of this comment
   *
   * @return IdentityHuman containing identity information of the creator of this comment
   */
  public IdentityHuman CreatorIdentity() {
    try {
      return new IdentityHuman(jsonObj.getJSONObject("creatorIdentity"));
    }
    catch(JSONException e) {
      // A missing creatorIdentity, or one that is not an object, gives an empty identity rather
      // than null.
      return new IdentityHuman("{}");
    }
  }

  /**
   * Identity Id of creator of this comment
   *
   * @return int containing creator identity id
   */
  public int CreatorIdentityId() {
    // Returns 0 when the field is missing or not numeric.
    return jsonObj.optInt("creatorIdentityId");
  }

  /**
   * Indicator if comment is resolved
   *
   * @return Boolean indicator signifying whether the comment has been resolved
   */
  public boolean IsResolved() {
    return jsonObj.optBoolean("isResolved", false);
  }

  /**
   * Identity that the comment is mentioning
   *
   * @return IdentityVehicle containing the identity that the comment mentions
   */
  public IdentityVehicle SubjectIdentity() {
    try {
      return new IdentityVehicle(jsonObj.getJSONObject("subjectIdentity"));
    }
    catch(JSONException e) {
      // A missing subjectIdentity, or one that is not an object, gives an empty identity rather
      // than null.
      return new IdentityVehicle("{}");
    }
  }

  /**
   * Identity Id that the comment is mentioning
   *
   * @return int containing identity id
   */
  public int SubjectIdentityId() {
    // Returns 0 when the field is missing or not numeric.
    return jsonObj.optInt("subjectIdentityId");
  }

  /**
   * Time that comment was created
   *
   * @return Long represents the epoch timestamp of the time that this comment was created
   */
  public long Time() { return getTimeStamp("time", "timeZone"); }
}
