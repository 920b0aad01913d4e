/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls; the chat service is kept in memory in the process
 * (see ChatBackend), and callbacks arrive on the main looper.
 */
package com.twilio.chat;

public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
    }
}
