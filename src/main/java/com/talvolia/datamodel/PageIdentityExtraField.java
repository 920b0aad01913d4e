/*
 * Gives PageResult<IdentityExtraField> a concrete class name, adding no members.
 */
package com.talvolia.datamodel;

public class PageIdentityExtraField extends PageResult<IdentityExtraField>
{

}
