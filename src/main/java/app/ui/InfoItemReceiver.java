/*
 * Handles click broadcasts from the job details screen. It reads the click id from the intent
 * extras and acts on the fragment's current job: it opens a date picker for one of five job times,
 * opens the vehicle screen, shows the reporter, client or dispatcher identity, loads the linked
 * telematics event, or opens an address in Google Maps. Every branch reads fragment.job, so the
 * receiver does nothing while the fragment holds no job, and each callback it builds keeps a
 * reference to the same fragment.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.ActivityManager;

import app.core.Dialogs;
import app.datamodel.parcel.HumanIdentityParcel;
import app.fleet.ui.BaseTtActivity;
import app.service.TelematicsEventHandler;
import app.service.TripService;

import java.util.Objects;

import org.aaafoundation.fleet.R;

public class InfoItemReceiver extends BroadcastReceiver {

    public final JobFragment fragment;

    public InfoItemReceiver(JobFragment jobInfoFragment){
        this.fragment = jobInfoFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // getInt yields 0 when the key is missing, which lands on the case that does nothing.
        int id = extras.getInt("InfoItemTextFragmentExtraClickId");
        BWJob job = fragment.job;
        if (job == null) {
            return;
        }
        // ids from 1000 on point into the job's address list
        switch (id) {
            case 0: {
                break;
            }

            // Ids 6 to 10 each open the date picker seeded with a different job time and its zone:
            // 6 start, 8 start estimate, 7 end, 9 end estimate, 10 due. Each passes a separate
            // callback class bound to the fragment to receive the choice.
            case 6: {
                JobStartTimeCallback callback2 = new JobStartTimeCallback(fragment);
                Dialogs.showDatePicker(fragment.getActivity(), "", fragment.job.getStartTimeStamp(), fragment.job.getStartTimeZone(), callback2);
                break;
            }

            case 8: {
                UpdateStartTimeListener callback2 = new UpdateStartTimeListener(fragment);
                Dialogs.showDatePicker(fragment.getActivity(), "", fragment.job.getStartTimeStampEstimate(), fragment.job.getStartTimeZoneEstimate(), callback2);
                break;
            }

            case 7: {
                JobEndTimeListener callback2 = new JobEndTimeListener(fragment);
                Dialogs.showDatePicker(fragment.getActivity(), "", fragment.job.getEndTimeStamp(), fragment.job.getEndTimeZone(), callback2);
                break;
            }

            case 9: {
                JobEndTimeUpdater callback2 = new JobEndTimeUpdater(fragment);
                Dialogs.showDatePicker(fragment.getActivity(), "", fragment.job.getEndTimeStampEstimate(), fragment.job.getEndTimeZoneEstimate(), callback2);
                break;
            }

            case 10: {
                JobDueDateListener callback2 = new JobDueDateListener(fragment);
                Dialogs.showDatePicker(fragment.getActivity(), "", fragment.job.getDueTimeStamp(), fragment.job.getDueTimeZone(), callback2);
                break;
            }

            // Ids 4 and 5 open the vehicle screen through the same helper and differ only in the
            // boolean flag passed.
            case 4: {
                JobFragment.startVehicleActivity(fragment, true);
                break;
            }

            case 5: {
                JobFragment.startVehicleActivity(fragment, false);
                break;
            }

            // Ids 2, 1 and 3 build the same IdentityHumanActivity intent and differ only in the
            // title and the identity shown: 2 uses the job's creator, 1 its customer and 3 its
            // dispatcher. The job's org id is passed with each.
            case 2: {
                Objects.requireNonNull(fragment);
                Intent intent2 = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle extras2 = new Bundle();
                extras2.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_reporter));
                extras2.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getCreatorIdentity()));
                extras2.putInt("KeyOrgId", fragment.job.getOrgId());
                intent2.putExtras(extras2);
                fragment.startActivity(intent2);
                // The slide animation is applied after startActivity so that it governs this
                // transition.
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            }

            case 1: {
                Objects.requireNonNull(fragment);
                Intent intent2 = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle extras2 = new Bundle();
                extras2.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_client));
                extras2.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getCustomerIdentity()));
                extras2.putInt("KeyOrgId", fragment.job.getOrgId());
                intent2.putExtras(extras2);
                fragment.startActivity(intent2);
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            }

            case 3: {
                Objects.requireNonNull(fragment);
                Intent intent2 = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle extras2 = new Bundle();
                extras2.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_dispatcher));
                extras2.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getDispatcherIdentity()));
                extras2.putInt("KeyOrgId", fragment.job.getOrgId());
                intent2.putExtras(extras2);
                fragment.startActivity(intent2);
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            }

            case 11: {
                FragmentActivity activity = fragment.getActivity();
                TripService tripService = fragment.getTripsManager();
                // Stops if the fragment is detached or no trip service is available, before any
                // progress indicator is shown.
                if (activity == null || tripService == null) {
                    return;
                }
                BWJob job2 = fragment.job;
                if (job2 == null) {
                    return;
                }

                // Jobs without a telematics event do nothing here. Otherwise a progress indicator
                // is shown and the event is requested by id, with a TelematicsEventHandler
                // wrapping the trip service and a TripDetailsOpener that gets the fragment and the
                // same event id.
                if (job2.hasTelematicsEvent()) {
                    long telematicsEventId = fragment.job.getTelematicsEventId();
                    ((BaseTtActivity)activity).showProgress();
                    TripDetailsOpener eventCallback = new TripDetailsOpener(fragment, telematicsEventId);
                    TelematicsEventHandler handler = new TelematicsEventHandler(tripService, eventCallback);
                    ActivityManager.GetTelematicsEvent(telematicsEventId, handler);
                }
                break;
            }

            default: {
                // The range admits one id per address. With 3 addresses, ids 1000, 1001 and 1002
                // map to indexes 0 to 2, while 1003 or any other unlisted id falls through to the
                // break.
                if (id >= 1000 && id < (job.getAddresses().size() + 1000)) {
                    BWAddress address = fragment.job.getAddresses().get(id - 1000);
                    Fragment fragment1 = fragment;
                    Objects.requireNonNull(fragment1);
                    // A null entry in the address list opens nothing and skips the transition.
                    if (address == null) {
                        break;
                    }
                    try {
                        double lat = address.getLat();
                        double lng = address.getLng();
                        String address2 = address.getAddressString(fragment1.getContext());
                        // naAddress is true when the formatted address differs from the NA
                        // placeholder string, that is, when there is real address text.
                        boolean naAddress = !address2.equals(fragment1.getString(R.string.NA));
                        // Maps opens when there is address text, or when both coordinates are
                        // nonzero; an NA address with either coordinate at zero opens nothing.
                        if (naAddress || (lat != 0.0 && lng != 0.0)) {
                            StringBuilder uri = new StringBuilder("geo:");
                            // With address text the URI carries the coordinates plus the encoded
                            // address as the query. Without it the coordinates become the query,
                            // so lat 40.5 and lng -73.2 give geo:0,0?q=40.5,-73.2.
                            if (naAddress) {
                                uri.append(lat);
                                uri.append(",");
                                uri.append(lng);
                                uri.append("?q=");
                                uri.append(Uri.encode(address2));
                            } else {
                                uri.append("0,0?q=");
                                uri.append(lat);
                                uri.append(",");
                                uri.append(lng);
                            }
                            Uri geoIntent = Uri.parse(uri.toString());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoIntent);
                            // The intent is limited to the Google Maps package. If starting it
                            // throws, the catch below swallows the exception and the user is shown
                            // nothing.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            fragment1.startActivity(mapIntent);
                        }
                    } catch (Exception e) {
                    }
                    // Runs whenever the address is non-null, even if no map activity was started.
                    fragment1.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

                }
                break;
            }
        }
    }
}
