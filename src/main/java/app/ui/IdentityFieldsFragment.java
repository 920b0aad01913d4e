/*
 * Builds a form of identity extra fields from the session's identity config and sends the entered
 * values to the server. For each config that has a schema, it adds a child text or date field
 * fragment tagged with the config id, prefilled from the extra fields stored as JSON in
 * preferences, followed by a divider. The Next button walks the same config list, finds each child
 * by that tag, validates it and collects its value, then enqueues a PUT request through the API
 * client. On success the screen is closed through back navigation; on failure an error dialog is
 * shown. The launch flag from the arguments controls whether the title is visible and how the
 * button is styled.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.network.api.ApiClient;
import app.network.api.ObjectCallAdapter;
import app.service.UserSession;
import app.service.ExtraFieldSaveTask;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.prefs.MivarenPrefs;

import app.util.AppUtils;

import com.talvolia.datamodel.IdentityConfig;
import com.talvolia.datamodel.IdentityExtraField;
import com.talvolia.datamodel.JsonSchema;
import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class IdentityFieldsFragment extends BaseFragment {
    public Button nextButton;
    /**
     * Read from the arguments in initViews; true shows the title and uses styleButton, false hides
     * the title and uses styleButtonForTheme.
     */
    public boolean displayFromLaunch = false;

    @Override
    public int getLayoutId() {
        return R.layout.identity_extra_fields_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews(ServiceFactory sf, final View view) {
        // Unpack the input arguments
        Bundle arguments = getArguments();
        // Without arguments the flag keeps its default of false.
        if (arguments != null) {
            displayFromLaunch = arguments.getBoolean("KeyDisplayFromLaunch", false);
        }

        ImageView imageView = view.findViewById(R.id.logo);
        imageView.setImageDrawable(getThemeManager().landingLogoDrawable);

        // One font instance is shared by the title and the Next button.
        Typeface menuFont = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        TextView title = view.findViewById(R.id.text_view_title);
        title.setTypeface(menuFont);
        title.setVisibility(displayFromLaunch ? View.VISIBLE : View.GONE);

        final SessionManager tm = getTeamManager();
        // The click handler below captures this same config, so it walks the same list and can
        // rebuild each child's tag; when the config is null no field fragments are added.
        final PageIdentityConfig pageConfig = tm.getIdentityConfig();
        if (pageConfig != null) {
            // Child fragments are used so that onClick can find each field through
            // getChildFragmentManager by tag; all adds go into one transaction, committed after
            // the loop.
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            for (IdentityConfig config: pageConfig.getResults()) {
                Fragment fragment;
                Bundle args;

                JsonSchema schema = config.getSchema();
                // Configs without a schema are skipped here and in onClick, so both loops see the
                // same set of configs.
                if (schema == null) {
                    continue;
                }

                // Ordinal 2 is handled as a text field and ordinal 1 as a timestamp field; any
                // other data type adds no fragment.
                switch (schema.getDataType().ordinal()) {
                    case 2:
                    {
                        // Text field
                        String stringValue = "";
                        int fieldId = config.getId();
                        String name = config.getName();

                        // The stored fields are parsed again for each text config; when the key is
                        // missing or parsing gives null, the value stays empty.
                        PageIdentityExtraField identityFields = (PageIdentityExtraField)AppUtils.fromJson2(
                                ((MivarenPrefs)tm.storage).prefs.getString("keyIdentityExtraFields", null),
                                PageIdentityExtraField.class);
                        if (identityFields != null) {
                            for (IdentityExtraField field: identityFields.getResults()) {
                                // The first stored field whose config id matches wins; later
                                // duplicates are ignored.
                                if (field.getIdentityFieldConfigId() == fieldId) {
                                    stringValue = field.getStringValue();
                                    // Match
                                    break;
                                }
                            }
                        }

                        boolean required = config.isRequired();
                        // Pattern and length limits are passed on unchanged so the child fragment
                        // can check them in validate().
                        String regex = config.getSchema().getPattern();
                        int maxLength = config.getSchema().getMaxLength();
                        int minLength = config.getSchema().getMinLength();

                        fragment = new IdentityStringFieldFragment();
                        args = new Bundle();
                        args.putInt("KeyIdentifier", fieldId);
                        args.putString("KeyStringValue", stringValue);
                        args.putString("KeyName", name);
                        args.putBoolean("KeyRequired", required);
                        args.putString("KeyRegex", regex);
                        args.putInt("KeyMinLength", minLength);
                        args.putInt("KeyMaxLength", maxLength);

                        fragment.setArguments(args);
                        // The tag is the config id as a string, for example id 7 gives tag "7",
                        // which is the same tag onClick builds to look the fragment up.
                        fragmentTransaction.add(R.id.linear_layout_container,
                                fragment, String.valueOf(config.getId()));
                        // A divider follows each field, so n fields give 2n children in the
                        // container.
                        Fragment dividerFragment = new DividerFragment();
                        fragmentTransaction.add(R.id.linear_layout_container, dividerFragment);
                        break;
                    }
                    case 1:
                    {
                        // Timestamp field
                        Long timestamp = 0L;
                        int fieldId = config.getId();
                        String name = config.getName();

                        PageIdentityExtraField identityFields = (PageIdentityExtraField)AppUtils.fromJson2(
                                ((MivarenPrefs)tm.storage).prefs.getString("keyIdentityExtraFields", null),
                                PageIdentityExtraField.class);
                        if (identityFields != null) {
                            for (IdentityExtraField field: identityFields.getResults()) {
                                if (field.getIdentityFieldConfigId() == fieldId) {
                                    timestamp = field.getTimeStampValue();
                                    // Match
                                    break;
                                }
                            }
                        }

                        boolean required = config.isRequired();

                        fragment = new DateFieldFragment();
                        args = new Bundle();
                        args.putInt("KeyIdentifier", fieldId);
                        args.putLong("KeyTimestampValue", timestamp);
                        args.putString("KeyName", name);
                        args.putBoolean("KeyRequired", required);

                        fragment.setArguments(args);
                        fragmentTransaction.add(R.id.linear_layout_container,
                                fragment, String.valueOf(config.getId()));
                        Fragment dividerFragment = new DividerFragment();
                        fragmentTransaction.add(R.id.linear_layout_container, dividerFragment);
                        break;
                    }
                    default:
                        break;
                }
            }

            // The commit is not run at once; the children are added when the fragment manager runs
            // the transaction.
            fragmentTransaction.commit();
        }

        nextButton = view.findViewById(R.id.button_next);
        nextButton.setTypeface(menuFont);
        // The launch screen uses the plain button style; otherwise the theme style is used.
        if (displayFromLaunch) {
            getThemeManager().styleButton(nextButton);
        } else {
            getThemeManager().styleButtonForTheme(nextButton);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<IdentityExtraField> fields = new ArrayList<>();
                boolean validated = true;

                // The loop stops at the first missing or invalid field; any values collected
                // before it are dropped by the early return below.
                for (IdentityConfig identityConfig: pageConfig.getResults()) {
                    if (identityConfig.getSchema() == null) {
                        continue;
                    }

                    String tag = String.valueOf(identityConfig.getId());
                    BaseFormFragment extraFieldFragment = (BaseFormFragment)getChildFragmentManager().findFragmentByTag(tag);
                    if (extraFieldFragment == null || !extraFieldFragment.validate()) {
                        validated = false;
                        break;
                    }

                    if (extraFieldFragment instanceof DateFieldFragment) {
                        // Timestamp fields
                        long timestamp = extraFieldFragment.identifier;
                        // A timestamp of zero is treated as unset and left out of the request.
                        if (timestamp != 0) {
                            IdentityExtraField field = new IdentityExtraField(extraFieldFragment.pageIndex, Long.valueOf(timestamp));
                            fields.add(field);
                        }
                    } else if (extraFieldFragment instanceof IdentityStringFieldFragment) {
                        // Text fields
                        String stringValue = extraFieldFragment.subtitle;
                        // A null text value is left out, while an empty string is still sent.
                        if (stringValue != null) {
                            IdentityExtraField field = new IdentityExtraField(extraFieldFragment.pageIndex, stringValue);
                            fields.add(field);
                        }
                    }
                }

                if (!validated) {
                    String str = getString(R.string.extra_info_form_error);
                    AppUtils.showOkDialog(getActivity(), getResources().getString(R.string.error), str, null);
                    return;
                }

                SessionManager sessionManager = getTeamManager();
                // Without a session manager the click does nothing, with no dialog.
                if (sessionManager == null) {
                    return;
                }

                // Both outcomes run their UI work through postToActivity and first dismiss the
                // progress dialog.
                SessionManager.QueryCallback callback = new SessionManager.QueryCallback() {
                    @Override
                    public void onFail(String errMsg) {
                        postToActivity(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                String str = getString(R.string.something_went_wrong);
                                AppUtils.showOkDialog(getActivity(), getResources().getString(R.string.error), str, null);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        postToActivity(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();

                                BaseTtActivity activity = (BaseTtActivity)getActivity();
                                // Going back closes this screen once the save has succeeded.
                                activity.onBackPressed();
                            }
                        });
                    }
                };

                // Send the fields to the server
                UserSession apiManager = sessionManager.client;
                // The task gets the session, the field list and the callback, and
                // ObjectCallAdapter passes the server response to it.
                ExtraFieldSaveTask task = new ExtraFieldSaveTask(sessionManager, fields, callback);
                // The request body holds the same list the task was given.
                PutIdentityExtraFieldsRequest request = new PutIdentityExtraFieldsRequest(fields);
                ApiClient apiClient = apiManager.apiClient;
                // The call carries the client's auth header and is enqueued, so the callback runs
                // later and not inside onClick.
                apiClient.service.putIdentityExtraFields(apiClient.getAuthHeader(), request)
                        .enqueue(new ObjectCallAdapter(apiClient, task));
            }
        });
    }
}
