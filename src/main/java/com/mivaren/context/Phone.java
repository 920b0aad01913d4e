package com.mivaren.context;

import org.json.JSONObject;

/**
 * A phone number of an identity, read from its JSON representation.
 */
public class Phone extends CkBase {

    public enum PhoneType {
        main,
        workFax,
        home,
        mobile,
        other,
        pager,
        work,
        homeFax
    }

    public Phone(JSONObject jsonObject) {
        super(jsonObject);
    }

    public boolean IsPrimary() { return jsonObj.optBoolean("isPrimary", false); }

    public String Label() { return optString(jsonObj, "label", ""); }

    public String Phone() { return optString(jsonObj, "phone", ""); }

    /**
     * Unknown or missing type ids read as main.
     */
    public PhoneType PhoneType() {
        String id = optString(jsonObj, "phoneType", "");
        for (PhoneType type : PhoneType.values()) {
            if (PhoneTypeId(type).equals(id)) {
                return type;
            }
        }
        return PhoneType.main;
    }

    /**
     * The server's id for a type: the enum name with a capital first letter, e.g. "WorkFax".
     */
    public static String PhoneTypeId(PhoneType type) {
        String name = type.name();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
