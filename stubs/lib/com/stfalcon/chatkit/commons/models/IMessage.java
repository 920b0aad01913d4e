/*
 * Stand-in for the chatkit library (com.stfalcon.chatkit), which no registry serves. Own code
 * written from the app's calls.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
