/*
 * Takes the server's reply to an attachment query and, if the reply holds at least one attachment,
 * wraps the first one and adds it to each matching identity in every job of the owner's job list.
 * It then posts a success task to the listener fragment's activity. A failure and an empty reply
 * both post the same error runnable. The callback is cast to AttachmentUploadListener to reach its
 * fragment. The job list is walked while holding a lock on owner.jobs, so other code that changes
 * that list has to lock the same object.
 */
package app.service;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.AttachmentUploadListener;
import com.mivaren.context.Attachment;
import com.mivaren.context.QueryHandler;

import app.ui.AddAttachmentErrorRunnable;
import app.ui.AttachmentAddTask;

import java.util.ArrayList;

/*
    Handles incoming attachments from server
 */

public class AttachmentHandler implements QueryHandler {

    public final JobManager.JobUpdateListener callback;
    /**
     * Compared against the ids of the human identities and the vehicle identity of each job, so
     * one handler can target either kind of identity.
     */
    public final int identityId;
    public final JobManager owner;

    public AttachmentHandler(JobManager owner, JobManager.JobUpdateListener callback,
                             int identityId) {
        this.owner = owner;
        this.callback = callback;
        this.identityId = identityId;
    }

    @Override
    public void OnFail(int errorCode, String message) {

        // The errorCode and message are ignored, so the user only sees the generic error runnable.
        AttachmentUploadListener listener = (AttachmentUploadListener) callback;


        listener.fragment.postToActivity(new AddAttachmentErrorRunnable(listener));
    }

    @Override
    public void Result(Object result) {

        // Unchecked cast: the query result is expected to be an ArrayList of Attachment.
        ArrayList<Attachment> attachments = (ArrayList) result;

        // With no callback, nothing is added to any job, even when attachments arrived.
        if (callback != null) {

            //post attachments to job

            if (attachments.size() > 0) {

                // Only the first attachment is used, so in a reply of three the second and third
                // are dropped. The same BWAttachment instance goes to every identity that matches.
                BWAttachment bwAttachment = new BWAttachment(attachments.get(0));

                synchronized (this.owner.jobs) {
                    for (BWJob job : this.owner.jobs) {

                        //find the assignee
                        for (BWHumanIdentity assignee : job.getAssignees()) {

                            // One id can match several roles, across one or many jobs. For
                            // example, if the creator and dispatcher of a job both have id 7, both
                            // get the attachment.
                            if (assignee.getId() == identityId) {
                                assignee.addAttachment(bwAttachment);
                            }
                        }

                        //find the creator
                        BWHumanIdentity creator = job.getCreatorIdentity();

                        // The creator, customer, dispatcher and vehicle identities are read
                        // without a null check, so each job is expected to carry all four.
                        if (creator.getId() == identityId) {
                            creator.addAttachment(bwAttachment);
                        }

                        //find the customer
                        BWHumanIdentity customer = job.getCustomerIdentity();

                        if (customer.getId() == identityId) {
                            customer.addAttachment(bwAttachment);
                        }

                        //find the dispatcher
                        BWHumanIdentity dispatcher = job.getDispatcherIdentity();

                        if (dispatcher.getId() == identityId) {
                            dispatcher.addAttachment(bwAttachment);
                        }

                        //find the vehicle
                        BWVehicleIdentity vehicle = job.getEntityIdentity();


                        if (vehicle.getId() == identityId) {
                            vehicle.addAttachment(bwAttachment);
                        }
                    }
                }

                AttachmentUploadListener listener = (AttachmentUploadListener) callback;


                // The success task gets both the listener and the new attachment, so the fragment
                // can show it without reloading jobs.
                listener.fragment.postToActivity(new AttachmentAddTask(listener, bwAttachment));

            } else {

                AttachmentUploadListener listener = (AttachmentUploadListener) callback;


                // An empty reply is treated exactly like a failed query.
                listener.fragment.postToActivity(new AddAttachmentErrorRunnable(listener));
            }
        }
    }
}
