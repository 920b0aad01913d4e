/*
 * Broadcast receiver that opens the add-attachment menu of an AttachmentsFragment when the click
 * id in the intent matches the one it checks. The menu is anchored on the target view of the child
 * InfoItemTextFragment, and only after the fragment's object passes the checks below.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;

import org.aaafoundation.fleet.R;

public class AttachmentsReceiver extends BroadcastReceiver {

    public final AttachmentsFragment fragment;

    public AttachmentsReceiver(AttachmentsFragment attachmentsFragment){
        fragment = attachmentsFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        // A missing id reads as 0, so it never matches and nothing happens.
        int id = extras.getInt("InfoItemTextFragmentExtraClickId");
        if(id == 3267281) {
            // An objectId of 0 stops here, and for eJob attachments the id must also still resolve
            // to a job in the job manager.
            if(fragment.objectId == 0){
                return;
            } else if (fragment.type == AttachmentsFragment.AttachmentType.eJob){
                if (fragment.getJobManager().findJob(fragment.objectId) == null) {
                    return;
                }
            }
            // The menu opens above the child fragment held in R.id.add_attachment_fragment.
            InfoItemTextFragment infoItemTextFragment = ((InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentById(R.id.add_attachment_fragment));
            fragment.resultHandler.showAt(infoItemTextFragment.getTargetView());
        }
    }
}
