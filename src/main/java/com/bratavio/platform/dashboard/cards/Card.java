package com.bratavio.platform.dashboard.cards;

/**
 * One dashboard card: the fragment class that shows it and its card id. Cards are told apart by
 * id only, so a probe with a null class finds the card of the same id.
 */
public class Card {

    private final Class<?> cardClass;
    private final int cardId;

    public Card(Class<?> cardClass, int cardId) {
        this.cardClass = cardClass;
        this.cardId = cardId;
    }

    public Class<?> getCardClass() {
        return cardClass;
    }

    public int getCardId() {
        return cardId;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Card) && ((Card) o).cardId == cardId;
    }

    @Override
    public int hashCode() {
        return cardId;
    }
}
