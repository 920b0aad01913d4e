package com.talvolia.fragments;

import app.service.JobManager;

/**
 * Listener of one attachment upload started from an AttachmentsFragment: the upload handlers post
 * the added attachment, or the error, to that fragment.
 */
public class AttachmentUploadListener implements JobManager.JobUpdateListener {
    public final AttachmentsFragment fragment;

    public AttachmentUploadListener(AttachmentsFragment fragment) {
        this.fragment = fragment;
    }
}
