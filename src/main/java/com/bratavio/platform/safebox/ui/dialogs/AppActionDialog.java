/*
 * Runs a blocking security scan dialog for the app named by the PACKAGE_NAME argument, then
 * finishes its host activity. onCreate first decides from the stored and the actual foreground
 * packages whether a scan is still needed; if it is, it builds a ScanChecker and listens for two
 * local broadcasts, either of which ends the dialog. Once the view exists the checker is started
 * and reports back through onReset, onStatusUpdate for scan ids 1 to 3, onScanFinished and
 * onPrepared. A clean result closes the dialog after 1.5 seconds, while a result with a problem
 * waits for the user to continue, view details or close the app.
 */
package com.bratavio.platform.safebox.ui.dialogs;

import com.bratavio.lib.logging.LogHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.safebox.R;
import com.bratavio.platform.safebox.backend.SafeBoxController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Dialog to show while scanning an app. It is modal in nature, hence it does not allow
 * user to interact with the app. User can either continue launching the app, or close the 
 * app.
 * 
 */

public class AppActionDialog extends DialogFragment
	implements DialogInterface.OnKeyListener, View.OnClickListener, ScanCallback
{
	/**
	 * Four alternative panels: scan rows, problem summary, single-scan detail and clean result;
	 * showScanViews, showScanDetails and onScanFinished switch between them by visibility.
	 */
	private View scanLayout;
	private View insecureResultLayout;
	private View insecureDetailsLayout;
	private View secureResultLayout;
	/**
	 * Set by onCreate when no scan is needed, so onViewCreated neither starts the checker nor
	 * touches the dialog.
	 */
	private boolean scanClosed;
	private ImageView systemScanIcon;
	private ImageView deviceScanIcon;
	private ImageView networkScanIcon;
	/**
	 * Looked up only in onScanFinished on the problem path, so showScanDetails can use them only
	 * after that point.
	 */
	private TextView insecureTitle;
	private TextView insecureDesc;
	private TextView deviceScanResult;
	private TextView networkScanResult;
	/**
	 * Latest result per scan, stored by onStatusUpdate; onScanFinished reads all three, so each
	 * scan id must have reported before the scan finishes.
	 */
	private ScanStatus systemStatus;
	private ScanStatus deviceStatus;
	private ScanStatus networkStatus;
	/**
	 * Created only when the scan goes ahead; it stays null when onCreate closes at once.
	 */
	private ScanChecker scanChecker;
	private String packageName;
	/**
	 * Started only on the clean-result path, and cancelled and cleared in releaseScan.
	 */
	private Timer closeTimer;
    /**
     * Constructor.
     */
    public AppActionDialog()
    {
        super();

        scanClosed = false;
        setStyle(STYLE_NO_TITLE, R.style.QhThemeSafePeDialog);
        // Not cancelable, so a back press reaches onKey instead of dismissing the dialog.
        setCancelable(false);

        return;
    }
    
    /**
     * Reads the target package from the arguments and either finishes at once
     * or prepares the scan and registers for Safe Box broadcasts.
     * @param savedInstanceState Saved state, passed on to the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments() must be set by whoever creates the fragment, because its result is used
        // without a null check.
        packageName = getArguments().getString("PACKAGE_NAME", "");

        // Closing here also finishes the host activity and clears the stored foreground app, so
        // neither the scan nor its listeners are set up.
        if(shouldCloseScan())
        {
            scanClosed = true;
            finishDialog(true);
            SafeBoxController.clearForegroundApp();
        }
        else
        {
            scanChecker = new ScanChecker(getContext(), this, packageName);
            // Either action makes the receiver finish the dialog; the registration is undone in
            // releaseScan.
            final IntentFilter intentfilter1 = new IntentFilter();
            intentfilter1.addAction("com.bratavio.safepe.ACTION_FEATURE_DISABLED");
            intentfilter1.addAction("com.bratavio.safepe.ACTION_FOREGROUND_APP_CHANGED");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentfilter1);
        }
    }

    /**
     * Checks whether the received package is no longer the app in front,
     * in which case no scan is needed.
     */
    private boolean shouldCloseScan()
    {
        // Starts as close, and is cleared only when the received package is the stored foreground
        // app and the live check agrees: no actual foreground package is known, the actual one
        // equals the received package, or the actual one is this app and the previous package is
        // missing or equals the received one. Example: stored and received are a.b, actual is this
        // app, previous is x.y, so the flag stays true and the dialog closes.
        boolean flag = true;
        String foregroundApp = SafeBoxController.getForegroundApp();
        if(LogHelper.enabled)
        {
            LogHelper.logMessage("SAFE_BOX", 1, "DlgFrgSafeBoxScan: doCloseScan(): stored=" + foregroundApp + ", received=" + packageName);
        }
        if(packageName.equalsIgnoreCase(foregroundApp))
        {
            String appToStop = RunningAppManager.getInstance().getForegroundPackage();
            if(LogHelper.enabled)
            {
                LogHelper.logMessage("SAFE_BOX", 1, "DlgFrgSafeBoxScan: doCloseScan(): actual=" + appToStop);
            }
            if(appToStop == null)
            {
                flag = false;
            }
            else if(appToStop.equals(getContext().getPackageName()))
            {
                String lastBackgroundAppPackage = RunningAppManager.getInstance().getPreviousPackage();
                // This app being in front still counts only if the user came to it from the
                // received package.
                if(lastBackgroundAppPackage != null && !lastBackgroundAppPackage.equals(packageName))
                {
                    if(LogHelper.enabled)
                    {
                        LogHelper.logMessage("SAFE_BOX", 1, "DlgFrgSafeBoxScan: doCloseScan(): lastBkgd=" + lastBackgroundAppPackage);
                    }
                }
                else
                {
                    flag = false;
                }
            }
            else if(packageName.equalsIgnoreCase(appToStop))
            {
                flag = false;
            }
        }
        
        return flag;
    }
    
    /**
     * Callback. Called immediately after onCreateView(...) has returned.
     * Sends the screen view, sets the key event listener and starts the scan.
     * @param view The View returned by onCreateView(...).
     * @param savedInstanceState If non-null, this fragment is being re-
     * constructed.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Skipped when onCreate already finished the dialog, since no checker exists then.
        if(scanClosed == false)
        {
        	AnalyticsTracker.getInstance().sendScreenView("Safe Box" + getString(R.string.analytics_safe_box_scan_dlg));
        	// Routes back presses to onKey while the scan runs.
        	getDialog().setOnKeyListener(this);
        	// Results arrive through the ScanCallback methods of this class, starting with
        	// onReset.
        	scanChecker.startScan();
        }
        return;
    }

    /**
     * Callback. Called single time for creating GUI.
     * @param inflater - LayoutInflater used to create the GUI widgets.
     * @param container - Parent view in which Fragment GUI is added.
     * @param savedInstanceState - Bundle used for passing parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /** Inflate the XML layout */
        final View view = inflater.inflate(R.layout.dlg_frg_sb_scan, container, false);
        // Set on the Dialog itself too, so neither an outside touch nor back can dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        scanLayout = view.findViewById(R.id.llScan);
        insecureResultLayout = view.findViewById(R.id.rlInsecureResult);
        insecureDetailsLayout = view.findViewById(R.id.llInSecureResultDetails);
        secureResultLayout = view.findViewById(R.id.rlDeviceSecureResult);
        systemScanIcon = (ImageView)view.findViewById(R.id.ivSystemScanProgress);
        deviceScanIcon = (ImageView)view.findViewById(R.id.ivDeviceScanProgress);
        networkScanIcon = (ImageView)view.findViewById(R.id.ivNetworkScanProgress);
        deviceScanResult = (TextView)view.findViewById(R.id.tvDeviceScanResult);
        networkScanResult = (TextView)view.findViewById(R.id.tvNetworkScanResult);
        // At first only Skip is clickable; Close, Back and the result rows get listeners in
        // onScanFinished.
        view.findViewById(R.id.tvSkip).setOnClickListener(this);
        return view;
    }
    
    /**
     * Callback. Called on user's click action on the controls
     * @param view The View which is clicked.
     */
    @Override
    public void onClick(View view)
    {

    	if(R.id.tvSkip == view.getId())
    	{
    		AnalyticsTracker
    		.getInstance()
    		.sendEvent(
    				"Safe Box",
    				"Functionality",
    				getString(R.string.analytics_safe_box_skip_to_continue),
    				null);
    		
    		// Skip ends the dialog and the host activity at once with a plain dismiss().
    		finishDialog(false);
    	}
    	else if(R.id.btnBack == view.getId())
    	{
    		// Returns from a detail page to the rows and the problem summary.
    		showScanViews();
    	}
    	else if(R.id.btnCloseApp == view.getId())
    	{
    		AnalyticsTracker
    		.getInstance()
    		.sendEvent(
    				"Safe Box",
    				"Functionality",
    				getString(R.string.analytics_safe_box_close_app, 
    						new Object[] { "Close button" }),
    						null);

    		// Closing is asynchronous: the checker calls onPrepared when ready, which then ends
    		// the dialog and the host activity.
    		scanChecker.prepare();
    	}
    	else if(R.id.llDeviceScan == view.getId())
    	{
    		// Rows get a click listener only for scans with status 2, so the status passed here
    		// has been stored.
    		showScanDetails(deviceStatus, R.string.sb_lbl_dlg_device_scan_res);
    	}
    	else if(R.id.llSystemScan == view.getId())
    	{
    		showScanDetails(systemStatus, R.string.sb_lbl_dlg_system_scan_res);
    	}
    	else if(R.id.llNetworkScan == view.getId())
    	{
    		showScanDetails(networkStatus, R.string.sb_lbl_dlg_network_scan_res);
    	}
    	
    }
    
    /**
     * Callback. Called when the user presses any button
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
    	if(KeyEvent.KEYCODE_BACK == keyCode)
    	{
    		// The down event is consumed as well, so a press triggers a single close, on release.
    		if(event.getAction() != KeyEvent.ACTION_UP)
    		{
    			return true;
    		}
    		AnalyticsTracker
    		.getInstance()
    		.sendEvent(
    				"Safe Box",
    				"Functionality",
    				getString(R.string.analytics_safe_box_close_app, 
    						new Object[] { "Back button" }),
    						null);

    		// Same path as the Close button; the dialog ends when onPrepared is called.
    		scanChecker.prepare();
    		return true;
    	}
    	else
    	{
    		// Other keys fall through to the default dialog handling.
    		return false;
    	}
    	
    }

    /**
     * Unregisters the receiver, cancels the scan and the close timer.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        releaseScan();

        return;
    }
    
    private void releaseScan()
    {
    	// The steps run in order, and any exception ends the method quietly, so the steps after
    	// the failing one do not run.
    	try 
        {
        	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        	scanChecker.cancelScan();
        	// Cancelling stops a pending delayed close from firing after destruction; purge drops
        	// the cancelled task from the timer queue.
        	if(closeTimer != null)
        	{
        		closeTimer.cancel();
        		closeTimer.purge();
        		closeTimer = null;
        	}
        } 
        catch(Exception e)
        {
            return;
        }
    }
    
    /**
     * Shows the chosen scan's description under the given title resource, using the views that
     * onScanFinished looked up.
     */
    private void showScanDetails(final ScanStatus status, final int tittle)
    {
		scanLayout.setVisibility(View.GONE);
		insecureResultLayout.setVisibility(View.GONE);
		insecureDetailsLayout.setVisibility(View.VISIBLE);
		insecureDesc.setText(status.getDesc());
		insecureTitle.setText(tittle);
		AnalyticsTracker.getInstance().sendEvent("Safe Box", "Functionality", getString(R.string.analytics_safe_box_scan_result_details_visited), null);
    }
    
    /**
     * Either registered action ends the dialog; the work is moved to the main thread and skipped
     * once the activity is gone or the fragment is being removed or is detached.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        /**
         * Receiver Type: Broadcast Receiver.
         * Action Handled: Generic Backend Events.
         * This method should act upon received intents and performs
         * state synchronization.
         */
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
        	runOnMainThread(new Runnable() 
            {   
                @Override
                public void run() 
                {
                	if(getActivity() != null)
                    {
                        if(isRemoving() == false &&
                           isDetached() == false)
                        {
                            // Uses the state-loss dismissal, since a broadcast can arrive after
                            // the activity has saved its state.
                            finishDialog(true);
                        }
                    }
                }
            });
        }
    };

    
    /**
     * true uses dismissAllowingStateLoss for calls from onCreate, broadcasts and the close timer;
     * false uses dismiss for user-driven paths. Both then finish the host activity.
     */
    private void finishDialog(boolean flag)
    {
        if(flag)
        {
            dismissAllowingStateLoss();
        }
        else
        {
            dismiss();
        }
        
        if(getActivity() != null)
        {
        	getActivity().finish();
        	// Zero for both resources turns off the exit transition.
        	getActivity().overridePendingTransition(0, 0);
        }
        
        return;
    }
    
    /**
     * Runs the task at once when called on the main looper; otherwise it is posted to a Handler on
     * the calling thread's own looper.
     */
    private void runOnMainThread(final Runnable runnable)
    {
        final Looper looper = Looper.myLooper();
        if(looper != null && looper.equals(Looper.getMainLooper()))
        {
            runnable.run();
        }
        else
        {
            final Handler handler = new Handler(looper);
            handler.post(runnable);
        }
        return;
    }
    
	/**
	 * Reached after scanChecker.prepare() from Close or back, and ends the dialog with plain
	 * dismiss().
	 */
	@Override
	public void onPrepared() 
	{
		finishDialog(false);
	}

	/**
	 * Shows the rows and the problem summary again and hides the detail page.
	 */
	public void showScanViews()
	{
		scanLayout.setVisibility(View.VISIBLE);
		insecureResultLayout.setVisibility(View.VISIBLE);
		insecureDetailsLayout.setVisibility(View.GONE );
	}
	
	/**
	 * Puts all three icons into the loading state; a single Animation instance drives all three
	 * rotations.
	 */
	@Override
	public void onReset()
	{
		final Animation rotate = AnimationUtils.loadAnimation(getContext(),
                R.anim.anim_cyclic_rotate);
		systemScanIcon.setImageResource(R.drawable.ic_sb_loading);
		systemScanIcon.startAnimation(rotate);
		deviceScanIcon.setImageResource(R.drawable.ic_sb_loading);
		deviceScanIcon.startAnimation(rotate);
		networkScanIcon.setImageResource(R.drawable.ic_sb_loading);
		networkScanIcon.startAnimation(rotate);
	}

	@Override
	public void onStatusUpdate(final ScanStatus status) 
	{
		// Scan id 1 is system, 2 device and 3 network. Each branch stops the spinner and stores
		// the status before picking an icon, so a status value with no case leaves the loading
		// image standing still. Status 1 shows a tick, 2 an alert plus the details marker, and
		// device 3 or network 4 and 5 a disabled icon with the description text.
		switch(status.getScanId())
		{
			case 1 :
			{
				systemScanIcon.clearAnimation();
				systemStatus = status;
				switch(status.getStatus())
				{
					case 1 :
					{
						systemScanIcon.setImageResource(R.drawable.ic_sb_tick);
						break;
					}
					case 2 :
					{
						systemScanIcon.setImageResource(R.drawable.ic_sb_red_alert);
						// getView() can be null if the update arrives before the view exists or
						// after it is gone.
						final View vw = getView();
						if(vw != null)
						{
							vw.findViewById(R.id.ivSystemScanResultDetails).setVisibility(View.VISIBLE);
						}
						break;
					}
					default:
					{
						break;
					}
				}
				break;
			}
			case 2 :
			{
				deviceScanIcon.clearAnimation();
				deviceStatus = status;
				switch(status.getStatus())
				{
					case 1 :
					{
						deviceScanIcon.setImageResource(R.drawable.ic_sb_tick);
						break;
					}
					case 2 :
					{
						deviceScanIcon.setImageResource(R.drawable.ic_sb_red_alert);
						final View vw = getView();
						if(vw != null)
						{
							vw.findViewById(R.id.ivDeviceScanResultDetails).setVisibility(View.VISIBLE);
						}
						break;
					}
					case 3 :
					{
						deviceScanIcon.setImageResource(R.drawable.ic_sb_sett_disable);
						deviceScanResult.setText(status.getDesc());
						break;
					}
					default:
					{
						break;
					}
				}
				break;
				
			}
			case 3 :
			{
				networkScanIcon.clearAnimation();
				networkStatus = status;
				switch(status.getStatus())
				{
					case 1 :
					{
						networkScanIcon.setImageResource(R.drawable.ic_sb_tick);
						break;
					}
					case 2 :
					{
						networkScanIcon.setImageResource(R.drawable.ic_sb_red_alert);
						final View vw = getView();
						if(vw != null)
						{
							vw.findViewById(R.id.ivNetworkScanResultDetails).setVisibility(View.VISIBLE);
						}
						break;
					}
					case 4 :
					case 5 :
					{
						networkScanIcon.setImageResource(R.drawable.ic_sb_sett_disable);
						networkScanResult.setText(status.getDesc());
						break;
					}
					default:
					{
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Decides from the three stored statuses, not from the one passed in. Any status 2 shows the
	 * problem summary and wires Close, Back and only the failing rows; otherwise the clean result
	 * is shown and the dialog closes after 1500 ms.
	 */
	@Override
	public void onScanFinished(ScanStatus status) 
	{
		// A result of 2 marks a scan that found a problem
		if(	(2 == networkStatus.getStatus())
			||(2 == systemStatus.getStatus())
			||(2 == deviceStatus.getStatus()))
		{
			final View vw = getView();
			if(vw != null)
			{
				vw.findViewById(R.id.btnCloseApp).setOnClickListener(this);
				vw.findViewById(R.id.btnBack).setOnClickListener(this);
				// Looked up here because showScanDetails depends on them.
				insecureDesc = (TextView)vw.findViewById(R.id.tvInsecureDesc);
				insecureTitle = (TextView)vw.findViewById(R.id.tvInsecureTitle);
				insecureResultLayout.setVisibility(View.VISIBLE);
				if(2 == systemStatus.getStatus())
				{
					vw.findViewById(R.id.llSystemScan).setOnClickListener(this);
				}
				if(2 == deviceStatus.getStatus())
				{
					vw.findViewById(R.id.llDeviceScan).setOnClickListener(this);
				}
				if(2 == networkStatus.getStatus())
				{
					vw.findViewById(R.id.llNetworkScan).setOnClickListener(this);
				}
			}
		}
		else
		{
			final View vw = getView();
			if(vw != null)
			{
				vw.findViewById(R.id.vgTitle).setVisibility(View.GONE);
			}
			scanLayout.setVisibility(View.GONE);
			insecureResultLayout.setVisibility(View.GONE);
			insecureDetailsLayout.setVisibility(View.GONE);
			secureResultLayout.setVisibility(View.VISIBLE);
			// Timer runs its task on a background thread, so the close is posted to the main
			// looper, where views and fragment transactions must run.
			final Handler handler = new Handler(Looper.getMainLooper());
			final TimerTask task = new TimerTask()
			{
				@Override
				public void run() 
				{
					handler.post(new Runnable()
					{
						@Override
						public void run() 
						{
							finishDialog(true);
						}
					});
				}
			};
			closeTimer = new Timer();
			// Keeps the clean result on screen for 1.5 seconds before closing; releaseScan cancels
			// it if the fragment is destroyed first.
			closeTimer.schedule(task, 1500);
		}
		
	}
}
