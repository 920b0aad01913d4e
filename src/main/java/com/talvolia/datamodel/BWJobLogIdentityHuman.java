/*
 * Holds the person id and key list from before and after a customer or assignee change.
 * newInstance builds it for the add, change and remove assignee types and for the add and change
 * customer types.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogIdentityHuman;

import java.util.List;

public class BWJobLogIdentityHuman extends BWJobLog {
    private int beforeId;
    /**
     * Key lists are stored as the references returned by the source entry, with no copy made here,
     * next to the matching ids.
     */
    private List<String> beforePrivateKeys;
    private int afterId;
    private List<String> afterPrivateKeys;

    public BWJobLogIdentityHuman(JobLogIdentityHuman jobLogIdentityHuman) {
        super(jobLogIdentityHuman);
        beforeId = jobLogIdentityHuman.BeforeId();
        beforePrivateKeys = jobLogIdentityHuman.BeforePrivateKeys();
        afterId = jobLogIdentityHuman.AfterId();
        afterPrivateKeys = jobLogIdentityHuman.AfterPrivateKeys();
    }

    public int getAfterId() {
        return afterId;
    }

    public List<String> getAfterPrivateKeys() {
        return afterPrivateKeys;
    }

    public int getBeforeId() {
        return beforeId;
    }

    public List<String> getBeforePrivateKeys() {
        return beforePrivateKeys;
    }
}
