/*
 * Stand-in for the chatkit library (com.stfalcon.chatkit), which no registry serves. Own code
 * written from the app's calls.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.List;

public interface IDialog<MESSAGE extends IMessage> {

    String getDialogPhoto();

    String getDialogName();

    List<? extends IUser> getUsers();

    MESSAGE getLastMessage();

    int getUnreadCount();
}
