/*
 * Stand-in for the chatkit library (com.stfalcon.chatkit), which no registry serves. Own code
 * written from the app's calls.
 */
package com.stfalcon.chatkit.commons.models;

/** A message with content other than text. */
public interface MessageContentType extends IMessage {

    /** A message that shows an image. */
    interface Image extends IMessage {

        String getImageUrl();
    }
}
