package com.mivaren.context;

import org.json.JSONObject;

/**
 * A custom profile field that an organization defines for its members. newInstance picks the
 * subclass that reads the field's value type.
 */
public class OrgField extends CkBase {

    /**
     * Declaration order is used by ordinal in the profile screen.
     */
    public enum Type {
        _boolean_,
        _date_,
        _text_enum_,
        _number_,
        _text_note_,
        _unknown_,
    }

    public OrgField(JSONObject jsonObj) {
        super(jsonObj);
    }

    public static OrgField newInstance(JSONObject json) {
        switch (Type(optString(json, "orgFieldTypeId", ""))) {
            case _boolean_:
                return new OrgFieldBoolean(json);
            case _date_:
                return new OrgFieldDate(json);
            case _text_enum_:
                return new OrgFieldStringEnum(json);
            case _number_:
                return new OrgFieldNumber(json);
            case _text_note_:
                return new OrgFieldText(json);
            default:
                return new OrgField(json);
        }
    }

    /**
     * Wire ids to types; any other id, including "", gives _unknown_.
     */
    private static Type Type(String orgFieldTypeId) {
        switch (orgFieldTypeId) {
            case "boolean":
                return Type._boolean_;
            case "date":
                return Type._date_;
            case "textEnum":
                return Type._text_enum_;
            case "number":
                return Type._number_;
            case "textNote":
                return Type._text_note_;
            default:
                return Type._unknown_;
        }
    }

    /**
     * The id of the field's configuration, the id the SetMyIdentityOrgField calls take.
     */
    public int Id() { return jsonObj.optInt("id"); }

    public int OrgId() { return jsonObj.optInt("orgId"); }

    public String Title() { return optString(jsonObj, "title", ""); }

    public Type Type() { return Type(optString(jsonObj, "orgFieldTypeId", "")); }
}
