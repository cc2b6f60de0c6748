package com.bratavio.platform.dashboard.cards;

import android.content.Context;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cards that the features put on the dashboard, in the order they were added. Persistent
 * cards are also kept in preferences, so they are shown again after the process restarts. Every
 * change posts event 107 to the dashboard listeners (key 39) so the status card repaints.
 */
public class DashboardCardManager {

    private static final String PREF_FILE = "DashboardCards";
    private static final String PREF_CARDS = "PREF_DASHBOARD_CARDS";

    /** Cards that report a threat: malware, adware, intruder and tamper. */
    private static final int[] CRITICAL_CARDS = {15, 16, 50, 53};

    private static DashboardCardManager instance;

    private final List<Card> cards = new ArrayList<Card>();
    private final List<Integer> criticalCards = new ArrayList<Integer>();

    public static synchronized DashboardCardManager getInstance() {
        if (instance == null) {
            instance = new DashboardCardManager();
            instance.load();
        }
        return instance;
    }

    public boolean addCard(Class<?> cardClass, int cardId) {
        boolean critical = false;
        for (int id : CRITICAL_CARDS) {
            if (id == cardId) {
                critical = true;
            }
        }
        return addCard(cardClass, cardId, critical, true);
    }

    /**
     * Adds the card unless a card with this id is already shown. Returns whether it was added.
     */
    public boolean addCard(Class<?> cardClass, int cardId, boolean critical, boolean persistent) {
        synchronized (cards) {
            Card card = new Card(cardClass, cardId);
            if (cardClass == null || cards.contains(card)) {
                return false;
            }
            cards.add(card);
            if (critical) {
                criticalCards.add(cardId);
            }
            if (persistent) {
                save(cardClass, cardId, critical, true);
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD", 1, "Card added : " + cardId);
        }
        notifyChanged();
        return true;
    }

    public boolean removeCard(int cardId) {
        return removeCard(cardId, true);
    }

    /**
     * Removes the card; a persistent removal also drops it from the stored cards.
     */
    public boolean removeCard(int cardId, boolean isPersistent) {
        boolean removed;
        synchronized (cards) {
            removed = cards.remove(new Card(null, cardId));
            criticalCards.remove(Integer.valueOf(cardId));
            if (isPersistent) {
                save(null, cardId, false, false);
            }
        }
        if (removed) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD", 1, "Card removed : " + cardId);
            }
            notifyChanged();
        }
        return removed;
    }

    public boolean containsCard(int cardId) {
        synchronized (cards) {
            return cards.contains(new Card(null, cardId));
        }
    }

    public int indexOfCard(int cardId) {
        synchronized (cards) {
            return cards.indexOf(new Card(null, cardId));
        }
    }

    public Card getCard(int position) {
        synchronized (cards) {
            return cards.get(position);
        }
    }

    /**
     * A copy of the shown cards, in order; the caller may change it.
     */
    public List<Card> getCards() {
        synchronized (cards) {
            return new ArrayList<Card>(cards);
        }
    }

    public int getCardCount() {
        synchronized (cards) {
            return cards.size();
        }
    }

    public boolean hasCriticalCardPresent() {
        synchronized (cards) {
            return !criticalCards.isEmpty();
        }
    }

    /**
     * The position of the first critical card shown, which is its dashboard page, -1 if there is
     * none.
     */
    public int getCriticalCardId() {
        synchronized (cards) {
            for (int i = 0; i < cards.size(); i++) {
                if (criticalCards.contains(cards.get(i).getCardId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void notifyChanged() {
        ApplicationManager.getInstance().postEvent(39, null, 107);
    }

    // Stored as "id:critical:class" entries separated by ';'.
    private void load() {
        Context context = ApplicationManager.getAppContext();
        if (context == null) {
            return;
        }
        String stored = EncryptedPrefs.getString(context, PREF_FILE, PREF_CARDS, "");
        for (String entry : stored.split(";")) {
            String[] parts = entry.split(":", 3);
            if (parts.length != 3) {
                continue;
            }
            try {
                int cardId = Integer.parseInt(parts[0]);
                Class<?> cardClass = Class.forName(parts[2]);
                Card card = new Card(cardClass, cardId);
                if (!cards.contains(card)) {
                    cards.add(card);
                    if ("1".equals(parts[1])) {
                        criticalCards.add(cardId);
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("DASHBOARD", 5, "Stored card skipped : " + entry, e);
                }
            }
        }
    }

    private void save(Class<?> cardClass, int cardId, boolean critical, boolean add) {
        Context context = ApplicationManager.getAppContext();
        if (context == null) {
            return;
        }
        String stored = EncryptedPrefs.getString(context, PREF_FILE, PREF_CARDS, "");
        StringBuilder builder = new StringBuilder();
        for (String entry : stored.split(";")) {
            if (entry.length() == 0 || entry.startsWith(cardId + ":")) {
                continue;
            }
            builder.append(entry).append(';');
        }
        if (add) {
            builder.append(cardId).append(':').append(critical ? '1' : '0').append(':')
                    .append(cardClass.getName()).append(';');
        }
        EncryptedPrefs.putString(context, PREF_FILE, PREF_CARDS, builder.toString());
    }
}
