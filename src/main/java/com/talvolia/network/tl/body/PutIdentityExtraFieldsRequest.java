/*
 * Gson body wrapping a list of identity extra fields under "fields". The list is stored by
 * reference, so later changes by the caller show up when the body is serialized.
 */
package com.talvolia.network.tl.body;

import com.talvolia.datamodel.IdentityExtraField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PutIdentityExtraFieldsRequest {
    @SerializedName("fields")
    private List<IdentityExtraField> fields;

    public PutIdentityExtraFieldsRequest(List<IdentityExtraField> fields) {
        this.fields = fields;
    }

    public List<IdentityExtraField> getFields() {
        return fields;
    }

}
