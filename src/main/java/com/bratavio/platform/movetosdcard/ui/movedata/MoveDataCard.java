/*
 * Dashboard promo card that opens the move-data screen and shows what it achieved. Clicking either
 * the action or the summary starts ScrMoveData for a result with request code 200. A successful
 * result that carries a data intent stores the moved byte count, redraws the card and closes it.
 * The card text depends only on movedSize and is rebuilt on every resume.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.app.Activity;
import android.content.Intent;

import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.movetosdcard.R;
import com.bratavio.platform.movetosdcard.ui.activities.ScrMoveData;
import com.bratavio.platform.views.CardAnimationView;

public class MoveDataCard extends PromoCardFragment {
    private boolean moveRequested = false;
    private long movedSize = 0;

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    private void refreshStatus() {
        setTitle(R.string.title_move_data);

        setActionColor(3);

        setState(R.string.title_storage);

        // Zero means nothing has been moved yet, or the result lacked the extra, which defaults to
        // 0; in that case the action stays offered.
        if (movedSize == 0)
        {
            setSubText(getString(R.string.move_data_promo_action_pending));
            setActionVisible(true);
        }
        else {
            // A nonzero size is formatted by ByteSizes.formatBytesShort into the success message;
            // the action is then hidden and animation is turned on.
            setSubText(getString(R.string.msg_card_moved_success, new Object[]{ByteSizes.formatBytesShort(movedSize)}));
            setActionVisible(false);
            setAnimate(true);
        }
    }

    @Override
    public void onActionClick() {
        launchMoveScreen();
    }

    @Override
    public void onSummaryClick() {
        launchMoveScreen();
    }

    private void launchMoveScreen() {
        moveRequested=true;
        Intent intent = new Intent(getActivity(), ScrMoveData.class);
        // SINGLE_TOP reuses a ScrMoveData that is already at the top of the stack instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ScrMoveData forwards all extras, so process type 0 reaches MoveDataFragment as an
        // argument.
        intent.putExtra("KEY_PROCESS_TYPE", 0);
        startActivityForResult(intent,200);

    }

    @Override
    public int getCardCount() {
        return 86;
    }

    @Override
    public int hasCriticalCard() {
        return 3;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.ga_move_data_promo);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case 200:
                // A canceled result or a null data intent leaves the card unchanged.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        movedSize = data.getLongExtra("EXTRA_MOVED_SIZE", 0);
                        refreshStatus();
                        closeCard();
                    }
                }
        }
    }
}
