/*
 * Base for model objects backed by JSON: each instance wraps one JSONObject that subclasses read
 * through typed getters. ToJson returns that same object, so Set calls show up in later serialized
 * output. Most getters absorb JSON errors by logging through Diag or by returning a fallback: an
 * empty list, null, the default time zone or 0. GetObjectArray builds child wrappers by
 * reflection, and getTimeStamp accepts either epoch milliseconds or a formatted date string.
 */
package com.mivaren.context;

import com.mivaren.util.TZ;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CkBase {

    private static final String TAG = "CkBase";

    public JSONObject jsonObj  = null;

    public CkBase() {
        jsonObj = new JSONObject();
    }
    /**
     * The given object is held as is, so the caller and this wrapper share it.
     */
    public CkBase(JSONObject src) {jsonObj = src;}
    public CkBase(String src) {
        try {
            // If parsing fails, the warning is logged and jsonObj stays null.
            jsonObj = new JSONObject(src);
        }
        catch (JSONException e) {
            Diag.w(TAG,"Failed to create vehicle",e);
        }
    }

    public static String optString(JSONObject jsonObject, String key, String fallback) {
        // isNull is true both for a missing key and for JSON null, so JSON null yields the
        // fallback instead of the text "null".
        if (jsonObject.isNull(key)) {
            return fallback;
        } else {
            return jsonObject.optString(key, fallback);
        }
    }

    public <T extends CkBase> ArrayList<T> GetObjectArray(String tag, Class<T> class_) {
        ArrayList<T> ret = new ArrayList<>();
        try {
            JSONArray a = jsonObj.getJSONArray(tag);
            int len = a.length();
            // class_ must declare a constructor taking a single JSONObject; otherwise the warning
            // is logged and an empty list is returned.
            Constructor<T> ctor = class_.getDeclaredConstructor(JSONObject.class);
            for(int i=0; i<len; i++) {
                JSONObject o = a.getJSONObject(i);
                T f = ctor.newInstance(o);
                ret.add(f);
            }
        } catch (JSONException e) {
            Diag.w(TAG,"Failed to find field "+tag,e);
        } catch (NoSuchMethodException e) {
            Diag.w(TAG,"Failed to find ctor class "+class_, e);
        } catch (IllegalAccessException e) {
            Diag.w(TAG,"Failed to construct object", e);
        } catch (InstantiationException e) {
            Diag.w(TAG,"Failed to instantiate", e);
        } catch (InvocationTargetException e) {
            Diag.w(TAG,"Failed to invoke constructor", e);
        }

        return ret;
    }


    public TimeZone GetTimeZoneIfExist(String name) {
        try {
            String str = jsonObj.getString(name);

            return TZ.ParseTzIfExist(str);
        }catch(JSONException e) {
            return null;
        }
    }

    public TimeZone GetTimezone(String name) {
        try {
            String str = jsonObj.getString(name);

            return TZ.ParseTz(str);
        }catch(JSONException e) {
            TimeZone t = TimeZone.getDefault();
            // Only the raw offset and ID are copied, so the result carries no daylight-saving
            // rules.
            return new SimpleTimeZone(t.getRawOffset(),t.getID());
        }
    }

    public UUID GetUuid(String name) {
        // The key must hold a valid UUID string: a missing key gives an empty string, and
        // UUID.fromString then throws IllegalArgumentException to the caller.
        String str = jsonObj.optString(name,"");

        return UUID.fromString(str);
    }

    public void SetTimezone(String name, TimeZone tz) {
        try {
            String tzStr = TZ.ToSvrFmt(tz);
            jsonObj.put(name, tzStr);
        } catch (JSONException e) {
            Diag.w(TAG,"Failed to set timezone for "+name,e);
        };

    }

    public void SetUuid(String name, UUID uuid) {
        try {
            jsonObj.put(name,uuid.toString());
        }catch(JSONException e) {
            Diag.w(TAG,"Failed to set uuid for "+name,e);
        };
    }

    public JSONObject ToJson() { return jsonObj; }
    public String ToJsonStr() { return ToJson().toString(); }

    public long getTimeStamp(String epochTimeName, String timezoneName){
        // Only a positive numeric value counts as epoch milliseconds; a missing key, a non-numeric
        // string, 0 or a negative value falls through to parsing the string.
        long result = jsonObj.optLong(epochTimeName,-1);
        if (result > 0) {
            return result;
        }

        // Fall back to parsing the field as a formatted date string
        String field = optString(jsonObj, epochTimeName, "");
        if (field.isEmpty()) {
            return 0;
        }
        try {
            // The trailing Z is matched as a literal, so the zone comes from timezoneName when
            // present and from the device default otherwise.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            TimeZone tz = GetTimeZoneIfExist(timezoneName);
            if (tz != null) {
                sdf.setTimeZone(tz);
            }
            Date mDate = sdf.parse(field);
            long timeInMilliseconds = mDate.getTime();
            return timeInMilliseconds;
        } catch (Exception e) {
            // A string that doesn't match the pattern gives 0, the same as an absent field.
            return 0;
        }
    }
}
