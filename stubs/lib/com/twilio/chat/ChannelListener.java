/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls; the chat service is kept in memory in the process
 * (see ChatBackend), and callbacks arrive on the main looper.
 */
package com.twilio.chat;

public interface ChannelListener {

    void onMessageAdded(Message message);

    void onMessageUpdated(Message message, Message.UpdateReason reason);

    void onMessageDeleted(Message message);

    void onMemberAdded(Member member);

    void onMemberUpdated(Member member, Member.UpdateReason reason);

    void onMemberDeleted(Member member);

    void onTypingStarted(Channel channel, Member member);

    void onTypingEnded(Channel channel, Member member);

    void onSynchronizationChanged(Channel channel);
}
