/*
 * A dashboard card lets the user move photos older than a chosen cutoff (last year, month or week)
 * from internal storage to a removable SD card, and shows how full internal storage is. onResume
 * sizes each range with MoveDataManager and offers only the ranges that fit in the card's free
 * space. The action button starts a move with this fragment as listener, and onStateChange
 * receives the moved byte count. The card then switches to a final summary in
 * onAnimationCompleted. The flags mIsMoving and mMoveDone are kept on the fragment instance,
 * outside its views, and decide what each lifecycle callback does.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.MoveDataCards;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.movetosdcard.R;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.platform.views.CardAnimationView;

import java.util.Date;

public class MovePhotosToSdCardFragment extends BasePromoCard implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, LicenseCallback
{

    private Button mActionBtn = null;
    private Button mCancelBtn = null;
    /**
     * Byte count reported through onStateChange; onAnimationCompleted shows it when it is above
     * zero.
     */
    private long mMovedBytes = 0;
    /**
     * True from a successful startMoveBeforeDate until onAnimationCompleted. While true, the
     * lifecycle callbacks attach or detach this card as the move listener.
     */
    private boolean mIsMoving = false;
    /**
     * Set only by onAnimationCompleted and never cleared in this class, so once a move finishes
     * onResume stops re-sizing the ranges.
     */
    private boolean mMoveDone = false;
    private TextView mTitleTxtView = null;
    private TextView mStateTxtView = null;
    private TextView mSubTextView = null;
    private TextView mActionDesc = null;
    private RadioGroup mTillGroup = null;
    private RadioButton mTillLastYearBtn = null;
    private RadioButton mTillLastMonthBtn = null;
    private RadioButton mTillLastWeekBtn = null;
    /**
     * These three flags mirror the checked radio button so onResume can restore the user's choice
     * after the group is rebuilt.
     */
    private boolean mLastYear = false;
    private boolean mLastMonth = false;
    private boolean mLastWeek = false;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.frg_move_photos_to_sdcard_card, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        mTitleTxtView = (TextView) view.findViewById( R.id.tvTitle );
        mStateTxtView = (TextView) view.findViewById( R.id.tvState );
        mSubTextView = (TextView) view.findViewById( R.id.tvSubText );
        mActionDesc = (TextView) view.findViewById( R.id.tvActionDesc );
        mActionBtn = (Button) view.findViewById( R.id.btnAction );
        mCancelBtn = (Button) view.findViewById( R.id.btnCancel );

        mTillGroup = (RadioGroup) view.findViewById( R.id.rgTill );

        mTillLastYearBtn = (RadioButton) view.findViewById( R.id.rbTillLastYr );
        mTillLastMonthBtn = (RadioButton) view.findViewById( R.id.rbTillLastMonth );
        mTillLastWeekBtn = (RadioButton) view.findViewById( R.id.rbTillLastWeek );

        mTillGroup.setOnCheckedChangeListener( this );

        mActionBtn.setOnClickListener( this );
        mCancelBtn.setOnClickListener( this );

        // The percentage computed below is free space over total space, e.g. 16 GB free of 64 GB
        // gives 1600 / 64 = 25. The guard leaves it at 0 when the total is 0 and avoids dividing
        // by zero.
        long freeSpace = StorageUtils.getInternalFreeSpace( ApplicationManager.getAppContext() );
        long totalSpace = StorageUtils.getInternalTotalSpace( ApplicationManager.getAppContext() );
        int usedPercent = 0;
        if ( totalSpace > 0 )
        {
            usedPercent = (int) ( ( freeSpace * 100 ) / totalSpace );
        }
        int state = StorageCards.getStorageLevel( usedPercent );
        mTitleTxtView.setText( R.string.title_internal_storage );
        mStateTxtView.setText( StorageCards.getStateLabel( state ) );
        mSubTextView.setText( getString( R.string.msg_storage_status_left, usedPercent ) );
        int color = getResources().getColor( CardStateMapper.toUiState( state ) );
        mActionBtn.setTextColor( color );
        mCancelBtn.setTextColor( color );

        setColorLevel( state );

        // The removable-storage check is evaluated only when logging is on. The check below runs
        // it again regardless.
        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "CAT_MOVE_DATA", 1, "SystemInfo.hasRemovableStorage() :" + DeviceInfo.hasRemovableStorage( ApplicationManager.getAppContext() ) );
        }

        // Without an SD card there is nothing to choose. The range picker is hidden and the card
        // goes straight to its finished state; onAnimationCompleted ignores its argument, so null
        // is accepted.
        if ( !DeviceInfo.hasRemovableStorage( ApplicationManager.getAppContext() ) )
        {
            mTillGroup.setVisibility( View.GONE );
            onAnimationCompleted( null );
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // mIsMoving outlives the view, so a card recreated during a move re-registers itself to
        // keep receiving progress.
        if ( mIsMoving )
        {
            MoveDataManager.getInstance().setMoveListener( this );
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Detaching while stopped keeps the manager from calling into a card that is not shown.
        // onResume attaches it again.
        if ( mIsMoving )
        {
            MoveDataManager.getInstance().clearMoveListener();
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mActionBtn = null;
        mCancelBtn = null;
        mTitleTxtView = null;
        mStateTxtView = null;
        mSubTextView = null;
        mActionDesc = null;
        mTillGroup = null;
        mTillLastYearBtn = null;
        mTillLastMonthBtn = null;
        mTillLastWeekBtn = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onStop removes the listener while a move runs, so it is set again on return.
        if ( mIsMoving )
        {
            MoveDataManager.getInstance().setMoveListener( this );
        }

        // Range sizes are recomputed only before any move. During or after a move the card keeps
        // its progress or result text.
        if ( !mIsMoving && !mMoveDone )
        {
            MoveDataManager mdm = MoveDataManager.getInstance();
            long lastYearSize = mdm.updateLastYearSize();
            long lastMonthSize = mdm.updateLastMonthSize();
            long lastWeekSize = mdm.updateLastWeekSize();
            // This is the SD card's free space, not its total, despite the local's name. A range
            // is offered only if its size is strictly smaller than it.
            long totalExternalStorageSpace = StorageUtils.getExternalFreeSpace( ApplicationManager.getAppContext() );

            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "CAT_MOVE_DATA", 1, "totalExternalStorageSpace : " + totalExternalStorageSpace );
            }

            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "CAT_MOVE_DATA", 1, "sizes : " + lastYearSize + " : " + lastMonthSize + " : " + lastWeekSize );
            }

            boolean hasImages = lastYearSize > 0 || lastMonthSize > 0 || lastWeekSize > 0;

            boolean checked = mLastYear || mLastMonth || mLastWeek;

            // All three buttons are reset to normal weight first, so only the range chosen below
            // ends up bold.
            mTillLastYearBtn.setTypeface( null, Typeface.NORMAL );
            mTillLastMonthBtn.setTypeface( null, Typeface.NORMAL );
            mTillLastWeekBtn.setTypeface( null, Typeface.NORMAL );
            // Example: year size 0 is hidden; month 500 MB with 2 GB free and no earlier choice
            // becomes checked; week 100 MB is shown but stays unchecked because checked is already
            // true. If photos exist but no range fits, all three are hidden without the empty
            // state.
            if ( hasImages )
            {
                // Keep the previous choice, otherwise select the first range that fits on the SD card
                if ( lastYearSize > 0 && lastYearSize < totalExternalStorageSpace )
                {
                    mTillLastYearBtn.setVisibility( View.VISIBLE );
                    if ( mLastYear || !checked )
                    {
                        // setChecked also fires onCheckedChanged on the group, which clears the
                        // three flags and sets the matching one. The assignment after it keeps the
                        // same result.
                        mTillLastYearBtn.setChecked( true );
                        mTillLastYearBtn.setTypeface( null, Typeface.BOLD );
                        mLastYear = true;
                        checked = true;
                    }
                }
                else
                {
                    mTillLastYearBtn.setVisibility( View.GONE );
                    if ( LogHelper.enabled )
                    {
                        LogHelper.logMessage( "CAT_MOVE_DATA", 1, "year gone" );
                    }
                }

                if ( lastMonthSize > 0 && lastMonthSize < totalExternalStorageSpace )
                {
                    mTillLastMonthBtn.setVisibility( View.VISIBLE );
                    if ( mLastMonth || !checked )
                    {
                        mTillLastMonthBtn.setChecked( true );
                        mTillLastMonthBtn.setTypeface( null, Typeface.BOLD );
                        mLastMonth = true;
                        checked = true;
                    }
                }
                else
                {
                    mTillLastMonthBtn.setVisibility( View.GONE );
                    if ( LogHelper.enabled )
                    {
                        LogHelper.logMessage( "CAT_MOVE_DATA", 1, "month gone" );
                    }
                }

                if ( lastWeekSize > 0 && lastWeekSize < totalExternalStorageSpace )
                {
                    mTillLastWeekBtn.setVisibility( View.VISIBLE );
                    // checked is not updated here because no later range reads it.
                    if ( mLastWeek || !checked )
                    {
                        mTillLastWeekBtn.setChecked( true );
                        mTillLastWeekBtn.setTypeface( null, Typeface.BOLD );
                        mLastWeek = true;
                    }
                }
                else
                {
                    if ( LogHelper.enabled )
                    {
                        LogHelper.logMessage( "CAT_MOVE_DATA", 1, "weak gone" );
                    }
                    mTillLastWeekBtn.setVisibility( View.GONE );
                }
            }
            else
            {
                // None of the three ranges holds any photos, so the card shows storage status and
                // a no-photos message instead of a picker.
                showEmptyState();
            }
        }
    }

    private void showEmptyState()
    {
        // Here the percentage comes from StorageCards.getUsedPercent rather than the free/total
        // calculation in onViewCreated.
        int usedPercent = StorageCards.getUsedPercent();
        int state = StorageCards.getStorageLevel( usedPercent );
        setColorLevel( state );
        mTitleTxtView.setText( R.string.title_internal_storage );
        mStateTxtView.setText( StorageCards.getStateLabel( state ) );
        mSubTextView.setText( getString( R.string.msg_storage_status_left, usedPercent ) );
        mActionBtn.setVisibility( View.INVISIBLE );
        mActionDesc.setText( R.string.msg_no_photos_found );
        mTillGroup.setVisibility( View.INVISIBLE );
        notifyDashboardSummary();
    }

    @Override
    public void onClick( View v )
    {
        int id = v.getId();
        if ( v.getId() == R.id.btnAction )
        {
            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "CAT_MOVE_DATA", 1, "MovePhotosTo SD :onClick : SystemInfo.hasRemovableStorage()" + DeviceInfo.hasRemovableStorage( ApplicationManager.getAppContext() ) );
            }
            // Without storage permissions no move starts; PermissionUtil.clearState is called
            // instead.
            if ( !MoveDataCards.hasStoragePermissions() )
            {
                PermissionUtil.clearState();
            }
            else
            {
                startMove();
            }
        }
        else if ( id == R.id.btnCancel )
        {
            // Cancelling hides the cancel button and starts the card animation again.
            MoveDataManager.getInstance().cancelMove();
            mCancelBtn.setVisibility( View.GONE );
            startAnimation();
        }
    }

    private void startMove()
    {
        // The SD card can be removed after the view was built, so presence is checked again at
        // click time. When it is missing, the card ends the same way onViewCreated does.
        boolean hasSdCard = DeviceInfo.hasRemovableStorage( ApplicationManager.getAppContext() );
        if ( !hasSdCard )
        {
            mTillGroup.setVisibility( View.GONE );
            onAnimationCompleted( null );
        }
        else
        {
            if ( StorageCards.canStartDataMove() )
            {

                // Controls are hidden before starting so the user cannot change the range or press
                // the button twice while the manager begins.
                mActionBtn.setVisibility( View.INVISIBLE );
                mActionDesc.setVisibility( View.GONE );
                mTillGroup.setVisibility( View.GONE );
                MoveDataManager mdm = MoveDataManager.getInstance();
                Date beforeDate = selectedDate();
                // No checked button gives a null date. The move is then not started, and the
                // controls hidden above stay hidden.
                if ( beforeDate != null )
                {
                    stopAnimation();
                    // A false return means the manager did not start, so the animation stopped
                    // above is restarted. On true the card enters the moving state and offers
                    // cancel.
                    if ( !mdm.startMoveBeforeDate( beforeDate, this ) )
                    {
                        startAnimation();
                    }
                    else
                    {
                        mSubTextView.setText( R.string.msg_moving );
                        mIsMoving = true;
                        setSummaryVisible( false );
                        mCancelBtn.setVisibility( View.VISIBLE );
                    }
                }
            }
        }

    }

    private Date selectedDate()
    {
        Date beforeDate = null;
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no branch, so
        // null is returned.
        int selectedId = mTillGroup.getCheckedRadioButtonId();
        MoveDataManager mdm = MoveDataManager.getInstance();
        if ( selectedId == R.id.rbTillLastYr )
        {
            beforeDate = mdm.getLastYearDate();
        }
        else if ( selectedId == R.id.rbTillLastMonth )
        {
            beforeDate = mdm.getLastMonthDate();
        }
        else if ( selectedId == R.id.rbTillLastWeek )
        {
            beforeDate = mdm.getLastWeekDate();
        }
        return beforeDate;
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView )
    {
        // Puts the card into its final summary state whether the move finished, was cancelled, or
        // never ran because no SD card was found.
        mActionBtn.setVisibility( View.INVISIBLE );
        mCancelBtn.setVisibility( View.GONE );
        mActionDesc.setVisibility( View.VISIBLE );
        setSummaryVisible( true );
        int usedPercent = StorageCards.getUsedPercent();
        int state = StorageCards.getStorageLevel( usedPercent );
        mTitleTxtView.setText( R.string.title_internal_storage );
        mStateTxtView.setText( StorageCards.getStateLabel( state ) );
        mSubTextView.setText( getString( R.string.msg_storage_status_left, usedPercent ) );
        // Zero moved bytes, including a move that never started, shows the no-photos-moved message
        // instead of a formatted size.
        if ( mMovedBytes > 0 )
        {
            mActionDesc.setText( getString( R.string.msg_photos_move_success, ByteSizes.formatBytesShort( mMovedBytes ) ) );
        }
        else
        {
            mActionDesc.setText( getString( R.string.msg_no_photos_moved ) );
        }
        mMoveDone = true;
        notifyDashboardSummary();
        // mIsMoving is cleared only after notifyDashboardSummary, so that call still sees the card
        // as moving.
        mIsMoving = false;
    }

    @Override
    public void onSummaryClick()
    {
        super.onSummaryClick();
        // Tapping the summary while a move runs cancels it. When no move runs, only the base
        // behaviour applies.
        if ( mIsMoving )
        {
            MoveDataManager.getInstance().cancelMove();
            notifyDashboardSummary();
        }
    }

    @Override
    public int getCardCount()
    {
        return 22;
    }

    @Override
    public int hasCriticalCard()
    {
        return 3;
    }

    @Override
    public String getScreenName()
    {
        // The screen name is the literal "Storage" followed by the localized card string, with no
        // separator.
        return "Storage" + getString( R.string.ga_move_photos_card );
    }

    @Override
    public void onStateChange( final ValueHolder value )
    {
        // The payload must be a Long holding the moved bytes; a null payload throws when unboxed.
        // It is stored before the UI update so the completion text can read it.
        mMovedBytes = (Long) value.getPayload();
        // The update may not arrive on the main thread, so startAnimation is posted to the
        // activity's UI thread. getActivity() must not be null at that point.
        getActivity().runOnUiThread( new Runnable()
        {

            @Override
            public void run()
            {
                startAnimation();

            }
        } );

    }

    /**
     * Reset notifications are ignored by this card.
     */
    @Override
    public void onStateReset( ValueHolder value )
    {

    }

    @Override
    public void onActionClick()
    {
        // Same permission gate as the action button. With permissions granted, the card broadcasts
        // the storage action instead of moving photos itself.
        if ( !MoveDataCards.hasStoragePermissions() )
        {
            PermissionUtil.clearState();
        }
        else
        {
            Intent intent = new Intent( "com.bratavio.platform.ACTION_STORAGE" );
            getActivity().sendBroadcast( intent );
        }
    }

    @Override
    public void onCheckedChanged( RadioGroup group, int checkedId )
    {
        // Rebuilds bold styling and the three flags from scratch, so exactly one flag is true for
        // a known id. Any other id leaves all three false.
        mTillLastYearBtn.setTypeface( null, Typeface.NORMAL );
        mTillLastMonthBtn.setTypeface( null, Typeface.NORMAL );
        mTillLastWeekBtn.setTypeface( null, Typeface.NORMAL );

        mLastYear = false;
        mLastMonth = false;
        mLastWeek = false;

        if ( checkedId == R.id.rbTillLastYr )
        {
            mTillLastYearBtn.setTypeface( null, Typeface.BOLD );
            mLastYear = true;
        }
        else if ( checkedId == R.id.rbTillLastMonth )
        {
            mTillLastMonthBtn.setTypeface( null, Typeface.BOLD );
            mLastMonth = true;
        }
        else if ( checkedId == R.id.rbTillLastWeek )
        {
            mTillLastWeekBtn.setTypeface( null, Typeface.BOLD );
            mLastWeek = true;
        }
    }

}
