package com.talvolia.messaging.twilio;

/**
 * Answer of v1/twilio/authenticate/user: the chat access token of the user.
 */
public class TwilioToken {
  private String sessionToken;

  public String getSessionToken() {
    return sessionToken;
  }
}
