/*
 * Shows a dashboard status card whose look flips between a good state and a critical state,
 * depending on whether DashboardCardManager reports a critical card. From that card the user can
 * refresh the cards, jump to the critical card, or share the app. onCreateView binds the views and
 * registers the fragment with ApplicationManager, and onDestroyView unregisters it.
 * setUpStatusScreen is reached from onResume, from setUserVisibleHint and from onEvent, and the
 * lastState cache makes repeated calls redraw only when the state actually changes.
 */
package com.bratavio.platform.dashboard.components.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.share.ShareInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.cards.CardSource;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.ui.R;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatusCardFragment extends Fragment implements View.OnClickListener, EventListener, CardSource {

  /**
   * Returned unchanged by getCardCount; nothing else in this class reads it.
   */
  private static final int CARD_COUNT = 58;
  private ImageView stateIcon;
  private TextView stateText;
  private TextView tipText;
  private ImageView refreshIcon;
  private View rootView;
  private ImageView shareIcon;

  private View statusLayout;
  private Button actionButton;
  /**
   * Last drawn state: -1 means not yet drawn, 0 means good and 1 means critical. Because -1
   * matches neither computed value, the first setUpStatusScreen call after creation or after
   * onDestroyView always redraws.
   */
  private int lastState = -1;

  private static String getAppName() {
    return ResourceHelper.getStringResource(R.string.app_name);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment framework adds the returned view to container
    // itself.
    View v = inflater.inflate(R.layout.frg_dashboard_status, container, false);
    rootView = v;

    refreshIcon = (ImageView) v.findViewById(R.id.ivRefresh);
    shareIcon = (ImageView) v.findViewById(R.id.ivShare);
    stateIcon = (ImageView) v.findViewById(R.id.ivState);
    stateText = (TextView) v.findViewById(R.id.tvState);
    tipText = (TextView) v.findViewById(R.id.tvTip);
    actionButton = (Button) v.findViewById(R.id.btnAction);

    statusLayout = v.findViewById(R.id.llStatus);

    refreshIcon.setOnClickListener(this);
    shareIcon.setOnClickListener(this);
    actionButton.setOnClickListener(this);
    // Paired with removeListener in onDestroyView using the same arguments, so onEvent callbacks
    // arrive only while this view exists.
    ApplicationManager.getInstance().addListener(39, this, 0);
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

  }

  @Override
  public void onResume() {
    super.onResume();
    setUpStatusScreen();
  }

  private void setUpStatusScreen() {
    if (LogHelper.enabled)
      LogHelper.logMessage("DASHBOARD_UI", 1, "FrgStatusCard : setUpStatusScreen");

    // Example: with a critical card present, state becomes 1; if lastState is already 1 the whole
    // block is skipped and the views keep their current look.
    boolean infected = DashboardCardManager.getInstance().hasCriticalCardPresent();
    int state = (infected ? 1 : 0);
    if (lastState != state) {
      lastState = state;
      if (!infected) {
        stateIcon.setImageResource(R.drawable.dashboard_refresh_goodstate);
        statusLayout.setBackgroundColor(getResources().getColor(R.color.state_good));
        shareIcon.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);

        stateText.setTextColor(getResources().getColor(R.color.color_white));
        stateText.setText(R.string.msg_status_fonetastic);
        stateText.setVisibility(View.GONE);

        tipText.setText(R.string.msg_phone_fantastic);

      } else {
        stateIcon.setImageResource(R.drawable.dashboard_refresh_criticalstate);
        // The critical background is plain black, unlike the good state, which takes its color
        // from a resource.
        statusLayout.setBackgroundColor(Color.BLACK);
        shareIcon.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);

        stateText.setTextColor(getResources().getColor(R.color.state_low));
        stateText.setText(R.string.msg_status_critical);
        stateText.setVisibility(View.VISIBLE);

        tipText.setText(R.string.msg_phone_critical);
      }
    }

  }

  @Override
  public void onClick(View v) {

    int id = v.getId();

    // Both the refresh and action buttons act only when the host activity is a ScrDashboard; under
    // any other host the click does nothing.
    if (id == R.id.ivRefresh) {
      if (getActivity() instanceof ScrDashboard) {
        ((ScrDashboard) getActivity()).reloadCards(0);
      }

    } else if (id == R.id.btnAction) {
      // open the dashboard at the card that is currently critical
      if (getActivity() instanceof ScrDashboard) {
        // The id of the card the manager reports as critical is handed to reloadCards, whereas
        // refresh always passes 0.
        int criticalCardId = DashboardCardManager.getInstance()
            .getCriticalCardId();
        ((ScrDashboard) getActivity()).reloadCards(criticalCardId);
      }
    }

    else if (id == R.id.ivShare) {
      shareApp();
    }

  }

  private void shareApp() {
    // Sized for its single entry, which is passed to the share helper as exclusiveFilterList.
    ArrayList<String> exclusiveFilter = new ArrayList<String>(1);
    exclusiveFilter.add("com.bratavio.");

    ShareInfo sharedata = new ShareInfo();
    sharedata.subject = getAppName();
    sharedata.message = getShareMessage();
    sharedata.title = getString(R.string.title_share_tip);
    sharedata.contentType = "text/plain";
    sharedata.exclusiveFilterList = exclusiveFilter;
    sharedata.action = Intent.ACTION_SEND;
    buildAppInviteData();
    Intent chooserIntent = UiUtils.createShareChooser(getContext(), sharedata);
    // The helper can return null, in which case a short toast is shown instead of starting an
    // activity.
    if (chooserIntent != null) {
      // The new-task flag is added before the chooser is started.
      chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(chooserIntent);
    } else {
      ToastUtils.makeToastById(R.string.no_app_to_perform_action, Toast.LENGTH_SHORT);
    }
  }

  private String getShareMessage() {
    // The promote link fills the share template as its only format argument.
    return getString(R.string.msg_share_template, LicenseHelper.getPromoteLink());
  }

  private AppInviteInfo buildAppInviteData() {
    AppInviteInfo appInviteData = new AppInviteInfo();

    appInviteData.title = getString(R.string.title_share_tip);
    appInviteData.message = getString(R.string.msg_promote_message_default);
    appInviteData.installMessage = getString(R.string.msg_install_app);
    appInviteData.deepLink = getString(R.string.base_deep_link);
    appInviteData.baseImageLink = getString(R.string.app_invite_base_img_link);
    appInviteData.scheme = getString(R.string.app_invite_scheme);
    appInviteData.host = getString(R.string.app_invite_host);

    // add tracking values
    appInviteData.trackingId = AnalyticsTracker.getInstance().getTrackingId();

    Map<String, String> extras = new HashMap<String, String>();
    DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
    // The two extras are added only for protected device settings; otherwise customParams is an
    // empty map rather than null.
    if (deviceSettings != null && deviceSettings.isProtected()) {
      extras.put("sn", deviceSettings.getCountryCode());
      extras.put("spk", deviceSettings.getCarrierName());
    }
    appInviteData.customParams = extras;

    return appInviteData;
  }

  @Override
  public int getCardCount() {
    return CARD_COUNT;
  }

  @Override
  public int hasCriticalCard() {
    // Always reports 0 to the card framework, whatever the displayed state is.
    return 0;
  }

  @Override
  public void reset() {

  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();

    // clear the reference
    ApplicationManager.getInstance().removeListener(39, this, 0);

    // Reset so that a recreated view, whose widgets start in their layout defaults, is fully
    // redrawn on the next setUpStatusScreen call.
    lastState = -1;
    try {
      rootView = null;
      stateIcon = null;
      refreshIcon = null;
      shareIcon = null;
      statusLayout = null;
    } catch (Exception e) {
      // do nothing
    }
  }

  @Override
  public int onEvent(int eventId, Object data) {
    // Only event 107 triggers a redraw; every event, handled or not, gets the same return value of
    // 2.
    if (107 == eventId) {
      // refresh the UI on the main thread
      Activity activity = getActivity();
      if (activity != null) {
        activity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // The view may be destroyed between posting and running, and onDestroyView nulls
            // rootView, so this check prevents drawing into released views.
            if (rootView != null) {
              setUpStatusScreen();
            }
          }
        });
      }
    }

    return 2;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // refresh the status when the card becomes visible
    super.setUserVisibleHint(isVisibleToUser);
    // Requiring isResumed skips calls made before onResume, which redraws the card itself anyway.
    if (isVisibleToUser && isResumed()) {
      refreshStatus();
    }
  }

  /**
   * Overridable entry point for a redraw; it simply delegates to setUpStatusScreen, which is still
   * bounded by the lastState check.
   */
  protected void refreshStatus() {
    setUpStatusScreen();
  }

}
