/*
 * Base activity for the app's fragment screens. onCreate inflates a shared layout with top,
 * scroll, middle, bottom and fullscreen containers, marks the activity created, and passes the
 * ServiceFactory to the subclass's initWithServices. Fragments are added through commitFragment,
 * which checks the paused flag: a commit while paused only sets pendingCommit, and
 * onResumeFragments then reruns initWithServices. The created flag gates runIfAlive, so background
 * callbacks post UI work only between onCreate and onDestroy. The class also offers service
 * lookups, a throttled re-login, warning dialogs, keyboard helpers and a single progress dialog.
 */
package app.fleet.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.core.Section;
import app.network.api.ApiClient;
import app.network.api.LoginCallback;
import app.service.UserSession;
import app.service.ChatService;
import app.service.JobManager;
import app.service.TokenSaveCallback;
import app.service.OrganizationService;
import app.service.ReLoginCallback;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.ui.HeaderFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.util.AppUtils;

import com.talvolia.common.BWApplication;
import com.talvolia.network.tl.body.LoginRequest;

import org.aaafoundation.fleet.R;

public abstract class BaseTtActivity extends FragmentActivity {
  /**
   * These five containers and rootLayout are bound in onCreate from tt_fragment_activity and are
   * null before that. The addTo* methods use their view ids as fragment container ids.
   */
  public LinearLayout topLayout;
  public LinearLayout middleLayout;
  public LinearLayout bottomLayout;
  public LinearLayout fullscreenLayout;
  public LinearLayout scrollLayout;


  /**
   * created is true from the end of view setup in onCreate until onDestroy, and runIfAlive checks
   * it. paused is true between onPause and onResumeFragments. pendingCommit records that
   * commitFragment was called while paused.
   */
  public boolean created = false;
  public boolean paused = false;
  public boolean pendingCommit = false;

  /**
   * Starts as UNDEFINED, and nothing in this class reads or changes it.
   */
  public Section state = Section.UNDEFINED;
  public RelativeLayout rootLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle outState = new Bundle();
    super.onCreate(outState);

    this.runTag();

    this.setContentView(R.layout.tt_fragment_activity);
    this.rootLayout = findViewById(R.id.tl_fragment_activity_root);
    this.topLayout = findViewById(R.id.tl_fragment_activity_top);
    this.scrollLayout = findViewById(R.id.tl_scrollable_linear_layout);
    this.middleLayout = findViewById(R.id.tl_fragment_activity_middle);
    this.bottomLayout = findViewById(R.id.tl_fragment_activity_bottom);
    this.fullscreenLayout = findViewById(R.id.tl_fragment_activity_fullscreen);


    // created is set before initWithServices, so runIfAlive calls made during subclass setup
    // already run.
    ServiceFactory sf = this.getServiceLocator();
    this.created = true;
    this.initWithServices(sf);
  }

  @Override
  public void onDestroy() {
    this.runTag();
    this.created = false;
    super.onDestroy();
  }

  @Override
  public void onPause() {
    this.runTag();
    // The keyboard is hidden before pausing. Setting paused makes later commitFragment calls defer
    // instead of committing.
    this.hideKeyboard();
    this.paused = true;
    super.onPause();
  }

  @Override
  public void onResumeFragments() {
    // Commits are allowed again only after the superclass has resumed its fragments. A deferred
    // commit is replayed by rerunning the whole initWithServices, not the skipped transaction, so
    // initWithServices must tolerate being called more than once.
    super.onResumeFragments();
    this.runTag();
    this.paused = false;
    if (this.pendingCommit) {
      this.initWithServices(this.getServiceLocator());
      this.pendingCommit = false;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    this.runTag();
  }

  @Override
  public void onStop() {
    this.runTag();
    this.hideKeyboard();
    super.onStop();
  }

  /**
   * The runnable is posted to the UI thread only while created is true, and is dropped silently
   * after onDestroy. If the caller is already on the UI thread, runOnUiThread runs it at once.
   */
  public void runIfAlive(Runnable runnable) {
    if (this.created) {
      super.runOnUiThread(runnable);
    }
  }

  /**
   * When not paused, the fragment is added and executePendingTransactions attaches it before this
   * method returns. When paused, this fragment object is not kept. Only pendingCommit is set, and
   * onResumeFragments later calls initWithServices instead.
   */
  public final void commitFragment(int layoutId, Fragment fragment, String tag) {
    if (!this.paused){
      FragmentManager fm = this.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(layoutId, fragment, tag);
      ft.commit();
      this.getSupportFragmentManager().executePendingTransactions();


    } else {
      this.pendingCommit = true;
    }
  }


  /**
   * The request result goes to LoginCallback, which is built around TokenSaveCallback, which wraps
   * ReLoginCallback, which reports to the LoginMarker. Example: with lastUpdate at 1,000,000 ms
   * and the clock at 1,200,000 ms, the difference of 200,000 is below 300,000, so nothing happens.
   */
  public void refreshLogin() {
    SessionManager sessionManager = this.getSessionManager();

    // Marker holding this screen; a failed re-login replaces it with ReLoginActivity.
    SessionManager.MarkerCallback resultListener = new LoginMarker(this);
    // at most once every 5 minutes
    if (System.currentTimeMillis() - sessionManager.lastUpdate >= 300000L) {
      // This method never updates lastUpdate itself; the throttle depends on the login path
      // doing so.
      UserSession repository = sessionManager.client;
      ReLoginCallback reLoginCallback = new ReLoginCallback(sessionManager, resultListener);
      String username = repository.settings.getUsername();
      String password = repository.settings.getPassword();
      // Without both a stored username and a stored password, no request is sent.
      // ReLoginCallback.onSuccess is then called directly with null in place of a login result.
      if (!AppUtils.isNullOrEmpty(username) && !AppUtils.isNullOrEmpty(password)) {
        LoginRequest request = new LoginRequest(username, password);
        ApiClient apiClient = repository.apiClient;
        TokenSaveCallback handler = new TokenSaveCallback(repository, reLoginCallback);
        apiClient.euService.login(request).enqueue(new LoginCallback(apiClient, handler));
      } else {
        reLoginCallback.onSuccess(null);
      }
    }
  }

  /**
   * The fragment is hidden, not removed, so it stays attached and can be shown again. Unlike
   * commitFragment, this method does not consult paused.
   */
  public void hideFragment(Fragment fragment) {
    FragmentManager fm = this.getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.hide(fragment);
    ft.commit();
    this.getSupportFragmentManager().executePendingTransactions();
  }

  /**
   * Both branches add to topLayout. Only HeaderFragment instances get the tag
   * TTFragmentActivityHeaderTag, so a lookup by that tag finds the header, while other fragments
   * added here are untagged.
   */
  public void addToHeader(Fragment fragment) {
    if (fragment instanceof HeaderFragment) {
      this.commitFragment(this.topLayout.getId(), fragment, "TTFragmentActivityHeaderTag");
    } else {
      this.commitFragment(this.topLayout.getId(), fragment, null);
    }
  }

  public void addToScroll(Fragment fragment) {
    this.commitFragment(this.scrollLayout.getId(), fragment, null);
  }

  public void addToMiddle(Fragment fragment) {
    this.commitFragment(this.middleLayout.getId(), fragment, null);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * initWithServices is called from onCreate, and again from onResumeFragments after a commit was
   * deferred.
   */
  public abstract void initWithServices(ServiceFactory sf);

  public abstract void refreshViews();

  public abstract void loadData();

  /**
   * Each call fetches the ServiceFactory again from the application context. The getters below
   * look services up by numeric key and cast the result, so a key mapped to another type fails
   * with a ClassCastException.
   */
  public ServiceFactory getServiceLocator() {
    Context context = this.getApplicationContext();
    return ServiceFactory.getInstance(context);
  }

  public BWApplication getBwApplication() {
    return (BWApplication) super.getApplication();
  }

  public SessionManager getSessionManager() {
    ServiceFactory sf = this.getServiceLocator();
    return (SessionManager) sf.getService(23);
  }

  public OrganizationService getScheduleService() {
    ServiceFactory sf = this.getServiceLocator();
    return (OrganizationService) sf.getService(2);
  }

  public JobManager getFleetStore() {
    ServiceFactory sf = this.getServiceLocator();
    return (JobManager) sf.getService(31);
  }

  public ChatService getDataManager() {
    ServiceFactory serviceProvider = this.getServiceLocator();
    return (ChatService) serviceProvider.getService(26);
  }

  /**
   * Shows an OK dialog only when the application reports GPS as disabled.
   */
  public void showGpsWarning() {
    if (!this.getBwApplication().gpsEnabled) {
      Resources res = this.getResources();
      AppUtils.showOkDialog(
        this,
        res.getString(R.string.warning),
        res.getString(R.string.gps_disable_text),
        null
      );
    }
  }

  /**
   * Warns only when push is not permitted but chat or announcements could be shown. The
   * non-short-circuit | evaluates both checks.
   */
  public void showPushNotifWarning() {
    boolean param = this.getSessionManager().canShowChat(this.getApplicationContext());
    SessionManager sessionManager = this.getSessionManager();
    boolean flag = param | sessionManager.canShowAnnouncements(this.getApplicationContext());
    if (flag && !this.getBwApplication().pushPermitted) {
      Resources res = this.getResources();
      AppUtils.showOkDialog(
        this,
        res.getString(R.string.warning),
        res.getString(R.string.push_notif_disable_text),
        null
      );
    }
  }

  public void showPowerSavingWarning() {
    if (this.getBwApplication().powerSaveEnabled) {
      Resources res = this.getResources();
      AppUtils.showOkDialog(
        this,
        res.getString(R.string.warning),
        res.getString(R.string.power_saving_enable_text),
        null
      );
    }
  }

  /**
   * Returns early when no view has focus. Otherwise it hides the soft keyboard and also sets the
   * window's input mode to hidden.
   */
  public void hideKeyboard() {
    InputMethodManager m = (InputMethodManager)
      this.getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = this.getCurrentFocus();
    if (v == null) {
      return;
    }
    m.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  public void openSoftKeyboard(View view) {
    view.requestFocus();
    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * At most one dialog is created. Repeated calls do nothing until dismissProgress clears the
   * field.
   */
  public void showProgress() {
    if (this.progressDialog == null) {
      this.progressDialog = AppUtils.showProgressDialog(this, 0);
    }
  }

  /**
   * Set by showProgress and cleared only by dismissProgress, which cancels it first.
   */
  public AlertDialog progressDialog;

  public void dismissProgress() {
    if (this.progressDialog != null) {
      this.progressDialog.cancel();
    }
    this.progressDialog = null;
  }

  private void runTag() {
    this.getClass().toString();
  }

  /** Tells ReLoginCallback which screen asked for the re-login. */
  public static class LoginMarker implements SessionManager.MarkerCallback {
    public final BaseTtActivity activity;

    public LoginMarker(BaseTtActivity activity) {
      this.activity = activity;
    }
  }
}
