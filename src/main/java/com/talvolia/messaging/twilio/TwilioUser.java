/*
 * Holds a user's chat id and plain id; getUserId returns the chat id, or the plain id when the
 * chat id is null or empty.
 */
package com.talvolia.messaging.twilio;

public class TwilioUser {
  private String chatId;
  private String id;

  public String getChatId() {
    return chatId;
  }

  public String getId() {
    return id;
  }

  public String getUserId() {
    if(chatId!=null && chatId.isEmpty()==false)
      return chatId;
    else
      return id;
  }

  public void setChatId(String chatId) {
    this.chatId = chatId;
  }

  public void setId(String id) {
    this.id = id;
  }
}
