/*
 * Decides, on a timer, which Security Adviser dashboard cards to add. register adds the singleton
 * as a DailyEventNotifier listener. onEvent acts only on event 10 within set hour windows, and
 * only when SecurityAdviserSettings reports an off card; it then runs evaluateCards and saves
 * settings through resetAlgorithmState. evaluateCards walks every setting index and chooses which
 * insecure, changed settings get a card, recording one skipped index in AdviserSettings. Each
 * remaining index goes to markCardPending, which adds the card via addCard and raises the matching
 * public pending flag.
 */
package com.bratavio.platform.securityadviser.core;

import android.util.Log;

import com.bratavio.java.notifier.DailyEventNotifier;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.securityadviser.ui.cards.AdviserCardType10;
import com.bratavio.platform.securityadviser.ui.cards.UnknownAppCard;
import com.bratavio.platform.securityadviser.ui.cards.HotspotCard;
import com.bratavio.platform.securityadviser.ui.cards.EncryptionCard;
import com.bratavio.platform.securityadviser.ui.cards.ScreenLockCard;
import com.bratavio.platform.securityadviser.ui.cards.UsbDebuggingCard;

import java.util.Calendar;

public class SecurityAdviserMonitor implements EventListener {

    private static final String TAG = "SECURITY ADVISER";

    /**
     * These flags are set by markCardPending for indexes 5, 8, 7, 4 and 3 respectively.
     * evaluateCards clears them all at the start of each call, so they describe only the latest
     * pass.
     */
    public static boolean settingCard5Pending = false;
    public static boolean antiTheftCardPending = false;
    public static boolean vpCardPending = false;
    public static boolean settingCard4Pending = false;
    public static boolean settingCard3Pending = false;

    /**
     * Created lazily by getInstance on its first call; the constructor is private, so no other
     * instance is made.
     */
    private static SecurityAdviserMonitor msInstance = null;

    public static SecurityAdviserMonitor getInstance() {
        if (msInstance == null) {
            msInstance = new SecurityAdviserMonitor();
        }

        return msInstance;
    }

    private SecurityAdviserMonitor() {
        // Do nothing
    }

    /**
     * Register SecurityAdviserMonitor to Event Notifier
     *
     */
    public void register() {
        // listen every three hours
        DailyEventNotifier.getInstance()
                .addListener(this, 0,
                        10800000L);

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, Log.DEBUG,
                    "SecurityAdviserMonitor : Register");
        }
    }

    /**
     * Method Used to unregister SecurityAdviserMonitor
     *
     */
    public void unregister() {
        // Uses the same ID and period values that register passes to addListener.
        DailyEventNotifier.getInstance().removeListener(this, 0,
                10800000L);

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, Log.DEBUG,
                    "SecurityAdviserMonitor : Unregister");
        }
    }

    /**
     * On a time change event within the first five minutes of 9-12 or 15-18 hours,
     * evaluates the adviser cards and saves the current settings.
     *
     */
    @Override
    public int onEvent(final int eventID, final Object data) {
        // Stays false unless evaluateCards ran, so settings are saved only after an evaluation.
        boolean isCardAdded = false;

        if (eventID == 10) {

            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, Log.DEBUG,
                        "SecurityAdviserMonitor : Event Notify for TimeChnage");
            }

            // Calendar.getInstance uses the default time zone, so the hour and minute are local
            // time.
            Calendar calendar = Calendar.getInstance();
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);

            // For example, 10:03 and 17:04 qualify, while 12:00, 18:00 and 9:05 do not, because
            // the upper hours are exclusive and minutes must be 0 to 4.
            if (((hours >= 9 && hours < 12) ||
                    (hours >= 15 && hours < 18)) &&
                    minutes < 5) {
                String statusMsg = "SecurityAdviserMonitor : Event Notify for " +
                        "show noti and add card";
                if (SecurityAdviserSettings.hasOffCard()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1,
                                statusMsg);
                    }
                    evaluateCards();
                    isCardAdded = true;
                }
            }
            if (isCardAdded) {
                resetAlgorithmState();
            }
        }
        // The result is 0 on every path.
        return 0;
    }

    public void evaluateCards() {
        // Ensures only the first non-automatic setting needing a card in a pass is skipped; later
        // ones go on to markCardPending.
        boolean skipCardFlag = false;
        settingCard5Pending = false;
        antiTheftCardPending = false;
        vpCardPending = false;
        settingCard4Pending = false;
        settingCard3Pending = false;
        boolean isSettingChanged = SecurityAdviserSettings.hasSettingsChanged();
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1,
                    "Execute Security adviser card algo ?"
                            + isSettingChanged);
        }
        // When either check fails, the loop and the -1 write below are both skipped, so the stored
        // skipped index is left as it was.
        if ((SecurityAdviserSettings.isOffCardActive()) && isSettingChanged) {
            for (int SettingID = 0; SettingID < SecurityAdviserSettings
                    .getSettingCount(); SettingID++) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1,
                            "isSettingchanged : " + SecurityAdviserSettings
                                    .hasSettingChangedForCard(SettingID));
                }

                // A setting is considered only if it is insecure and has changed for its card.
                if ((!SecurityAdviserSettings.isSettingSecure(SettingID)) && SecurityAdviserSettings.hasSettingChangedForCard(SettingID)) {

                    // before adding encryption card, if screen lock is not
                    // configure then do not add encryption card.
                    if (SettingID == 9) {
                        // The flag is cleared first, so afterwards it is true only if this pass
                        // withholds the card because the screen lock is insecure.
                        AdviserSettings.setEncryptionSkipped(false);
                        // No encryption card is added when SystemUtil reports storage encryption
                        // as already enabled.
                        if (SystemUtil
                                .isStorageEncryptionEnabled(ApplicationManager.getAppContext())) {
                            continue;
                        }
                        // Index 0 is the setting that addCard maps to ScreenLockCard. While it is
                        // insecure, the encryption card is withheld and the skip is recorded.
                        if (!SecurityAdviserSettings.isSettingSecure(0)
                                && !SecurityAdviserSettings.isSettingSecure(SettingID)) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(TAG, Log.DEBUG,
                                        " Encryption card not added as screen lock not configure ");
                            }
                            AdviserSettings.setEncryptionSkipped(true);
                            continue;
                        }
                    }

                    // Indexes 3, 4, 5, 7 and 8 never enter this branch; they always reach
                    // markCardPending.
                    if (!skipCardFlag && SettingID != 3 && SettingID != 4 && SettingID != 5
                            && SettingID != 7 && SettingID != 8) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, Log.DEBUG,
                                    " checking for skip broadcast "
                                            + SettingID);
                        }
                        // If any of those five is insecure, this setting gets no card and its
                        // index is stored as the skipped card. For example, with setting 4
                        // insecure, a changed insecure setting 1 is skipped, while a later changed
                        // insecure setting 6 still gets its card.
                        if (!(SecurityAdviserSettings.isSettingSecure(3)
                                && SecurityAdviserSettings.isSettingSecure(4)
                                && SecurityAdviserSettings.isSettingSecure(5)
                                && SecurityAdviserSettings.isSettingSecure(7)
                                && SecurityAdviserSettings.isSettingSecure(8))) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(TAG, 1,
                                        " If auto insecure settings found "
                                                + "then do not add redirection card "
                                                + SettingID);
                            }

                            AdviserSettings.setSkipedCard(SettingID);
                            skipCardFlag = true;
                            continue;
                        }
                    }

                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1,
                                "sendBroadcast for add card " + SettingID);
                    }

                    markCardPending(SettingID);
                }
            }
            if (!skipCardFlag) {
                // Stores -1 when no setting was skipped, overwriting any index left from an
                // earlier pass.
                AdviserSettings.setSkipedCard(-1);
            }
        }
    }

    /**
     * The pending flag is raised whether or not addCard actually placed a card, for example for
     * index 8 on Lollipop or later.
     */
    private void markCardPending(final int settingID) {
        addCard(settingID);
        if (settingID == 5) {
            settingCard5Pending = true;
        } else if (settingID == 8) {
            antiTheftCardPending = true;
        } else if (settingID == 7) {
            vpCardPending = true;
        } else if (settingID == 4) {
            settingCard4Pending = true;
        } else if (settingID == 3) {
            settingCard3Pending = true;
        }

    }

    private void addCard(final int settingID) {
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, Log.DEBUG,
                        "Event received to add " + settingID +
                                " Card");
        }
        // Indexes 3, 4, 5, 7 and 8 share AdviserCardType10. Every other index from 0 to 9 has its
        // own card class, and any index outside 0 to 9 adds nothing.
        switch (settingID) {
            case 0:
                DashboardCardManager.getInstance().addCard(ScreenLockCard.class,
                        60);
                break;
            case 1:
                DashboardCardManager.getInstance()
                        .addCard(UsbDebuggingCard.class, 61);
                break;
            case 2:
                DashboardCardManager.getInstance().addCard(UnknownAppCard.class,
                        62);
                break;
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:

                if (DeviceInfo.isLollipopOrLater()
                        && (settingID == 8 ||
                        settingID == 7)) {
                    // dont add Insure setting card for VP and Antitheft for
                    // lollipop and later version.
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, Log.DEBUG, "Event received " +
                                    "to add Insure setting Card for antitheft or VP but lollipop and above");
                    }
                    break;
                }

                // Index 8 also requires anti-theft to be configured; index 7 has no such check
                // before Lollipop.
                if (settingID == 8 && (!AntitheftUtil
                        .isAntitheftConfigured())) {
                    // dont add Insure setting card for VP and Antitheft for
                    // antitheft not configured
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, Log.DEBUG, "Event received " +
                                "to add Insure setting Card for antitheft or VP but antitheft not configured");
                    }
                    break;
                }

                DashboardCardManager.getInstance()
                        .addCard(AdviserCardType10.class, 10);
                break;
            case 6:
                DashboardCardManager.getInstance().addCard(HotspotCard.class,
                        64);
                break;

            case 9:
                DashboardCardManager.getInstance().addCard(EncryptionCard.class,
                        59);
                break;

            default:
                break;
        }
    }

    /**
     * Only calls saveLastSettings; onEvent calls it right after its own evaluateCards call.
     */
    public void resetAlgorithmState() {
        SecurityAdviserSettings.saveLastSettings();
    }
}
