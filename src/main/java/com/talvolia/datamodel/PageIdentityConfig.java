/*
 * Gives PageResult<IdentityConfig> a concrete class name, adding no members.
 */
package com.talvolia.datamodel;

public class PageIdentityConfig extends PageResult<IdentityConfig>
{

}
