/*
 * Describes one link between two jobs as seen from a given job. The constructor picks the other
 * job and, when the viewing job is the link's object, swaps the direction of the link type. Links
 * sort by their order value.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLink;

public class BWJobLink implements Comparable<BWJobLink> {
    private static final String TAG = "BWJobLink";

    public enum Type {
        unknown,
        parent,
        child,
        contains,
        isContained,
        blocks,
        isBlocked,
        relates,
        duplicates
    }

    private Double order;
    private BWJob linkedJob;
    private Type type;



    public BWJobLink(int jobId, JobLink jobLink) {
        order = jobLink.Order();

        BWJob objectJob = new BWJob(jobLink.ObjectJob());
        BWJob subjectJob = new BWJob(jobLink.SubjectJob());
        // Viewing from the object job reverses the link. For a link where job A is parentOf job B,
        // viewing from B gives linked job A with type child, and viewing from A gives linked job B
        // with type parent.
        boolean reverseIt = (jobId == objectJob.getId());

        linkedJob = reverseIt ? subjectJob : objectJob;

        switch (jobLink.LinkType()) {
            case parentOf:
                type = reverseIt ? Type.child : Type.parent;
                break;
            case contains:
                type = reverseIt ? Type.isContained : Type.contains;
                break;
            case blocks:
                type = reverseIt ? Type.isBlocked : Type.blocks;
                break;
            // Relates-to and duplicates are stored the same in both directions.
            case relatesTo:
                type = Type.relates;
                break;
            case duplicates:
                type = Type.duplicates;
                break;
            default:
                type = Type.unknown;
                break;
        }
    }

    public BWJob getLinkedJob() {
        return linkedJob;
    }

    public Double getOrder() {
        return order;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int compareTo(BWJobLink another) {
        // Sorts ascending by order value.
        return Double.compare(order, another.order);
    }
}
