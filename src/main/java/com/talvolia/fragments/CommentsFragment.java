/*
 * Shows the comment thread of a job or an identity and lets the user post to it. newInstance packs
 * the object id, org id and comment type into the fragment arguments. initViews wires the list,
 * text field and buttons and disables input, then reads those arguments and calls loadComments.
 * loadComments stores the arguments, enables input when the ids allow commenting and requests the
 * comments through FleetManager. Results and errors return through JobManager callbacks, which
 * hand runnables to postToActivity; showComments installs a sorted adapter and scrollToBottom
 * moves to the last row.
 */
package com.talvolia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.attachment.AttachmentMenu;
import app.core.TypefaceCache;
import app.service.IdentityCommentListener;
import app.service.CommentPageHandler;
import app.service.PostCommentListener;
import app.service.JobCommentsHandler;
import app.service.JobManager;
import app.service.ServiceFactory;
import app.ui.AddCommentRunnable;
import app.ui.BaseFragment;
import app.ui.ClearCommentsRunnable;
import app.ui.CommentAdapter;
import app.ui.CommentErrorRunnable;
import app.ui.CommentsLayoutListener;
import app.ui.CommentsUpdateRunnable;

import app.util.AppUtils;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.FleetManager;

import java.util.ArrayList;
import java.util.List;

import org.aaafoundation.fleet.R;

/**
 * Class for a comment fragment.
 */
public class CommentsFragment extends BaseFragment
{
    /**
     * loadComments counts only ids above this as real, so both 0 and the -1 default for a missing
     * argument keep sending disabled.
     */
    public static final int NO_ID = 0;
    /**
     * The type is stored in the arguments by ordinal, so reordering these constants changes which
     * type a saved fragment restores to.
     */
    public enum CommentType
    {
        eUnknown,
        eIdentityComment,
        eJobComment
    }

    /**
     * Keys of the arguments bundle; newInstance writes them and initViews reads them back.
     */
    private static final String KeyObjectId = "KeyObjectId";
    private static final String KeyOrgId = "KeyOrgId";
    private static final String KeyCommentType = "KeyCommentType";

    public ListView listView;

    public EditText editText;
    public Button sendButton;
    public ImageButton addButton;
    /**
     * Kept so that activity results and permission results forwarded to this fragment reach the
     * attachment menu.
     */
    public AttachmentMenu resultHandler;

    /**
     * Stays eUnknown until loadComments runs. With eUnknown, neither loadComments nor the send
     * button's switch matches a case, so nothing is fetched or sent.
     */
    public CommentType commentType = CommentType.eUnknown;
    public int orgId;
    public int objectId;

    /**
     * Constructor.
     */
    public CommentsFragment()
    {

    }

    /**
     * Fetch the instance.
     * @param objectId Object identification.
     * @param orgId Org identification.
     * @param commentType Comment type for identity and job.
     * @return Comment fragment when finished.
     */
    public static CommentsFragment newInstance(int objectId, int orgId, CommentType commentType)
    {
        CommentsFragment fragment = new CommentsFragment();

        Bundle bndlArgs = new Bundle();
        bndlArgs.putInt(KeyObjectId, objectId);
        bndlArgs.putInt(KeyOrgId, orgId);
        bndlArgs.putInt(KeyCommentType, commentType.ordinal());
        fragment.setArguments(bndlArgs);

        return fragment;
    }

    /**
     * Initialise views for the comments fragment.
     * @param sl Service Locator to bind to the fragment.
     * @param rootView Root view of the fragment.
     */
    @Override
    public void initViews(ServiceFactory sl, View rootView)
    {
        Typeface typeLato = TypefaceCache.loadTypeface(getContext(), "fonts/Lato-Regular.ttf");

        // The listener ignores picked images, but the menu is still built because the add button's
        // click handler and the result forwarding below call it.
        resultHandler = new AttachmentMenu(this, 3, new AttachmentMenu.AttachmentListener()
        {
            @Override
            public void onImageSelected(Uri imageUri)
            {

            }
        });

        this.listView = (ListView)rootView.findViewById(R.id.list_view);
        this.editText = (EditText)rootView.findViewById(R.id.edit_text);
        this.sendButton = (Button)rootView.findViewById(R.id.send_button);
        this.addButton = (ImageButton)rootView.findViewById(R.id.button_add);
        this.addButton.setVisibility(View.GONE); // Hide the add button; selected images are not handled.
        // ColorStateList uses the first state set that matches, and the empty set matches every
        // state, so it must come last. A pressed button draws gray; any other state draws
        // secondary1.
        int[] states[] = new int[][]{
                new int[]{android.R.attr.state_pressed},//pressed
                new int[]{} // default
        };
        int[] colour = new int[]{
                ContextCompat.getColor(requireContext(),R.color.gray),
                ContextCompat.getColor(requireContext(),R.color.secondary1),
        };

        ColorStateList colorList = new ColorStateList(states, colour);
        Drawable drawable = AppUtils.tintDrawableList(this. addButton.getDrawable(), colorList);

        this. addButton.setImageDrawable(drawable);
        this.addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommentsFragment.this.resultHandler.showAt(v);
            }
        });

        // A single empty state set gives the text field's background secondary1 in every state.
        int[][] states2 = new int[][]{
                new int[]{},
        };
        int[] color2 = new int[]{
                ContextCompat.getColor(requireContext(),R.color.secondary1),
        };

        ColorStateList colorList2 = new ColorStateList(states2, color2);
        Drawable drawable2 = AppUtils.tintDrawableList(editText.getBackground(), colorList2);
        editText.setBackground(drawable2);

        ArrayAdapter<BWComment> adapter = new CommentAdapter(getActivity(), new ArrayList<BWComment>());
        this.listView.setAdapter(adapter);

        // On press, the parent is asked not to intercept touches, so the list can scroll inside a
        // scrolling parent; on release, interception is allowed again. The event is then passed to
        // the list itself and true is returned, so this listener consumes every touch.
        this.listView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                v.onTouchEvent(event);
                return true;
            }
        });

        editText.setTypeface(typeLato);
        sendButton.setTypeface(typeLato);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String message = editText.getText().toString();
                // Only an empty string is rejected; text made of spaces is sent as typed.
                if (message.isEmpty())
                    return;

                switch (commentType)
                {
                    case eIdentityComment:
                    {
                        //Disable button after press.
                        sendButton.setEnabled(false);
                        // The text field and button stay disabled while the post is in flight, so
                        // the same text cannot be sent twice; this branch leaves the add button as
                        // it is.
                        editText.setEnabled(false);

                        JobManager jobManager = getJobManager();
                        JobManager.CommentCallback callback = new JobManager.CommentCallback()
                        {
                            @Override
                            public void onError(String errorMessage)
                            {
                                // Both outcomes go through postToActivity rather than touching
                                // views inside the callback.
                                postToActivity(new CommentErrorRunnable(CommentsFragment.this));
                            }

                            @Override
                            public void onCommentPosted(BWComment comment)
                            {
                                postToActivity(new AddCommentRunnable(CommentsFragment.this, comment));
                            }
                        };
                        FleetManager.PostIdentityComment(objectId, orgId, message,
                                new IdentityCommentListener(jobManager, message, callback));
                        break;
                    }
                    case eJobComment:
                    {
                        // The job is looked up before anything is disabled, so an unknown id
                        // returns with the controls unchanged.
                        final BWJob job = getJobManager().findJob(objectId);
                        if (job == null)
                            return;

                        sendButton.setEnabled(false);
                        editText.setEnabled(false);
                        addButton.setEnabled(false);
                        JobManager jobManager = getJobManager();
                        JobManager.CommentCallback callback = new JobManager.CommentCallback()
                        {
                            @Override
                            public void onError(String errorMessage)
                            {
                                postToActivity(new CommentErrorRunnable(CommentsFragment.this));
                            }

                            @Override
                            public void onCommentPosted(BWComment comment)
                            {
                                postToActivity(new AddCommentRunnable(CommentsFragment.this, comment));
                            }
                        };
                        // Unlike the identity post, a job post passes no org id.
                        FleetManager.PostJobComment(objectId, message,
                                new PostCommentListener(jobManager, message, callback));
                        break;
                    }
                }
            }
        });

        // All input starts disabled and only loadComments enables it, so a fragment without
        // arguments stays read-only.
        sendButton.setEnabled(false);
        editText.setEnabled(false);
        addButton.setEnabled(false);

        Bundle bndlArguments = getArguments();
        if(bndlArguments != null)
        {
            // The -1 defaults make a missing id fail the objectId > NO_ID test. The range check
            // maps a missing or out-of-range type to eUnknown instead of throwing.
            int objectId = bndlArguments.getInt(KeyObjectId, -1);
            int orgId = bndlArguments.getInt(KeyOrgId, -1);
            int commentTypeInt = bndlArguments.getInt(KeyCommentType, -1);
            CommentType commentType = CommentType.eUnknown;
            if (commentTypeInt >= 0 && commentTypeInt < CommentType.values().length)
                commentType = CommentType.values()[commentTypeInt];

            this.loadComments(objectId, orgId, commentType);
        }
    }

    /**
     * Load comments onto the view.
     * @param objectId Id of the job or identity.
     * @param orgId Org id.
     * @param commentType Comment type - identity or job.
     */
    public void loadComments(int objectId, int orgId, CommentType commentType)
    {
        this.objectId = objectId;
        this.orgId = orgId;
        this.commentType = commentType;

        // For example, an identity with orgId 0 cannot be commented on even with objectId 7, while
        // a job with objectId 7 enables input whatever its orgId.
        boolean hasDetails = (objectId > NO_ID);
        boolean canComment = (commentType == CommentType.eJobComment) || (orgId > 0 && commentType == CommentType.eIdentityComment);
        if (hasDetails && canComment)
        {
            sendButton.setEnabled(true);
            editText.setEnabled(true);
            addButton.setEnabled(true);
        }

        switch (this.commentType)
        {
            case eIdentityComment:
            {
                // The list is hidden before the request is made.
                listView.setVisibility(View.GONE);
                JobManager jobManager = getJobManager();
                JobManager.CommentsCallback callback = new JobManager.CommentsCallback()
                {
                    @Override
                    public void onError(String errorMessage)
                    {
                        postToActivity(new ClearCommentsRunnable(CommentsFragment.this));
                    }

                    @Override
                    public void onCommentsLoaded(List<BWComment> comments)
                    {
                        postToActivity(new CommentsUpdateRunnable(CommentsFragment.this, comments));
                    }
                };
                // orgId goes both into the request and into the page handler.
                FleetManager.GetIdentityComments(objectId, orgId, 1, 100,
                        new CommentPageHandler(jobManager, orgId, callback));
                break;
            }
            case eJobComment:
            {
                // An unknown job returns here without requesting comments, after the controls may
                // already have been enabled above.
                BWJob job = getJobManager().findJob(objectId);
                if (job == null)
                    return;

                // The job's own permission then overrides the send button and text field, but not
                // the add button enabled above.
                boolean canEdit = job.canEditComments(getContext());
                editText.setEnabled(canEdit);
                sendButton.setEnabled(canEdit);

                listView.setVisibility(View.GONE);
                JobManager jobManager = getJobManager();
                JobManager.CommentsCallback callback = new JobManager.CommentsCallback()
                {
                    @Override
                    public void onError(String errorMessage)
                    {
                        postToActivity(new ClearCommentsRunnable(CommentsFragment.this));
                    }

                    @Override
                    public void onCommentsLoaded(List<BWComment> comments)
                    {
                        postToActivity(new CommentsUpdateRunnable(CommentsFragment.this, comments));
                    }
                };
                FleetManager.GetJobComments(objectId, 1, 100,
                        new JobCommentsHandler(jobManager, objectId, orgId, callback));
                break;
            }
        }
    }

    /**
     * Scroll the list to its last comment.
     */
    public void scrollToBottom()
    {
        // The field is read again inside the posted runnable. Posting runs the selection on a
        // later pass of the UI loop rather than during the caller's own work.
        ListView listView = this.listView;
        if (listView == null)
            return;

        listView.post(new Runnable()
        {
            @Override
            public void run()
            {
                ListView listView = CommentsFragment.this.listView;
                // Selecting position count minus one moves the list to its final row.
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_comments;
    }

    /**
     * Returns early when the fragment is no longer attached to an activity; otherwise it replaces
     * the list's adapter with a new one over the given comments.
     */
    public static void showComments(CommentsFragment fragment, List<BWComment> comments)
    {
        androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        ArrayAdapter<BWComment> adapter = new CommentAdapter(activity, comments);
        // The order shown is the one BWComment.COMPARATOR_REVERSED gives, applied through the
        // adapter after it is built.
        adapter.sort(BWComment.COMPARATOR_REVERSED);
        fragment.listView.setAdapter(adapter);

        //After setting the adapter, listen for the layout of the list.
        ViewTreeObserver treeObserver = fragment.listView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new CommentsLayoutListener(fragment));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        this.resultHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the request code and the grant results are forwarded; the permission names are dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        this.resultHandler.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
