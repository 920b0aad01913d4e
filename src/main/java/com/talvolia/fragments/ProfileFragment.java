/*
 * Builds a profile screen for one human identity out of child fragments inside the main layout.
 * showProfile stores the identity and clears the layout, then adds rows in a single transaction:
 * name rows, phones, addresses, each organization's job title and custom fields, optional
 * attachments and a closing empty header. Each row gets a numeric id. The name rows, job titles
 * and organization fields also get a string tag equal to that id, so setChildText, clearChildText
 * and getChildText can find them later. After the transaction runs, the organization service
 * fetches personal info and fills the three name rows. openPhoneEditor and openAddressEditor start
 * editor activities, and onActivityResult applies their results to the stored identity and
 * rebuilds the screen. A local broadcast receiver is registered in onResume and removed in
 * onPause.
 */
package com.talvolia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import app.datamodel.parcel.AddressParcel;
import app.datamodel.parcel.PhoneParcel;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui.BaseFragment;
import app.ui.ProfileInfoClickReceiver;
import app.ui.SubHeaderFragment;
import app.core.PermissionUtils;

import androidx.fragment.app.FragmentManager;

import com.talvolia.activities.AddAddressActivity;
import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWOrgField;
import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.datamodel.BWOrgFieldTextEnum;
import com.talvolia.datamodel.BWOrgProfile;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.InfoItemTextFragment.InfoItemKind;

import java.util.List;

import org.aaafoundation.fleet.R;

public class ProfileFragment extends BaseFragment {

    /**
     * Base of every row id and tag. Title, first name and last name use it plus 0, 1 and 2, and
     * the fetch callback in showProfile depends on those exact tags.
     */
    public final static int initialValue = 0;

    /**
     * Reloaded from the identity manager on each showProfile call.
     */
    public List<BWOrganization> organizations;
    /**
     * The identity last passed to showProfile. The editors and onActivityResult read and change
     * this object, so they need showProfile to have run first.
     */
    public BWHumanIdentity identity;
    /**
     * Set in onResume and nulled in onPause, so it is non-null only while the fragment is resumed
     * and had a context then.
     */
    public BroadcastReceiver infoItemReceiver;
    /**
     * Reset to false by every showProfile call and set to true only when the personal info fetch
     * succeeds. A failed fetch leaves it false.
     */
    public boolean nameEdited;

    /**
     * Left empty, so the layout shows nothing until showProfile is called.
     */
    @Override
    public void initViews(ServiceFactory factory, View rootView) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }

    /**
     * Static and given the fragment explicitly, because the anonymous fetch callback calls it with
     * ProfileFragment.this. If no child has the tag, it does nothing, and phone and address rows
     * are added without tags.
     */
    public static void setChildText( ProfileFragment parent, String text, String tag )
    {
        InfoItemTextFragment child = (InfoItemTextFragment) parent.getChildFragmentManager().findFragmentByTag( tag );
        if(child != null)
        {
            child.updateText( text );
        }
    }

    /**
     * Puts the tagged row back into its loading state. An unknown tag is ignored, as in
     * setChildText.
     */
    public static void clearChildText( ProfileFragment parent, String tag )
    {
        InfoItemTextFragment child = (InfoItemTextFragment) parent.getChildFragmentManager().findFragmentByTag( tag );
        if( child != null )
        {
            child.showLoading();
        }
    }

    /**
     * 19870 is the request code used by openPhoneEditor and 19871 the one used by
     * openAddressEditor. A cancelled result, or one with no data, changes nothing. On success the
     * deletion is applied before the addition, so a result carrying both removes one value and
     * then adds the other.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == 19870 )
        {
            if (resultCode == Activity.RESULT_OK && data != null )
            {
                PhoneParcel parcel = data.getParcelableExtra( "KEY_PHONE_DELETED" ) ;
                if( parcel != null )
                {
                    identity.deletePhone( (BWPhone) parcel.value );
                }

                parcel = data.getParcelableExtra( "KEY_PHONE_ADDED" ) ;
                if( parcel != null )
                {
                    identity.addPhone( (BWPhone) parcel.value );
                }

                // Rebuilds every row and starts a new personal info fetch. Passing true only
                // permits editing; showProfile still narrows it by the client config.
                showProfile( identity, true );
            }
        }
        else if( requestCode == 19871 )
        {
            if (resultCode == Activity.RESULT_OK && data != null )
            {
                AddressParcel parcel = data.getParcelableExtra( "KEY_ADDRESS_DELETED" ) ;
                if( parcel != null )
                {
                    identity.deleteAddress( (BWAddress) parcel.value );
                }

                parcel = data.getParcelableExtra( "KEY_ADDRESS_ADDED" ) ;
                if( parcel != null )
                {
                    identity.addAddress( (BWAddress) parcel.value );
                }

                showProfile( identity, true );
            }
        }
        else {
            // Any other request code is left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy()
    {
        // Normally the receiver is already null after onPause. This branch only acts when it is
        // still set, for example when getContext() was null during onPause.
        super.onDestroy();
        Context context = getContext();
        if( context != null)
        {
            if (infoItemReceiver != null) {
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver( infoItemReceiver );
            }
        }
    }

    /**
     * Unregisters before calling super and clears the field, so onResume always starts with a
     * fresh receiver.
     */
    @Override
    public void onPause() {
        Context context = getContext();
        if( context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            if (infoItemReceiver != null) {
                manager.unregisterReceiver(infoItemReceiver);
                infoItemReceiver = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if( context != null)
        {
            androidx.localbroadcastmanager.content.LocalBroadcastManager manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance( context );
            // Drops any leftover receiver before creating a new one, so this fragment has at most
            // one registration for the action.
            if( infoItemReceiver != null )
            {
                manager.unregisterReceiver( infoItemReceiver );
            }

            infoItemReceiver = new ProfileInfoClickReceiver( this );
            manager.registerReceiver( infoItemReceiver, new IntentFilter( "InfoItemTextFragmentAction" ) );
        }
    }

    /**
     * Rebuilds the whole screen from identity. Every later lookup by tag depends on the id scheme
     * used here.
     */
    public void showProfile( BWHumanIdentity identity, boolean allowEdit )
    {
        View view = getView();
        if( view != null )
        {
            ((LinearLayout)view.findViewById( R.id.main_layout )).removeAllViewsInLayout();
        }

        // When detached, the method returns here with the layout already emptied and the stored
        // identity unchanged.
        Context context = getContext();
        if ( context == null ) {
            return;
        }

        // A missing client config keeps editing on; otherwise the config decides. For example, a
        // caller passing true with a config that forbids editing gets _none_ rows and no Add or
        // attachment rows.
        if( allowEdit )
        {
            BWClientConfig clientConfig = getTeamManager().getClientConfig();
            allowEdit = clientConfig == null || clientConfig.allowProfileEditing();
        }

        // Stored before any row is built, so the editors and onActivityResult work on this same
        // object.
        this.identity = identity;
        nameEdited = false;

        Resources resources = getResources();

        // Child fragments already in main_layout are removed in the same transaction that adds the
        // new ones. Without this, each showProfile call would stack another copy of every row.
        FragmentManager fragmentManager = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        for( androidx.fragment.app.Fragment child : fragmentManager.getFragments() )
        {
            if( child.getId() == R.id.main_layout )
            {
                transaction.remove( child );
            }
        }

        // identity header
        transaction.add( R.id.main_layout, SubHeaderFragment.newTextInstance( resources.getString(R.string.Information) ));
        // The name rows start with empty text and carry tags "0", "1" and "2". The fetch callback
        // at the end of this method fills them.
        transaction.add( R.id.main_layout,
                InfoItemTextFragment.create(resources.getString(R.string.Title), "", initialValue,
                        allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( initialValue ));
        transaction.add( R.id.main_layout,
                InfoItemTextFragment.create(resources.getString(R.string.first_name), "", initialValue+1,
                allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( initialValue+1 ));
        transaction.add( R.id.main_layout,
                InfoItemTextFragment.create(resources.getString(R.string.last_name), "", initialValue+2,
                        allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( initialValue+2 ));

        // Phones (item ids from 10000, addresses from 20000, organization fields from 30000)

        int phoneCount = identity.getPhones().size();
        // The Phones header appears when there is at least one phone or when editing is allowed.
        if( phoneCount > 0 || allowEdit )
        {
            transaction.add( R.id.main_layout, SubHeaderFragment.newTextInstance(resources.getString(R.string.Phones) ) );
        }

        // The phone at position i gets id 10001 + i; for example, the third phone is 10003. The
        // Add row below takes 10000.
        for( int index = 0; index < phoneCount; ++index )
        {
            BWPhone phone = identity.getPhones().get( index );

            String phoneLabel = phone.getLabel();
            if( phoneLabel == null || phoneLabel.isEmpty() )
            {
                // A blank label becomes the PhoneIndex string with the 1-based position, so the
                // first unlabeled phone is formatted with 1.
                phoneLabel = resources.getString( R.string.PhoneIndex, index + 1 );
            }

            // The label is followed by the phone's displayable type in parentheses.
            phoneLabel = new StringBuilder(phoneLabel).append(" (")
                    .append(phone.getTypeDisplayable( context ))
                    .append( ")" ).toString();

            transaction.add( R.id.main_layout,
                    InfoItemTextFragment.create(
                        phoneLabel, phone.getPhone(),
                            initialValue + index + 10000 + 1,
                        allowEdit ? InfoItemKind._arrow_ : InfoItemKind._none_
                ));
        }

        if( allowEdit )
        {
            // Uses exactly 10000, one below the first phone's id, so the Add row never collides
            // with a phone row.
            transaction.add( R.id.main_layout,
                    InfoItemTextFragment.createWithStyle(
                            getString( R.string.Add ), "",
                            initialValue + 10000,
                            InfoItemKind._arrow_, R.color.blue_2, R.color.dark_gray, "", -1, R.color.dark_gray, 0));
        }

        OrganizationService identityManager = getIdentityManager();
        organizations = identityManager.getOrganizations();

        // With no organizations, the addresses, job titles and custom fields are all skipped, even
        // when the identity has addresses.
        if( organizations.size() > 0 )
        {
            // direct addresses
            int addressCount = identity.getAddresses().size();
            if( addressCount > 0 || allowEdit )
            {
                transaction.add( R.id.main_layout, SubHeaderFragment.newTextInstance(resources.getString(R.string.Addresses) ));
            }

            // The address at position i gets id 20001 + i, and the Add row takes 20000.
            for( int index = 0; index < addressCount; ++index )
            {
                BWAddress address = identity.getAddresses().get( index );

                String addressLabel = address.getLabel();
                if( addressLabel == null || addressLabel.isEmpty() )
                {
                    addressLabel = resources.getString( R.string.AddressIndex, index + 1 );
                }

                transaction.add( R.id.main_layout,
                        InfoItemTextFragment.create(addressLabel, address.getAddressString(context),
                                initialValue + index + 20000 + 1,
                                allowEdit ? InfoItemKind._arrow_ : InfoItemKind._none_));
            }

            if( allowEdit ) {
                transaction.add( R.id.main_layout,
                        InfoItemTextFragment.createWithStyle(
                                getString( R.string.Add ), "",
                                initialValue + 20000,
                                InfoItemKind._arrow_, R.color.blue_2, R.color.dark_gray, "", -1, R.color.dark_gray, 0));
            }

            // The first organization uses base 30000, and each organization advances the base by
            // 10000. For example, the second organization's job title is 40000 and its first field
            // is 40001.
            int profileFieldsBaseIndex = initialValue + 30000;

            for( BWOrganization organization : organizations )
            {
                // jobTitle etc here
                transaction.add(R.id.main_layout, SubHeaderFragment.newTextInstance(organization.getName()));

                BWOrgProfile profile = identity.getProfile( organization.getId() );

                // The job title row's id and tag both equal the current base.
                transaction.add( R.id.main_layout,
                        InfoItemTextFragment.create(resources.getString(R.string.Job_title), profile.getJobTitleOrEmpty( context ), profileFieldsBaseIndex,
                                allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( profileFieldsBaseIndex ));

                int fieldCount = 0;

                for(BWOrgField orgField : identity.getFields( organization.getId()))
                {
                    // The pre-increment numbers this organization's fields from base + 1, and each
                    // row's tag equals its id. An organization with 10000 or more fields would run
                    // into the next organization's range.
                    int index = profileFieldsBaseIndex + (++fieldCount);
                    // The index is used up before the switch, so a field type not handled below
                    // adds no row but still skips a number.
                    switch( orgField.getType() ) {
                        case _boolean_:
                        {
                            int valueId = ((BWOrgFieldBoolean) orgField).getCurrentValue() ? R.string.yes : R.string.no;
                            String valueString = getString( valueId );
                            transaction.add( R.id.main_layout,
                                    InfoItemTextFragment.create(orgField.getTitle(), valueString, index,
                                        allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( index ));
                            break;
                        }
                        case _date_:
                        {
                            String valueString = BWOrgFieldDate.getValueString( context, ((BWOrgFieldDate) orgField).getCurrentValue());
                            transaction.add( R.id.main_layout,
                                    InfoItemTextFragment.create(orgField.getTitle(), valueString, index,
                                            allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( index ));
                            break;
                        }
                        case _number_:
                        {
                            // The value is cast to int before it is formatted, so any fractional
                            // part is dropped.
                            String numberString = String.valueOf((int) ((BWOrgFieldNumber) orgField).getCurrentValue());
                            transaction.add( R.id.main_layout,
                                    InfoItemTextFragment.create(orgField.getTitle(), numberString, index,
                                            allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( index ));
                            break;
                        }
                        case _text_enum_:
                        {
                            String textString = ((BWOrgFieldTextEnum) orgField).getCurrentValue();
                            transaction.add( R.id.main_layout,
                                    InfoItemTextFragment.create(orgField.getTitle(), textString, index,
                                            allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( index ));
                            break;
                        }
                        case _text_note_:
                        {
                            String textString = ((BWOrgFieldText) orgField).getCurrentValue();
                            transaction.add( R.id.main_layout,
                                    InfoItemTextFragment.create(orgField.getTitle(), textString, index,
                                            allowEdit ? InfoItemKind._pen_ : InfoItemKind._none_ ), String.valueOf( index ));
                            break;
                        }
                    }
                }

                profileFieldsBaseIndex += 10000;
            }
        }

        // The attachments section needs both permissions declared and editing allowed. Otherwise
        // it is left out entirely.
        if(    PermissionUtils.isPermissionDeclared( getContext(), Manifest.permission.CAMERA )
            && PermissionUtils.isPermissionDeclared( getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) && allowEdit ) {
            transaction.add( R.id.main_layout, SubHeaderFragment.newTextInstance( resources.getString( R.string.Attachments ) ) );
            transaction.add( R.id.main_layout, AttachmentsFragment.newInstance( identity.getId(), AttachmentsFragment.AttachmentType.eIdentity, identity.getAttachments() ) );
        }

        /// bottom bar
        transaction.add( R.id.main_layout, SubHeaderFragment.newTextInstance( "" ) );

        transaction.commit();
        // Running the transaction at once puts the tagged name rows in place before the fetch
        // callback looks them up.
        fragmentManager.executePendingTransactions();

        // On failure the name rows are set to empty text; on success they get the fetched values.
        // Both branches use the context captured at the top of this method.
        identityManager.fetchPersonalInfo( identity.getId(), identity.getPrivateKeys(), new OrganizationService.PersonalInfoCallback() {
            @Override
            public void onFailure(String errorMessage) {
                setChildText( ProfileFragment.this, "", String.valueOf( initialValue ) );
                setChildText( ProfileFragment.this, "", String.valueOf( initialValue +1) );
                setChildText( ProfileFragment.this, "", String.valueOf( initialValue +2) );
            }

            @Override
            public void onResult(BWPersonalInfo data) {
                nameEdited = true;
                setChildText( ProfileFragment.this, data.getTitleOrEmpty( context ), String.valueOf( initialValue ) );
                setChildText( ProfileFragment.this, data.getFirstNameOrEmpty( context ), String.valueOf( initialValue+1) );
                setChildText( ProfileFragment.this, data.getLastNameOrEmpty( context ), String.valueOf( initialValue+2) );
            }
        });
    }

    /**
     * addressIndex is the 0-based position in identity's address list. The result comes back to
     * onActivityResult under 19871. Without a context or activity, nothing happens.
     */
    public final void openAddressEditor( int addressIndex )
    {
        Context context = getContext();
        if( context == null )
        {
            return;
        }

        BWAddress address = identity.getAddresses().get( addressIndex );
        Activity parent = getActivity();
        if( parent == null )
        {
            return;
        }

        Intent intent = new Intent( parent, AddAddressActivity.class );
        intent.putExtra( "KEY_ADDRESS_TO_UPDATE", new AddressParcel( address ) );

        startActivityForResult( intent, 19871 );
        parent.overridePendingTransition( R.anim.right_slide_in, R.anim.left_slide_out );
    }

    /**
     * phoneIndex is the 0-based position in identity's phone list, and the result returns under
     * 19870. The phone is looked up before the activity check, so an out-of-range index throws
     * even when detached.
     */
    public final void openPhoneEditor( int phoneIndex )
    {
        BWPhone phone = identity.getPhones().get( phoneIndex );

        Activity parent = getActivity();
        if( parent == null )
        {
            return;
        }

        Intent intent = new Intent( parent, AddPhoneActivity.class );
        intent.putExtra( "KEY_PHONE_TO_UPDATE", new PhoneParcel( phone ) );

        startActivityForResult( intent, 19870 );
        parent.overridePendingTransition( R.anim.right_slide_in, R.anim.left_slide_out );
    }

    /**
     * Returns the body text of the tagged row, or an empty string when no child has that tag.
     */
    public final String getChildText( String tag ) {
        InfoItemTextFragment child = (InfoItemTextFragment) getChildFragmentManager().findFragmentByTag(tag);
        return child != null?child.getBodyText():"";
    }

}
