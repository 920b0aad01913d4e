package com.talvolia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.attachment.AttachmentMenu;
import app.core.BackgroundExecutor;
import app.core.BooleanCallback;
import app.core.ImageResizeTask;
import app.datamodel.parcel.AttachmentParcel;
import app.service.AttachmentHandler;
import app.service.AttachmentUploadHandler;
import app.service.JobManager;
import app.service.ServiceFactory;
import app.ui.AttachmentAdapter;
import app.ui.AttachmentDeleteListener;
import app.ui.AttachmentDialogClickListener;
import app.ui.AttachmentsReceiver;
import app.ui.BaseFragment;

import app.util.AppUtils;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.FleetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.aaafoundation.fleet.R;

/**
 * Fragment to display the list of attachments of a job or an identity.
 */
public class AttachmentsFragment extends BaseFragment
{
    public static final int NO_ID = 0;
    /**
     * Stored in the arguments by ordinal, so reordering or inserting values changes how existing
     * bundles are read back.
     */
    public enum AttachmentType
    {
        eUnknown,
        eIdentity,
        eJob
    }

    private static final String KeyObjectId = "KeyObjectId";
    private static final String KeyObjectType = "KeyObjectType";
    private static final String KeyAttachments = "KeyAttachments";

    public AttachmentMenu resultHandler;
    public InfoItemTextFragment infoFragment;
    public RecyclerView recyclerView;

    public int objectId;
    public AttachmentType type = AttachmentType.eUnknown;
    public List<BWAttachment> attachments;
    public BroadcastReceiver receiver;

    /**
     * Constructor.
     */
    public AttachmentsFragment()
    {
    }

    /**
     * Get an instance of the fragment.
     * @param objectId Id of the job or identity.
     * @param type Job or identity.
     * @param attachments List of current attachments to add to the fragment.
     * @return Attachments fragment.
     */
    public static AttachmentsFragment newInstance(int objectId, AttachmentType type, List<BWAttachment> attachments)
    {
        AttachmentsFragment fragment = new AttachmentsFragment();
        Bundle bndlArgs= new Bundle();
        bndlArgs.putInt(KeyObjectId, objectId);
        bndlArgs.putInt(KeyObjectType, type.ordinal());

        //iterate the attachments and add it to the parcelable array list
        ArrayList<AttachmentParcel> attachmentParcelList = new ArrayList<>();
        // attachments must not be null. Each item is wrapped in an AttachmentParcel so the list
        // can travel in the arguments bundle.
        for (BWAttachment attachment : attachments)
        {
            attachmentParcelList.add(new AttachmentParcel(attachment));
        }
        bndlArgs.putParcelableArrayList(KeyAttachments, attachmentParcelList);
        fragment.setArguments(bndlArgs);

        //return the fragment
        return fragment;
    }

    /**
     * Sets up the views of the fragment.
     * @param sl Service locator to get access to fetch services to bind to the fragment.
     * @param rootView View for the fragment
     */
    @Override
    public void initViews(ServiceFactory sl, View rootView)
    {
        //Instantiate result handler and listener for attachment menu options.
        AttachmentMenu.AttachmentListener listener = new AttachmentMenu.AttachmentListener()
        {
            @Override
            public void onImageSelected(Uri imageUri)
            {
                Context context = getContext();
                // The fragment may already be detached when the picker returns.
                if (context == null)
                    return;

                //Build the name and path of the file in the cache directory.
                String filename = "IMG_" + (System.currentTimeMillis() / 1000) + ".jpg";
                // The name uses whole seconds. For example, 1234567 ms gives "IMG_1234.jpg", so
                // two images picked within the same second share one cache path.
                final String filePath = context.getCacheDir().getPath() + File.separator + filename;

                final String fileName = filename;
                //Define listener to add attachments once fetched from image URI.
                BooleanCallback callback = new BooleanCallback()
                {
                    @Override
                    public void onResult(boolean success)
                    {
                        // success comes from the resize task and says whether the file at filePath
                        // can be uploaded.
                        if(success)
                        {
                            JobManager.JobUpdateListener listener = new AttachmentUploadListener(AttachmentsFragment.this)
                            {
                            };
                            // Any type other than eJob, including eUnknown, is uploaded as an
                            // identity attachment.
                            if(type == AttachmentType.eJob)
                            {
                                JobManager jobManager = getJobManager();
                                FleetManager.SetAttachmentJob(filePath, "image/jpeg", fileName, objectId,
                                        new AttachmentUploadHandler(jobManager, listener, objectId));
                            }
                            else
                            {
                                JobManager jobManager = getJobManager();
                                FleetManager.SetAttachmentIdentity(filePath, "image/jpeg", fileName, objectId,
                                        new AttachmentHandler(jobManager, listener, objectId));
                            }
                        }
                        else
                        {
                            //Toast error message to user on UI.
                            postToActivity(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(getActivity(), getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                };

                // Resizing and writing the file run off the main thread; the upload starts only
                // from the callback.
                BackgroundExecutor.execute(new ImageResizeTask(context, imageUri, filePath, callback));
            }
        };
        resultHandler = new AttachmentMenu(this, 3, listener);

        //get UI components
        this.infoFragment = (InfoItemTextFragment)getChildFragmentManager().findFragmentById(R.id.add_attachment_fragment);
        this.recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        //linear layout in horizontal - non reversed order of reading
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(manager);

        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            // A missing key gives -1. A type ordinal outside the enum falls back to eUnknown
            // instead of throwing.
            int objectId = getArguments().getInt(KeyObjectId, -1);
            int keyType = getArguments().getInt(KeyObjectType, -1);
            AttachmentType attachmentType = AttachmentType.eUnknown;

            if(keyType>=0 && keyType< AttachmentType.values().length)
            {
                attachmentType = AttachmentType.values()[keyType];
            }

            List<BWAttachment> attachments=new ArrayList<>();
            final ArrayList<AttachmentParcel> attachmentParcelList = getArguments().getParcelableArrayList(KeyAttachments);

            if (attachmentParcelList != null)
            {
                for (AttachmentParcel attachment : attachmentParcelList)
                {
                    // Parcels without a value are dropped instead of adding null rows to the
                    // adapter.
                    if(attachment.value != null)
                        attachments.add(attachment.value);
                }
            }
            setupAttachments(objectId, attachmentType, attachments);
        }
    }

    /**
     * Set all components for the fragment up.
     * @param objectId Id of the job or identity.
     * @param type Whether it's for a job or identity.
     * @param attachments List of attachments.
     */
    public void setupAttachments(int objectId, AttachmentType type, List<BWAttachment> attachments)
    {
        this.objectId = objectId;
        this.type = type;
        // Copied so the adapter's list is independent of the caller's list.
        this.attachments = new ArrayList<>(attachments);

        boolean canAddAttachments = true;
        // Only jobs can forbid adding attachments. If the job is not found, the method returns
        // before the info row and adapter are set, and the list stays empty.
        if (this.type == AttachmentType.eJob)
        {
            BWJob job = getJobManager().findJob(this.objectId);
            if (job == null)
                return;

            canAddAttachments = job.canEditAttachments(getContext());
        }

        // When adding is not allowed, the row shows no title and no button.
        infoFragment.setContent(
                canAddAttachments ? this.getString(R.string.AddAttachment) : "",
                "", //subtitle text ""
                3267281,
                canAddAttachments ? InfoItemTextFragment.InfoItemKind._button_ : InfoItemTextFragment.InfoItemKind._none_,
                R.color.blue_2,
                R.color.light_gray);

        AttachmentAdapter adapter = new AttachmentAdapter(getActivity(), this.attachments, canAddAttachments, 96, new AttachmentAdapter.AttachmentListener()
        {

            /**
             * Opens the URL of the attachment.
             * @param attachment Attachment object to open
             */
            @Override
            public void onOpen(BWAttachment attachment)
            {
                if (attachment == null)
                    return;

                String url = attachment.getUrl();
                AppUtils.openUrl(getActivity(), url);
            }

            /**
             * Opens a dialog box to confirm whether the attachment should be deleted.
             * @param attachment Attachment object to delete
             */
            @Override
            public void onDelete(final BWAttachment attachment)
            {
                postToActivity(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The job is looked up again when deleting, so no confirmation is shown
                        // once it no longer exists.
                        if (type == AttachmentType.eJob)
                        {
                            BWJob job = getJobManager().findJob(objectId);
                            if (job == null)
                                return;
                        }

                        AppUtils.showYesNoDialog(getActivity(),getResources().getString(R.string.DeleteAttachment),
                                getResources().getString(R.string.delete_confirmation),
                                new AttachmentDeleteListener(AttachmentsFragment.this, attachment),
                                new AttachmentDialogClickListener(AttachmentsFragment.this));
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_attachments;
    }

    /**
     * Receives activity results and hands them to the attachment menu.
     * @param requestCode Request code triggered from activity.
     * @param resultCode Result Okay or Error to handle the result.
     * @param data Image Uri of the attachment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultHandler is created in initViews, which must have run before results arrive.
        this.resultHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This is where we receive the result when we request some permissions. This actually
     * handles the users response to our permissions requests.
     * @param requestCode Request code for permission.
     * @param permissions Permissions requested for by code.
     * @param grantResults Permission granted or can't be granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the request code and grant results are forwarded; the permission names are not
        // needed by the menu.
        this.resultHandler.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Context context = getContext();
        if (context == null)
            return;

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);

        //Remove any previously registered receiver.
        if(receiver != null)
            mgr.unregisterReceiver(receiver);

        receiver = new AttachmentsReceiver(this);
        mgr.registerReceiver(receiver, new IntentFilter("InfoItemTextFragmentAction"));
    }

    /**
     * Unregister the receiver.
     */
    @Override
    public void onPause()
    {
        Context context = getContext();
        if (context != null)
        {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
            // Cleared after unregistering so the next onResume does not unregister it again.
            if (receiver != null)
            {
                mgr.unregisterReceiver(receiver);
                receiver = null;
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
