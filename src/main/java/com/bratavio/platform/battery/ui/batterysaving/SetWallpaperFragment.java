/*
 * A dashboard card shows the battery's level and charging text and lets the user pick one of three
 * wallpaper thumbnails, which the action button then applies. onCreateView wires the views and
 * preselects the second thumbnail; onViewCreated then calls loadSettings and refreshState. Event
 * 99 repeats that same pair on the UI thread. loadSettings computes mainText, subText and state,
 * and refreshState reads them, so it must run second. lastState records the last category applied,
 * so the animation and button colour change only when the category changes.
 */
package com.bratavio.platform.battery.ui.batterysaving;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.R;
import com.bratavio.platform.battery.settings.BatteryController;
import com.bratavio.platform.battery.settings.BatteryNotifier;
import com.bratavio.platform.battery.settings.BatterySettingsController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.java.notifier.EventListener;

public class SetWallpaperFragment extends BasePromoCard implements View.OnClickListener, EventListener
{
    /**
     * Battery level category from BatteryUIHelper.getBatteryLevelCategory. It drives the animation
     * category and the button colour, and it is passed to stopAnimation after a wallpaper is set.
     */
    private int state;
    /**
     * -1 means no category has been applied yet, so the next refreshState always applies one.
     * onCreateView and onStart reset it to -1.
     */
    private int lastState;
    /**
     * Drawable id of the currently selected thumbnail, passed to SystemUtil.setWallpaper by
     * performAction.
     */
    private int wallpaperRes;
    /**
     * Empty until loadSettings runs; refreshState writes these into the state and sub-text views.
     */
    private String mainText = "";
    private String subText = "";

    private LinearLayout iconsLayout;
    private TextView titleText;
    private TextView stateText;
    private TextView subTextView;
    private TextView descText;
    private CardAnimationView cardAnimation;
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;
    private Button actionButton;

    @Override
    public void onCreate( final Bundle _savedInstanceState )
    {
        super.onCreate( _savedInstanceState );

        // listen for battery events (type 28) with request code 99
        ApplicationManager.getInstance().addListener( 28, this, 99 );

    }

    @Override
    public View onCreateView( final LayoutInflater _inflater, final ViewGroup _container, final Bundle _savedInstanceState )
    {
        View view = _inflater.inflate( R.layout.frg_battery_setwallpaper_card, _container, false );

        iconsLayout = (LinearLayout)view.findViewById( R.id.llIcons );
        titleText = (TextView)view.findViewById( R.id.tvTitle );
        stateText = (TextView)view.findViewById( R.id.tvState );
        subTextView = (TextView)view.findViewById( R.id.tvSubText );
        descText = (TextView)view.findViewById( R.id.tvDesc );
        cardAnimation = (CardAnimationView)view.findViewById( R.id.cvAnimation );
        // Registers this fragment for animation completion, though onAnimationCompleted does
        // nothing.
        cardAnimation.setAnimationCompletedListener( this, 0L );
        thumbnail1 = (ImageView)view.findViewById( R.id.ivThumbnail1 );
        thumbnail2 = (ImageView)view.findViewById( R.id.ivThumbnail2 );
        thumbnail3 = (ImageView)view.findViewById( R.id.ivThumbnail3 );
        thumbnail1.setClickable( true );
        thumbnail2.setClickable( true );
        thumbnail3.setClickable( true );

        thumbnail1.setOnClickListener( this );
        thumbnail2.setOnClickListener( this );
        thumbnail3.setOnClickListener( this );

        // The default selection here must match the wallpaperRes assigned just below, or the
        // highlighted thumbnail and the applied wallpaper would differ.
        setThumbnailSelection( thumbnail2, R.drawable.grid_select );
        wallpaperRes = R.drawable.ic_wallpaper_2;

        actionButton = (Button)view.findViewById( R.id.btnAction );
        actionButton.setOnClickListener( this );

        // Guarantees that the first refreshState on this new view applies the animation category
        // and button colour.
        lastState = -1;

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        iconsLayout = null;
        titleText = null;
        stateText = null;
        subTextView = null;
        descText = null;
        // Clears the animation view's bitmap and its listener, which points back at this fragment,
        // before dropping the reference.
        cardAnimation.currentBitmap = null;
        cardAnimation.listener = null;
        cardAnimation = null;
        thumbnail1 = null;
        thumbnail2 = null;
        thumbnail3 = null;
        actionButton = null;
    }

    @Override
    public void onViewCreated( final View _view, final Bundle _savedInstanceState )
    {
        super.onViewCreated( _view, _savedInstanceState );

        setTitle( ResourceHelper.getStringResource( R.string.battery_lbl_title_line_1 ) );
        setDesc( getString( R.string.msg_battery_set_wallpaper ) );

        // loadSettings must come before refreshState, which only displays the fields that
        // loadSettings fills.
        loadSettings();
        refreshState();
    }

    @Override
    public void onSummaryClick()
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Forces the next refreshState call to reapply the category and colour after the fragment
        // restarts, even if the battery category is unchanged.
        lastState = -1;
    }

    @Override
    public void onClick( final View _v )
    {
        // Each thumbnail branch highlights one image and clears the other two with -1, so exactly
        // one shows the selection background. It also updates wallpaperRes to match. A click on
        // any other view id does nothing.
        int id = _v.getId();

        if( id == R.id.btnAction )
        {
            performAction();
        }
        else if( id == R.id.ivThumbnail1 )
        {
            setThumbnailSelection( thumbnail1, R.drawable.grid_select );
            setThumbnailSelection( thumbnail2, -1 );
            setThumbnailSelection( thumbnail3, -1 );

            wallpaperRes = R.drawable.ic_wallpaper_1;
        }
        else if( id == R.id.ivThumbnail2 )
        {
            setThumbnailSelection( thumbnail2, R.drawable.grid_select );
            setThumbnailSelection( thumbnail1, -1 );
            setThumbnailSelection( thumbnail3, -1 );

            wallpaperRes = R.drawable.ic_wallpaper_2;
        }
        else if( id == R.id.ivThumbnail3 )
        {
            setThumbnailSelection( thumbnail3, R.drawable.grid_select );
            setThumbnailSelection( thumbnail2, -1 );
            setThumbnailSelection( thumbnail1, -1 );

            wallpaperRes = R.drawable.ic_wallpaper_3;
        }
    }

    @Override
    public void onActionClick()
    {
        // Opens BaseActionBarActivity and names PowerSaveSettingsFragment in the extra as the
        // fragment to host.
        Intent i = new Intent( this.getActivity(), BaseActionBarActivity.class );
        i.putExtra( "EXTRA_FRAGMENT_NAME", PowerSaveSettingsFragment.class.getName() );
        this.getActivity().startActivity( i );
    }

    @Override
    public void onAnimationCompleted( final CardAnimationView _animation_view )
    {
    }

    @Override
    public int getCardCount()
    {
        return 41;
    }

    @Override
    public int hasCriticalCard()
    {
        return 2;
    }

    @Override
    public String getScreenName()
    {
        // The resource string is appended directly to "Battery" with no separator.
        return "Battery" + ResourceHelper.getStringResource( R.string.analytics_battery_wallpaper_card );
    }

    // ///// private methods /////

    private void performAction()
    {
        // With charge monitoring off, the wallpaper is not applied. The chooser and button are
        // hidden, and a disabled message replaces the description.
        if( BatterySettingsController.isChargeMonitoringEnabled() == false )
        {
            iconsLayout.setVisibility( View.INVISIBLE );
            actionButton.setVisibility( View.INVISIBLE );

            setDesc( getString( R.string.msg_feature_disabled ) );
            notifyDashboardSummary();
        }
        else
        {
            // The analytics action name is two resource strings joined with no separator.
            String actionName = ResourceHelper.getStringResource( R.string.analytics_battery_set_wallpaper )
                    + ResourceHelper.getStringResource( R.string.analytics_battery_card );

            AnalyticsTracker.getInstance().sendEvent( "Battery", "Functionality", actionName, null );

            // cardAnimation is null after onDestroyView, so both animation calls are guarded.
            if( cardAnimation != null )
            {
                cardAnimation.startAnimation();
            }

            // The wallpaper is set between starting and stopping the animation. stopAnimation
            // receives the current battery category.
            SystemUtil.setWallpaper( this.getActivity(), wallpaperRes );

            if( cardAnimation != null )
            {
                cardAnimation.stopAnimation( state );
            }

            // After the wallpaper is applied, the result text is shown and the dashboard summary
            // is notified. The low-battery notification is also cancelled and the battery UI
            // refreshed.
            BatteryUIHelper.updateDummyTime( 3 );
            showResult();
            notifyDashboardSummary();
            BatteryNotifier.cancelLowBatteryNotification();

            BatteryController.updateUI();
        }
    }

    private void showResult()
    {
        // Hides the thumbnails and the button, so the action cannot be repeated on this view until
        // it is recreated.
        iconsLayout.setVisibility( View.INVISIBLE );
        actionButton.setVisibility( View.INVISIBLE );

        setDesc( getString( R.string.msg_battery_set_wallpaper_result ) );
    }

    private void setTitle( final String _text )
    {
        titleText.setText( _text );
    }

    private void setState( final String _text )
    {
        stateText.setText( _text );
    }

    private void setSubText( final String _text )
    {
        subTextView.setText( _text );
    }

    private void setDesc( final String _text )
    {
        descText.setText( _text );
    }

    @Override
    public int onEvent( final int _type, final Object _arg1 )
    {
        // Only _type 99, the code passed when registering in onCreate, reloads the card. Any
        // other type is ignored. Every path returns 2.
        switch( _type )
        {
            case 99:
            {
                // loadSettings and refreshState update views, so the work is posted to the UI
                // thread. Any exception is swallowed and logged only when logging is enabled.
                getActivity().runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            loadSettings();
                            refreshState();
                        }
                        catch( Exception e )
                        {
                            if( LogHelper.enabled == true )
                            {
                                LogHelper.logMessage( "BATTERY", 3, "FrgSetWallpaper: eventNotify(): Exception " + e );
                            }
                        }
                    }
                } );
            }
        }

        return 2;
    }

    private void loadSettings()
    {
        // Both readings come from the current device state on every call; nothing is cached
        // between events.
        boolean charging = DeviceInfo.isCharging( getActivity() );
        int batPercent = DeviceInfo.getBatteryLevel( getActivity() );

        mainText = getString( BatteryUIHelper.getBatteryIconRes( batPercent, charging ) );
        subText = BatteryUIHelper.getBatteryDescription( batPercent, charging );
        state = BatteryUIHelper.getBatteryLevelCategory( batPercent );

        // While charging, every load also notifies the dashboard summary and cancels the
        // low-battery notification.
        if( charging == true )
        {
            notifyDashboardSummary();
            BatteryNotifier.cancelLowBatteryNotification();
        }
    }

    private void refreshState()
    {
        setState( mainText );
        setSubText( subText );

        // Example: after onStart, lastState is -1. A first call with category 2 applies the
        // animation and colour and stores 2. A later call that still yields 2 only updates the two
        // texts.
        if( lastState != state )
        {
            if( LogHelper.enabled == true )
            {
                LogHelper.logMessage( "BATTERY", 1, "FrgSetWallpaper: status change so setting new state: " + state );
            }

            cardAnimation.setAnimationCategory( 2, state );

            // The colour resource comes from CardStateMapper.toUiState, so the button colour
            // follows the same category as the animation.
            actionButton.setTextColor( ResourceHelper.getColorResource( CardStateMapper.toUiState( state ) ) );
            lastState = state;
        }
    }

    /**
     * -1 is the sentinel for removing the background; any other value is a drawable resource id.
     * Before Jelly Bean, the older setBackgroundDrawable is used because setBackground did not
     * exist yet.
     */
    private void setThumbnailSelection( final ImageView _iv, final int _res )
    {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
        {
            if( _res == -1 )
            {
                _iv.setBackgroundDrawable( null );
            }
            else
            {
                _iv.setBackgroundDrawable( ResourceHelper.getDrawableResource( _res ) );
            }
        }
        else
        {
            if( _res == -1 )
            {
                _iv.setBackground( null );
            }
            else
            {
                _iv.setBackground( ResourceHelper.getDrawableResource( _res ) );
            }
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removes the listener added in onCreate, using the same type, listener and code.
        ApplicationManager.getInstance().removeListener( 28, this, 99 );
    }
}
