/*
 * Wraps a list of TwilioUser results; getUserIds maps each user, in order, to its getUserId value
 * and returns an empty list when there are no users.
 */
package com.talvolia.messaging.twilio;

import java.util.ArrayList;
import java.util.List;

public class TwilioUserBEO {
    private ArrayList<TwilioUser> contacts = new ArrayList<>();

    public ArrayList<TwilioUser> getResults() { return contacts; }

    public List<String> getUserIds() {
        List<String> results = new ArrayList<>(contacts.size());

        for(TwilioUser user: contacts){
            results.add(user.getUserId());
        }

        return results;
    }

    public void setResults(ArrayList<TwilioUser> contacts) { this.contacts = contacts; }
}
