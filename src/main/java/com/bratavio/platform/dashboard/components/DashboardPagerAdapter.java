/*
 * Feeds the dashboard ViewPager one fragment per Card, taken from DashboardCardManager's list with
 * a status card (id 58) appended last. Pages are built from each card's fragment class name and
 * identified by card id. Lookups use a probe Card made from a null class and an id, so they rely
 * on Card.equals matching that probe. Edits change the local list and then call
 * notifyDataSetChanged, after which getItemPosition relocates each CardSource fragment by its card
 * count value.
 */
package com.bratavio.platform.dashboard.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.cards.Card;
import com.bratavio.platform.dashboard.cards.CardSource;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.dashboard.components.card.StatusCardFragment;

import java.util.List;

/**
 * An adapter class to represent the  DashBoard Pager.
 */
public class DashboardPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private List<Card> cards;

    public DashboardPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // The list is filled before the constructor returns, so getCount is valid before the pager
        // asks for any page.
        loadCards();
    }

    public void loadCards() {
        // The later adds and removes act on whatever list object getCards returns.
        cards = DashboardCardManager.getInstance().getCards();
        // The status card is appended on every reload, and removeCardAt and addIntruderCard both
        // treat the last entry as reserved for it.
        cards.add(new Card(StatusCardFragment.class, 58));
        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", 1, "Reloaded.. : count : " + cards.size());
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Card card = cards.get(position);
        // Fragment.instantiate creates the card's class through its no-argument constructor.
        // FragmentPagerAdapter calls getItem only when it has no cached fragment for the item id.
        return Fragment.instantiate(context, card.getCardClass().getName());
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment that is not a CardSource makes this throw, so every card fragment class must
        // implement CardSource.
        if (object instanceof CardSource) {
            Card card = new Card(null, ((CardSource) object).getCardCount());
            // With an empty list the pager is told nothing moved. Otherwise a card that is no
            // longer listed gets POSITION_NONE, so the pager destroys its page.
            if (cards.isEmpty()) {
                return POSITION_UNCHANGED;
            }
            int position = cards.indexOf(card);
            return (position == -1) ? POSITION_NONE : position;
        }
        throw new IllegalStateException("Object is not a DashboardCard");
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    public void removeCard(int cardId, boolean isPersistent) {
        Card card = new Card(null, cardId);
        //Remove the card.
        cards.remove(card);
        // If the manager throws, the exception is only logged, and notifyDataSetChanged is not
        // called for the removal already made from cards.
        try {
            DashboardCardManager.getInstance().removeCard(cardId, isPersistent);
            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD", 1, "Size : " + DashboardCardManager.getInstance().getCardCount());
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("DASHBOARD_UI", 1, "Exception occured ", e);
            }
        }
    }

    public int indexOfCard(int cardId) {
        Card card = new Card(null, cardId);

        return cards.indexOf(card);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags its fragments with this id, so a card keeps its fragment when
        // its position shifts.
        return cards.get(position).getCardId();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", 1, "Destroying " + object + " from pager");
        }
        // reset gives a CardSource the chance to clear its state before the superclass detaches
        // the fragment.
        if (object != null && object instanceof CardSource) {
            ((CardSource) object).reset();
        }
        super.destroyItem(container, position, object);
    }


    public void removeCardAt(int position) {
        //ignore the last card.
        if (position != (getCount() - 1)) {
            if (position < getCount()) {
                int cardId = cards.get(position).getCardId();
                // A card is dropped here only when the manager no longer holds it.
                if (!DashboardCardManager.getInstance().containsCard(cardId)) {
                    //Remove the card
                    cards.remove(position);
                    notifyDataSetChanged();
                }
            }
        }
    }


    /*
     * when intruder or tamper card are introduced .
     */
    public void addIntruderCard() {
        // This runs only when the manager holds card 50 or 53. Each card found is inserted before
        // the last entry unless it is already listed, so [A, status] with card 50 becomes [A, 50,
        // status].
        if (DashboardCardManager.getInstance().containsCard(50) || DashboardCardManager.getInstance().containsCard(53)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1, "addIntruderCard : ");
            }
            DashboardCardManager manager = DashboardCardManager.getInstance();
            int iPosIntruderCard = manager.indexOfCard(50);
            int iPosTamperCard = manager.indexOfCard(53);
            Card cardIntruder;
            Card cardTamper;

            if(iPosIntruderCard !=-1) {
                cardIntruder = manager.getCard(iPosIntruderCard);
                if (!cards.contains(cardIntruder)) {
                    cards.add(cards.size() - 1, cardIntruder);
                    notifyDataSetChanged();
                }
            }

            if(iPosTamperCard !=-1) {
                cardTamper = manager.getCard(iPosTamperCard);
                if (!cards.contains(cardTamper)) {
                    cards.add(cards.size() - 1, cardTamper);
                    notifyDataSetChanged();
                }
            }
        }

    }
}
