package com.bratavio.platform.dashboard.cards;

/**
 * A fragment shown as a dashboard card.
 */
public interface CardSource {

    /**
     * The card id of this card.
     */
    int getCardCount();

    /**
     * The animation category of this card.
     */
    int hasCriticalCard();

    /**
     * Called when the pager drops the card's fragment.
     */
    void reset();
}
