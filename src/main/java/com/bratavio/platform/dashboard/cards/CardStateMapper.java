package com.bratavio.platform.dashboard.cards;

import com.bratavio.platform.ui.R;

/**
 * Maps a card state (0 low, 1 ok, 2 good, 3 promotional) to its colour resource, the same colours
 * that CardAnimationView uses for these states.
 */
public final class CardStateMapper {

    private CardStateMapper() {
    }

    public static int toUiState(int state) {
        switch (state) {
            case 0:
                return R.color.card_state_low;
            case 1:
                return R.color.card_state_ok;
            case 2:
                return R.color.card_state_good;
            default:
                return R.color.card_promotional;
        }
    }
}
