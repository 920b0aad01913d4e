package com.talvolia.datamodel;

import com.mivaren.context.OrgField;
import com.mivaren.context.OrgFieldBoolean;
import com.mivaren.context.OrgFieldDate;
import com.mivaren.context.OrgFieldNumber;
import com.mivaren.context.OrgFieldStringEnum;

/**
 * Custom field that an organization defines on its members' identities, copied from an OrgField.
 * Typed subclasses hold the default and current values.
 */
public abstract class BWOrgField
{
    private int id;
    private int orgId;
    private String title;
    private OrgField.Type type;

    public BWOrgField(OrgField orgField)
    {
        id = orgField.Id();
        orgId = orgField.OrgId();
        title = orgField.Title();
        type = orgField.Type();
    }

    /**
     * Each cast assumes the runtime class matches the reported type. A field of unknown type is
     * kept as a text field without a value.
     */
    public static BWOrgField newInstance(OrgField orgField)
    {
        switch (orgField.Type()) {
            case _boolean_:
                return new BWOrgFieldBoolean((OrgFieldBoolean) orgField);

            case _date_:
                return new BWOrgFieldDate((OrgFieldDate) orgField);

            case _text_enum_:
                return new BWOrgFieldTextEnum((OrgFieldStringEnum) orgField);

            case _number_:
                return new BWOrgFieldNumber((OrgFieldNumber) orgField);
        }
        return new BWOrgFieldText(orgField);
    }

    public int getId() {
        return id;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getTitle() {
        return title;
    }

    public OrgField.Type getType() {
        return type;
    }
}
