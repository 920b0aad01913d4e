/*
 * Opens a person's identity screen when a chip in a job card's chip group is checked. The listener
 * holds the adapter, the card's view holder and resources. On a check it clears the chip and reads
 * the BWHumanIdentity stored as the chip's tag. It then starts IdentityHumanActivity from the
 * adapter's activity, passing a title, that identity and the job's org id.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.aaafoundation.fleet.R;

import app.datamodel.parcel.HumanIdentityParcel;
import app.fleet.ui.BaseTtActivity;

public class ChipClickListener implements ChipGroup.OnCheckedChangeListener
{
  public final Resources resources;
  public final JobListAdapter jobCard;
  public final JobListAdapter.ViewHolder viewHolder;

  public ChipClickListener( JobListAdapter adapter, JobListAdapter.ViewHolder holder, Resources resources )
  {
    this.jobCard = adapter;
    this.viewHolder = holder;
    this.resources = resources;
  }

  @Override
  public void onCheckedChanged( ChipGroup cgv, int checkedId )
  {

    Chip chipView = cgv.findViewById( checkedId );
    // Returns when no chip is checked, so a callback for a cleared selection does nothing.
    if ( chipView == null || chipView.isChecked() == false )
    {
      return;
    }

    // Unchecking at once lets the same chip be tapped again. This runs before the tag, activity
    // and job checks, so the chip is cleared even when no screen opens.
    chipView.setChecked( false );

    BWHumanIdentity tag = (BWHumanIdentity) chipView.getTag();
    if ( tag == null )
    {
      return;
    }

    // The activity comes from the adapter's reference and may already be gone; without it nothing
    // is started.
    BaseTtActivity jobInfoActivity = (BaseTtActivity) jobCard.activityRef.get();
    if ( jobInfoActivity == null )
    {
      return;
    }

    BWJob job = viewHolder.job;
    if ( job == null )
    {
      return;
    }

    Intent intent1 = new Intent( jobCard.getContext(), IdentityHumanActivity.class );
    Bundle bundle = new Bundle();
    bundle.putString( "KeyTitle", resources.getString( R.string.job_info_client ) );
    bundle.putParcelable( "KeyHumanIdentity", new HumanIdentityParcel( tag ) );
    bundle.putInt( "KeyOrgId", job.getOrgId() );
    intent1.putExtras( bundle );

    jobInfoActivity.startActivity( intent1 );
    jobInfoActivity.overridePendingTransition( R.anim.right_slide_in, R.anim.left_slide_out );

  }
}
