/*
 * Turns click broadcasts from profile info rows into edit actions. The click id in the intent
 * extra encodes which row was clicked. Its range selects between name dialogs, phone and address
 * add or edit screens, and organization job title or custom field editors. Each dialog gets a
 * callback holding the fragment, the click key and the value shown before editing, so the callback
 * can update or restore that row. Most branches check the fragment's context and activity first
 * and do nothing while it is detached.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.talvolia.activities.AddAddressActivity;
import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.datamodel.BWOrgField;
import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.datamodel.BWOrgFieldTextEnum;
import com.talvolia.datamodel.BWOrgProfile;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.ProfileFragment;

import java.util.TimeZone;

import app.core.Dialogs;
import androidx.fragment.app.FragmentActivity;

import org.aaafoundation.fleet.R;

public class ProfileInfoClickReceiver extends BroadcastReceiver {
    public final ProfileFragment fragment;

    public ProfileInfoClickReceiver(ProfileFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The range tests below are ordered, so ids that match an earlier branch never reach a
            // later one.
            int clickId = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");
            // Click ids: 0..2 name parts, 10000.. phones, 20000.. addresses, 30000.. organization fields
            if (clickId > -1 && clickId <= 2) {
                // The title (0) is always editable. First name (1) and last name (2) open a dialog
                // only when nameEdited is set.
                switch (clickId) {
                    case 0: {
                        // The click key is the decimal form of the id, "0" here. It is also the
                        // key the fragment uses for that row's text and child fragment.
                        String clickKey = String.valueOf(clickId);
                        Context context2 = fragment.getContext();
                        if (context2 != null) {
                            FragmentActivity activity = fragment.getActivity();
                            if (activity != null) {
                                Resources resources = fragment.getResources();
                                String currentValue = fragment.getChildText(clickKey);
                                // The current text serves both as the dialog's starting text and
                                // as the value IdentityUpdateCallback restores if the save fails.
                                Dialogs.showTextInputDialog(activity, resources.getString(R.string.Title), currentValue,
                                        new IdentityUpdateCallback(fragment, clickKey, currentValue, context2));
                            }
                        }
                        return;
                    }
                    case 1: {
                        String clickKey = String.valueOf(clickId);
                        if (fragment.nameEdited) {
                            Context context2 = fragment.getContext();
                            if (context2 != null) {
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    Resources resources = fragment.getResources();
                                    String currentValue = fragment.getChildText(clickKey);
                                    // First name uses ProfileNameUpdater, while last name below
                                    // uses IdentityNameUpdater. Each receives the current text as
                                    // its restore value.
                                    Dialogs.showTextInputDialog(activity, resources.getString(R.string.first_name), currentValue,
                                            new ProfileNameUpdater(fragment, clickKey, currentValue, context2));
                                }
                            }
                        }
                        return;
                    }
                    case 2: {
                        String clickKey = String.valueOf(clickId);
                        if (fragment.nameEdited) {
                            Context context2 = fragment.getContext();
                            if (context2 != null) {
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    Resources resources = fragment.getResources();
                                    String currentValue = fragment.getChildText(clickKey);
                                    Dialogs.showTextInputDialog(activity, resources.getString(R.string.last_name), currentValue,
                                            new IdentityNameUpdater(fragment, clickKey, currentValue, context2));
                                }
                            }
                        }
                        return;
                    }
                    default:
                        // This branch cannot be reached, because the range test only admits 0, 1
                        // and 2.
                        return;
                }
            } else if (clickId == 10000) {
                Fragment owner = fragment;
                Activity activity = owner.getActivity();
                if (activity != null) {
                    // Exactly 10000 is the add-phone row. The result comes back to the fragment
                    // with request code 19870.
                    owner.startActivityForResult(new Intent(activity, AddPhoneActivity.class), 19870);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            } else if (clickId > 10000 && clickId < 20000) {
                // Ids 10001 to 19999 edit an existing phone at index clickId - 10001. For example,
                // 10003 edits index 2.
                fragment.openPhoneEditor(clickId - 10000 - 1);
            } else if (clickId == 20000) {
                Fragment owner = fragment;
                Activity activity = owner.getActivity();
                if (activity != null) {
                    // Exactly 20000 is the add-address row, with request code 19871.
                    owner.startActivityForResult(new Intent(activity, AddAddressActivity.class), 19871);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            } else if (clickId >= 20000 && clickId < 30000) {
                // 20000 is handled just above, so only 20001 to 29999 get here. The address index
                // is clickId - 20001, so 20001 edits index 0.
                fragment.openAddressEditor(clickId - 20000 - 1);
            } else if (clickId >= 30000 && clickId < 1000000) {
                // Each organization takes a block of 10000 ids starting at 30000. Because 30000 is
                // a multiple of 10000, the modulo gives the position within the block. For
                // example, 40003 gives group (40003 - 30000) / 10000 = 1 and field 3.
                int groupIndex = (clickId - 30000) / 10000;
                int fieldIndex = clickId % 10000;
                // groupIndex must be within the fragment's organizations list.
                BWOrganization organization = fragment.organizations.get(groupIndex);
                // Field 0 in each block is the job title. If the identity has no profile for that
                // organization, no dialog opens.
                if (fieldIndex == 0) {
                    String clickKey = String.valueOf(clickId);
                    Context context2 = fragment.getContext();
                    if (context2 != null) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            Resources resources = context2.getResources();
                            BWOrgProfile profile = fragment.identity.getProfile(organization.getId());
                            if (profile != null) {
                                String jobTitleOrEmpty = profile.getJobTitleOrEmpty(context2);
                                Dialogs.showTextInputDialog(activity, resources.getString(R.string.Job_title), jobTitleOrEmpty,
                                        new JobTitleListener(fragment, clickKey, organization, jobTitleOrEmpty, context2));
                            }
                        }
                    }
                    return;
                }
                // Field n, from 1 up, maps to element n - 1 of the organization's field list. For
                // example, 40003 maps to element 2.
                int fieldIdx = fieldIndex - 1;
                String clickKey = String.valueOf(clickId);
                Context context2 = fragment.getContext();
                if (context2 != null) {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        BWOrgField field = (BWOrgField)fragment.identity.getFields(organization.getId()).get(fieldIdx);
                        // Field type ordinals 0 to 4 pick a boolean yes/no popup, a date picker,
                        // an enum list popup, a number dialog or a text dialog. Any other ordinal
                        // opens nothing.
                        int i = field.getType().ordinal();
                        if (i == 0) {
                            BWOrgFieldBoolean bool = (BWOrgFieldBoolean)field;
                            // The row's child fragment is found by the click key, and its target
                            // view anchors the popup.
                            InfoItemTextFragment childFragment = (InfoItemTextFragment)fragment.getChildFragmentManager().findFragmentByTag(clickKey);
                            boolean currentValue = bool.getCurrentValue();
                            Dialogs.showYesNoPopup(activity, childFragment.getTargetView(), currentValue,
                                    new BooleanFieldSaver(fragment, clickKey, bool, currentValue, context2));
                        } else if (i == 1) {
                            BWOrgFieldDate date = (BWOrgFieldDate)field;
                            long value = date.getCurrentValue();
                            // The date picker has an empty title and uses the device's default
                            // time zone. The same value is passed to DateFieldSaver as the restore
                            // value.
                            Dialogs.showDatePicker(activity, "", value, TimeZone.getDefault(),
                                    new DateFieldSaver(fragment, clickKey, date, context2, value));
                        } else if (i == 2) {
                            BWOrgFieldTextEnum textEnum = (BWOrgFieldTextEnum)field;
                            InfoItemTextFragment childFragment2 = (InfoItemTextFragment)fragment.getChildFragmentManager().findFragmentByTag(clickKey);
                            String currentValue2 = textEnum.getCurrentValue();
                            Dialogs.showListPopup(activity, childFragment2.getTargetView(), currentValue2, textEnum.getValues(),
                                    new ProfileFieldSaveCallback(fragment, clickKey, textEnum, currentValue2, context2));
                        } else if (i == 3) {
                            BWOrgFieldNumber number = (BWOrgFieldNumber)field;
                            Double value2 = number.getCurrentValue();
                            // The dialog starts from the value cast to int, which truncates, so
                            // 3.9 shows as 3. FieldNumberCallback still receives the full value
                            // for restoring.
                            Dialogs.showIntInputDialog(activity, number.getTitle(), (int)number.getCurrentValue(),
                                    new FieldNumberCallback(fragment, clickKey, number, value2, context2));
                        } else if (i == 4) {
                            BWOrgFieldText text = (BWOrgFieldText)field;
                            String currentValue3 = text.getCurrentValue();
                            Dialogs.showTextInputDialog(activity, text.getTitle(), currentValue3,
                                    new OrgFieldSaveListener(fragment, clickKey, text, currentValue3, context2));
                        }
                    }
                }
            }
        }
    }
}
