/*
 * Lets the user pick five media categories (images, videos, music, downloads, misc) and move them
 * between internal storage and the external card through the shared MoveDataManager. The process
 * type from the arguments picks the direction. restoreState shows free space and starts
 * SizeLoaderTask to fill in each row's size. The Move button checks storage permissions, opening a
 * wizard if needed, then hands the selection array and this fragment, as listener, to the manager.
 * onStateReset updates single rows as categories finish and onStateChange records the overall
 * outcome. Category indexes 0 to 4 mean the same thing in every array, switch and progress code
 * here.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.movetosdcard.R;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager.MoveStatus;
import com.bratavio.platform.antitheft.util.MoveDataCards;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ValueHolder;

/**
 * Receives move progress through the LicenseCallback methods onStateReset (one category finished)
 * and onStateChange (whole move finished).
 */
public class MoveDataFragment extends BaseFragment
		implements View.OnClickListener, LicenseCallback {

	private View rootView;

	private TextView headerText;
	private Button moveButton;
	private Button doneButton;
	private Button cancelButton;

	private LinearLayout imagesLayout;
	private LinearLayout musicLayout;
	private LinearLayout videosLayout;
	private LinearLayout downloadsLayout;
	private LinearLayout miscLayout;

	private CheckBox imagesCheck;
	private CheckBox musicCheck;
	private CheckBox videosCheck;
	private CheckBox downloadsCheck;
	private CheckBox miscCheck;

	private ProgressBar imagesProgress;
	private ProgressBar videosProgress;
	private ProgressBar musicProgress;
	private ProgressBar downloadsProgress;
	private ProgressBar miscProgress;

	private ImageView imagesStatus;
	private ImageView videosStatus;
	private ImageView musicStatus;
	private ImageView downloadsStatus;
	private ImageView miscStatus;

	private TextView imagesSize;
	private TextView videosSize;
	private TextView musicSize;
	private TextView downloadsSize;
	private TextView miscSize;

	/**
	 * Process-wide singleton, so a move started by an earlier instance of this fragment can still
	 * be running when a new instance is created.
	 */
	private final MoveDataManager moveManager = MoveDataManager.getInstance();

	/**
	 * Stays -1 only when there are no arguments; 0 selects moving to the external card and 1
	 * moving to internal storage.
	 */
	private int processType = -1;
	/**
	 * Overall status copied from the manager's MoveStatus; only the value 1 makes Done or Back
	 * return RESULT_OK.
	 */
	private int moveResult = 0;
	/**
	 * Bytes reported as moved, put into the result intent and shown in the header after
	 * completion.
	 */
	private long movedSize = 0;

	/**
	 * Per-category results keyed by category index, kept so onPostExecute can re-apply them after
	 * the size loader has redrawn the rows.
	 */
	private SparseArray<Integer> pendingResults = new SparseArray<>();
	/**
	 * Set once onStateChange fires; from then on onStart leaves the Move button as showResult left
	 * it.
	 */
	private boolean moveCompleted;

	/**
	 * Held so onDestroyView can cancel a load that is still running.
	 */
	private SizeLoaderTask sizeTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();

		if (args != null) {
			// Bundle.getInt returns 0 when the key is absent, so arguments without this key select
			// the move to the external card.
			processType = args.getInt("KEY_PROCESS_TYPE");
		}
		rootView = inflater.inflate(R.layout.frg_move_data, container, false);
		LogHelper.logMessage("CAT_MOVE_DATA", 1,
				"FrgMoveData : oncreateview : " + processType);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Checkbox state can survive a restart, so the button's enabled state is recomputed here;
		// after completion the result layout is kept instead.
		if (!moveCompleted) {
			updateMoveButton();
		}

	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {

		// finish() only asks the activity to close; the method goes on to bind views and restore
		// state.
		if (processType == -1) {
			getActivity().finish();
		}

		bindViews();
		restoreState();
	}

	/**
	 * Passes true when the manager reports a move in this same direction as running (status 2 for
	 * to-internal, 3 for to-external), the same test onPostExecute uses to reattach.
	 */
	private void restoreState() {

		if (processType == 1) {
			setupMoveToInternal(
					MoveDataManager.getInstance().getStatus() == 2);

		} else if (processType == 0) {
			setupMoveToExternal(
					MoveDataManager.getInstance().getStatus() == 3);
		}

	}

	private void setupMoveToInternal(boolean isError) {

		LogHelper.logMessage("CAT_MOVE_DATA", 1,
				"FrgMoveData :setMoveDataToInternal enters");

		long freeSpace = StorageUtils.getExternalFreeSpace(ApplicationManager.getAppContext());
		long totalSpace = StorageUtils.getExternalTotalSpace(ApplicationManager.getAppContext());

		// Percentage left on the card, e.g. 8 GB free of 32 GB gives 0.25 * 100 = 25 for the
		// header.
		int available = (int) (((float) freeSpace / totalSpace) * 100);

		headerText.setText(getString(R.string.msg_external_storage_left, available));
		moveButton.setText(R.string.btn_move_to_internal_storage);

		loadSizes(isError);
	}

	private void setupMoveToExternal(boolean isError) {
		LogHelper.logMessage("CAT_MOVE_DATA", 1,
				"FrgMoveData :setMoveDataToExternal enters");

		long freeSpace = StorageUtils.getInternalFreeSpace(ApplicationManager.getAppContext());
		long totalSpace = StorageUtils.getInternalTotalSpace(ApplicationManager.getAppContext());
		int available = 0;

		// Keeps available at 0 when total space is reported as 0 instead of dividing by zero.
		if (totalSpace > 0) {
			available = (int) (((float) freeSpace / totalSpace) * 100);
		}
		LogHelper.logMessage("CAT_MOVE_DATA", 1,
				"FrgMoveData : setMoveDataToExternal : " + totalSpace);

		headerText.setText(getString(R.string.msg_internal_storage_left, available));
		moveButton.setText(R.string.btn_move_to_sd_card);

		loadSizes(isError);
	}

	/**
	 * Without storage permissions and with no running move, sizes are not loaded: rows stay
	 * selectable with spinners and size labels hidden, and the permission wizard opens on Move.
	 */
	private void loadSizes(boolean isError) {
		if (!MoveDataCards.hasStoragePermissions() && !isError) {
			setGroupEnabled(imagesLayout, true);
			setGroupEnabled(downloadsLayout, true);
			setGroupEnabled(miscLayout, true);
			setGroupEnabled(musicLayout, true);
			setGroupEnabled(videosLayout, true);

			imagesProgress.setVisibility(View.GONE);
			videosProgress.setVisibility(View.GONE);
			miscProgress.setVisibility(View.GONE);
			musicProgress.setVisibility(View.GONE);
			downloadsProgress.setVisibility(View.GONE);

			imagesSize.setVisibility(View.GONE);
			videosSize.setVisibility(View.GONE);
			downloadsSize.setVisibility(View.GONE);
			musicSize.setVisibility(View.GONE);
			miscSize.setVisibility(View.GONE);
		} else {
			sizeTask = new SizeLoaderTask();
			// doInBackground runs off the main thread, while onPreExecute, onProgressUpdate and
			// onPostExecute run on the main thread where views may be touched.
			sizeTask.execute(isError);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaches this fragment as listener so manager callbacks do not reach views that are
		// about to be nulled; onPostExecute attaches it again later.
		if (MoveDataCards.isMoveDataInProgress()) {
			moveManager.clearMoveListener();
		}

		if (sizeTask != null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no reattaching
			// or result replay happens for this instance.
			sizeTask.cancel(true);
			sizeTask = null;
		}

		// View references are dropped here, which is why onProgressUpdate checks size and progress
		// views for null before using them.
		rootView = null;

		headerText = null;
		moveButton = null;
		doneButton = null;
		cancelButton = null;

		imagesLayout = null;
		videosLayout = null;
		musicLayout = null;
		downloadsLayout = null;
		miscLayout = null;

		imagesCheck = null;
		videosCheck = null;
		musicCheck = null;
		downloadsCheck = null;
		miscCheck = null;

		imagesProgress = null;
		videosProgress = null;
		musicProgress = null;
		downloadsProgress = null;
		miscProgress = null;

		imagesStatus = null;
		videosStatus = null;
		musicStatus = null;
		downloadsStatus = null;
		miscStatus = null;

		imagesSize = null;
		videosSize = null;
		musicSize = null;
		downloadsSize = null;
		miscSize = null;
	}

	/**
	 * Enables or disables a container and every descendant recursively, so a row's checkbox and
	 * labels grey out with it; a null group is ignored.
	 */
	private void setGroupEnabled(ViewGroup g, boolean enable) {
		if (g != null) {
			g.setEnabled(enable);
			for (int i = 0; i < g.getChildCount(); i++) {
				g.getChildAt(i).setEnabled(enable);
				if (g.getChildAt(i) instanceof ViewGroup) {
					setGroupEnabled((ViewGroup) g.getChildAt(i), enable);
				}
			}
		}
	}

	/**
	 * Must run before restoreState and before onStart, since every later method uses these fields
	 * without null checks.
	 */
	private void bindViews() {
		headerText = rootView.findViewById(R.id.tvHeader);
		moveButton = rootView.findViewById(R.id.btnMove);
		doneButton = rootView.findViewById(R.id.btnDone);
		cancelButton = rootView.findViewById(R.id.btnCancel);

		imagesCheck = rootView.findViewById(R.id.cbImages);
		videosCheck = rootView.findViewById(R.id.cbVideos);
		musicCheck = rootView.findViewById(R.id.cbMusic);
		downloadsCheck = rootView.findViewById(R.id.cbDownloads);
		miscCheck = rootView.findViewById(R.id.cbMisc);

		imagesLayout = rootView.findViewById(R.id.viewImages);
		musicLayout = rootView.findViewById(R.id.viewMusic);
		videosLayout = rootView.findViewById(R.id.viewVideos);
		downloadsLayout = rootView.findViewById(R.id.viewDownloads);
		miscLayout = rootView.findViewById(R.id.viewMisc);

		imagesProgress = rootView.findViewById(R.id.pbImages);
		videosProgress = rootView.findViewById(R.id.pbVideos);
		musicProgress = rootView.findViewById(R.id.pbMusic);
		downloadsProgress = rootView.findViewById(R.id.pbDownloads);
		miscProgress = rootView.findViewById(R.id.pbMisc);

		imagesStatus = rootView.findViewById(R.id.ivImagesStatus);
		videosStatus = rootView.findViewById(R.id.ivVideosStatus);
		musicStatus = rootView.findViewById(R.id.ivMusicStatus);
		downloadsStatus = rootView.findViewById(R.id.ivDownloadsStatus);
		miscStatus = rootView.findViewById(R.id.ivMisc);

		imagesSize = rootView.findViewById(R.id.tvImagesSize);
		videosSize = rootView.findViewById(R.id.tvVideosSize);
		musicSize = rootView.findViewById(R.id.tvMusicSize);
		downloadsSize = rootView.findViewById(R.id.tvDownloadsSize);
		miscSize = rootView.findViewById(R.id.tvMiscSize);

		setListeners();
	}

	private void setListeners() {
		// Starts disabled; updateMoveButton turns it on once at least one category is checked.
		moveButton.setEnabled(false);

		// Tapping anywhere on a row toggles its checkbox; rows disabled by the size loader or
		// during a move do not deliver these clicks.
		imagesLayout.setOnClickListener(this);
		videosLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		downloadsLayout.setOnClickListener(this);
		miscLayout.setOnClickListener(this);

		moveButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Every branch ends in updateMoveButton except the permission-wizard path, which returns
	 * early.
	 */
	@Override
	public void onClick(View v) {
		String cancelTracker = null;
		int id = v.getId();
		if (id == R.id.btnMove) {
			LogHelper.logMessage("CAT_MOVE_DATA", 1, "FrgMoveData : onclick : move operation  : ");
			// Opens the permission wizard with only the still-denied storage permissions;
			// onActivityResult for request 300 resumes the move when they are granted.
			if (!MoveDataCards.hasStoragePermissions()) {
				Intent walkintent = PermissionUtil.createWizardIntent(getActivity());
				if (walkintent != null) {
					Bundle b = new Bundle();
					b.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY,
							PermissionUtil.getDeniedPermissions(getContext(),
									MoveDataCards.getStoragePermissions()));
					walkintent.putExtra("EXTRA_FRAGMENT_ARGS", b);
					startActivityForResult(walkintent, 300);
				}
				return;
			}
			startMove();
		} else if (id == R.id.viewImages) {
			imagesCheck.toggle();
		} else if (id == R.id.viewVideos) {
			videosCheck.toggle();
		} else if (id == R.id.viewMusic) {
			musicCheck.toggle();
		} else if (id == R.id.viewDownloads) {
			downloadsCheck.toggle();
		} else if (id == R.id.viewMisc) {
			miscCheck.toggle();
		} else if (id == R.id.btnDone) {
			LogHelper.logMessage("CAT_MOVE_DATA", 1, "FrgMoveData : onclick : done operation  : ");
			// Only a finished move with overall status 1 returns RESULT_OK with the moved size; a
			// partial move returns RESULT_CANCELED even though its size was shown.
			if (moveCompleted && moveResult == 1) {
				Intent intent = new Intent();
				intent.putExtra("EXTRA_MOVED_SIZE", movedSize);
				getActivity().setResult(Activity.RESULT_OK, intent);
			} else {
				getActivity().setResult(Activity.RESULT_CANCELED);
			}
			getActivity().finish();
		} else if (id == R.id.btnCancel) {
			// cancelTracker stays null for any other process type and is sent that way as the
			// event label.
			if (processType == 1) {
				cancelTracker = ResourceHelper.getStringResource(
						R.string.phone_ga_move_data_to_internal_cancel);
			} else if (processType == 0) {
				cancelTracker = ResourceHelper.getStringResource(
						R.string.phone_ga_move_data_to_external_cancel);
			}
			AnalyticsTracker.getInstance().sendEvent("Storage", "Functionality",
					cancelTracker, null);
			moveManager.cancelMove();
			LogHelper.logMessage("CAT_MOVE_DATA", 1, "FrgMoveData : onclick : cancel operation  : ");
		}

		// Re-evaluates the Move button after row toggles change the selection.
		updateMoveButton();

	}

	/**
	 * Enables Move when at least one of the five checkboxes is checked.
	 */
	private void updateMoveButton() {
		if (isImagesChecked() || isMusicChecked() || isVideosChecked()
				|| isDownloadsChecked() || isMiscChecked()) {
			moveButton.setEnabled(true);
		} else {
			moveButton.setEnabled(false);
		}
	}

	private boolean isImagesChecked() {
		return imagesCheck.isChecked();
	}

	private boolean isVideosChecked() {
		return videosCheck.isChecked();
	}

	private boolean isMusicChecked() {
		return musicCheck.isChecked();
	}

	private boolean isDownloadsChecked() {
		return downloadsCheck.isChecked();
	}

	private boolean isMiscChecked() {
		return miscCheck.isChecked();
	}

	/**
	 * Starts a move only while the manager status is 1; in any other state the click does nothing
	 * visible.
	 */
	private void startMove() {
		LogHelper.logMessage("CAT_MOVE_DATA", 1,
				"Move clicked : " + moveManager.getStatus());

		if (moveManager.getStatus() == 1) {
			// Picks the analytics message for the direction; any type other than 1 counts as
			// internal-to-external.
			int id = R.string.phone_ga_moving_from_external_to_internal;

			if (processType != 1){
				id = R.string.phone_ga_moving_from_internal_to_external;
			}
			AnalyticsTracker.getInstance().sendEvent("Storage", "Functionality",
					getString(id, buildSelectedTypesLabel()), null);

			// The boolean array follows the category order used everywhere here; on a false return
			// the selection screen stays as it is.
			boolean result = moveManager.moveDataFiles(getSelectedTypes(), processType, this);

			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"moving started : " + result);

			if (result) {
				showProgressViews();
			}

		}

	}

	/**
	 * Joins the checked category labels with commas, e.g. images and music give "Images, Music, ",
	 * trimmed by two characters to "Images, Music". It needs at least one checked box, since an
	 * empty builder would be cut at length -2 and throw.
	 */
	private String buildSelectedTypesLabel() {
		StringBuilder builder = new StringBuilder();

		boolean[] s = getSelectedTypes();

		if (s[0]) {
			builder.append(getString(R.string.lbl_images)).append(", ");
		}
		if (s[1]) {
			builder.append(getString(R.string.lbl_videos)).append(", ");
		}
		if (s[2]) {
			builder.append(getString(R.string.lbl_music)).append(", ");
		}
		if (s[3]) {
			builder.append(getString(R.string.lbl_downloads)).append(", ");
		}
		if (s[4]) {
			builder.append(getString(R.string.lbl_miscellaneous)).append(", ");
		}
		return builder.substring(0, builder.length() - 2);
	}

	/**
	 * Disables only the row containers so taps stop toggling, shows spinners and hides sizes for
	 * checked rows, and leaves Cancel as the only button.
	 */
	private void showProgressViews() {
		imagesLayout.setEnabled(false);
		videosLayout.setEnabled(false);
		musicLayout.setEnabled(false);
		downloadsLayout.setEnabled(false);
		miscLayout.setEnabled(false);
		if (isImagesChecked()) {
			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"FrgMoveData : showProgressView for image");
			imagesProgress.setVisibility(View.VISIBLE);
			imagesSize.setVisibility(View.GONE);
		}
		if (isVideosChecked()) {
			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"FrgMoveData : showProgressView for video");
			videosProgress.setVisibility(View.VISIBLE);
			videosSize.setVisibility(View.GONE);
		}
		if (isMusicChecked()) {
			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"FrgMoveData : showProgressView for music");
			musicProgress.setVisibility(View.VISIBLE);
			musicSize.setVisibility(View.GONE);
		}
		if (isDownloadsChecked()) {
			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"FrgMoveData : showProgressView for download");
			downloadsProgress.setVisibility(View.VISIBLE);
			downloadsSize.setVisibility(View.GONE);
		}
		if (isMiscChecked()) {
			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"FrgMoveData : showProgressView for misc");
			miscProgress.setVisibility(View.VISIBLE);
			miscSize.setVisibility(View.GONE);
		}

		doneButton.setVisibility(View.GONE);
		moveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Index order images, videos, music, downloads, misc matches the category codes handled by
	 * applyResult, onStateReset and the size loader.
	 */
	private boolean[] getSelectedTypes() {
		boolean[] result = {isImagesChecked(), isVideosChecked(),
				isMusicChecked(), isDownloadsChecked(), isMiscChecked()};
		return result;

	}

	/**
	 * Returns null for a process type that is neither 0 nor 1.
	 */
	@Override
	public String getScreenName() {
		String name = null;
		if (processType == 0) {
			name = "Storage : " + getString(R.string.phone_ga_move_data_to_external);
		} else if (processType == 1) {
			name = "Storage : " + getString(R.string.phone_ga_move_data_to_internal);
		}
		return name;
	}

	@Override
	public void onStateChange(ValueHolder valueHolder) {
		LogHelper.logMessage("CAT_MOVE_DATA", 1, "Moving Completed");

		// The payload is assumed to be a MoveStatus; any other type fails the cast.
		MoveStatus result = (MoveStatus) valueHolder.getPayload();

		moveCompleted = true;
		moveResult = result.getOverallStatus();
		movedSize = result.getSize();

		showResult();
	}

	/**
	 * Shows the success message with the moved size when status is 1 or when any bytes moved, e.g.
	 * a failed move that still moved 500 MB reports 500 MB. The failure text appears only for a
	 * non-1 status with zero bytes.
	 */
	private void showResult() {
		doneButton.setVisibility(View.VISIBLE);
		moveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

		LogHelper.logMessage("CAT_MOVE_DATA", 1,
				"FrgMoveData : showResult enters  : " + moveResult + " : " + movedSize);
		if (moveResult == 1) {
			headerText.setText(ResourceHelper.getFormattedString(
					R.string.msg_moved_success, ByteSizes.formatBytesShort(movedSize)));
		} else if (0 != movedSize) {
			headerText.setText(ResourceHelper.getFormattedString(
					R.string.msg_moved_success, ByteSizes.formatBytesShort(movedSize)));
		} else {
			headerText.setText(ResourceHelper.getStringResource(
					R.string.msg_failed_to_move_data));
		}
	}

	/**
	 * Routes a category index to that row's spinner, status icon and size label; unknown indexes
	 * are ignored.
	 */
	private void applyResult(int id, int result) {
		switch (id) {
		// For images
		case 0:
			updateRow(imagesProgress, imagesStatus, imagesSize, result);
			break;

		// For video files
		case 1:
			updateRow(videosProgress, videosStatus, videosSize, result);
			break;

		// For music files
		case 2:
			updateRow(musicProgress, musicStatus, musicSize, result);
			break;

		// For download files
		case 3:
			updateRow(downloadsProgress, downloadsStatus, downloadsSize, result);
			break;
		// For misc files
		case 4:
			updateRow(miscProgress, miscStatus, miscSize, result);
			break;

		default:

			break;
		}
	}

	/**
	 * Called as each category finishes: the holder's code names the category and the matching
	 * status is read from the MoveStatus payload.
	 */
	@Override
	public void onStateReset(ValueHolder valueHolder) {

		MoveStatus result = (MoveStatus) valueHolder.getPayload();

		int id = valueHolder.getCode();

		// Stays -1 for an unknown code, which updateRow would draw as a cross, though applyResult
		// ignores unknown codes.
		int operationResult = -1;

		switch (id) {
			case 0:
				operationResult = result.getImagesStatus();
				break;

			case 1:
				operationResult = result.getVideoStatus();
				break;

			case 2:
				operationResult = result.getMusicStatus();
				break;

			case 3:
				operationResult = result.getDownloadStatus();
				break;

			case 4:
				operationResult = result.getMiscStatus();
				break;

			default:

			break;
		}

		applyResult(id, operationResult);

		// Saved so the size loader's onPostExecute can redraw this row after it overwrites it with
		// a size.
		pendingResults.put(id, operationResult);

	}

	/**
	 * Result -2 shows the spinner, 1 a tick and -1 a cross; any other value leaves the row
	 * unchanged.
	 */
	private void updateRow(ProgressBar progress, ImageView status,
			TextView sizeText, int result) {

		LogHelper.logMessage("DATA_WIPE", 1, "Result : " + result);
		switch (result) {
		case -2:
			progress.setVisibility(View.VISIBLE);
			status.setVisibility(View.GONE);
			sizeText.setVisibility(View.GONE);
			break;
		case 1:
			progress.setVisibility(View.GONE);
			status.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.GONE);
			status.setImageResource(R.drawable.phone_ic_correct);
			break;
		case -1:
			progress.setVisibility(View.GONE);
			status.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.GONE);
			status.setImageResource(R.drawable.ic_close_small);
			break;
		}

	}

	@Override
	public boolean onBackPressed() {
		// Sets the same activity result as the Done button before the base class handles Back.
		if (moveCompleted && moveResult == 1) {
			Intent intent = new Intent();
			intent.putExtra("EXTRA_MOVED_SIZE", movedSize);
			getActivity().setResult(Activity.RESULT_OK, intent);
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED);
		}
		return super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 300, the permission wizard launched from onClick, is handled.
		switch (requestCode) {
		case 300:
			if (MoveDataCards.hasStoragePermissions()) {
				// With permissions now granted, the move starts with the selection the user made
				// before the wizard.
				ApplicationManager.getInstance().setVolume(39);
				startMove();
			} else {
				// Permissions were still denied: wizard state is cleared and every checkbox is
				// unchecked, so updateMoveButton disables Move.
				PermissionUtil.clearState();
				imagesCheck.setChecked(false);
				downloadsCheck.setChecked(false);
				miscCheck.setChecked(false);
				musicCheck.setChecked(false);
				videosCheck.setChecked(false);
				updateMoveButton();
			}
			break;
		}
	}

	/**
	 * Measures each category on a background thread and publishes its index once that size is
	 * ready; the byte fields are written in doInBackground and read in onProgressUpdate.
	 */
	private class SizeLoaderTask extends AsyncTask<Boolean, Integer, Void> {
		private long imagesBytes = 0;
		private long videosBytes = 0;
		private long musicBytes = 0;
		private long downloadsBytes = 0;
		private long miscBytes = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imagesProgress.setVisibility(View.VISIBLE);
			imagesSize.setVisibility(View.GONE);
			videosProgress.setVisibility(View.VISIBLE);
			videosSize.setVisibility(View.GONE);
			musicProgress.setVisibility(View.VISIBLE);
			musicSize.setVisibility(View.GONE);
			downloadsProgress.setVisibility(View.VISIBLE);
			downloadsSize.setVisibility(View.GONE);
			miscProgress.setVisibility(View.VISIBLE);
			miscSize.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Boolean... params) {

			boolean isError = params[0];

			// When moving to internal storage (type 1) the sizes come from the external card,
			// otherwise from internal storage.
			boolean isExternal = (processType == 1);

			if (isError) {

				// Categories already flagged in the running task are not measured, so their rows
				// are not redrawn with sizes.
				boolean[] alreadyDoneOperations = MoveDataManager.getInstance().getCurrentTaskFlags();

				boolean imagesDone = false;
				boolean videosDone = false;
				boolean musicDone = false;
				Boolean downloadsDone = false;
				boolean miscDone = false;

				// With no flags from the manager, all five categories are measured as in the
				// normal path.
				if (alreadyDoneOperations != null) {
					imagesDone = alreadyDoneOperations[0];
					videosDone = alreadyDoneOperations[1];
					musicDone = alreadyDoneOperations[2];
					downloadsDone = alreadyDoneOperations[3];
					miscDone = alreadyDoneOperations[4];
				}

				if (!imagesDone) {
					if (isExternal) {
						imagesBytes = moveManager.getExternalImagesSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Images : " + imagesBytes);
					} else {
						imagesBytes = moveManager.getInternalImagesSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "Internal Images : " + imagesBytes);
					}
					publishProgress(0);
				}

				if (!videosDone) {
					if (isExternal) {
						videosBytes = moveManager.getExternalVideosSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Video : " + videosBytes);
					} else {
						videosBytes = moveManager.getInternalVideosSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "Internal Video : " + videosBytes);
					}
					publishProgress(1);
				}

				if (!musicDone) {
					if (isExternal) {
						musicBytes = moveManager.getExternalMusicSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Music : " + musicBytes);
					} else {
						musicBytes = moveManager.getInternalMusicSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "Internal Music : " + musicBytes);
					}
					publishProgress(2);
				}

				if (!downloadsDone) {
					if (isExternal) {
						downloadsBytes = moveManager.getExternalDownloadsSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1,
								"External Downloads : " + downloadsBytes);
					} else {
						downloadsBytes = moveManager.getInternalDownloadsSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1,
								"Internal Downloads : " + downloadsBytes);
					}
					publishProgress(3);
				}

				if (!miscDone) {
					if (isExternal) {
						miscBytes = moveManager.getExternalMiscSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Misc : " + miscBytes);
					} else {
						miscBytes = moveManager.getInternalMiscSize();
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Misc : " + miscBytes);
					}
					publishProgress(4);
				}

			} else {
				// Normal path: all five sizes are read in category order, each followed by
				// publishProgress so rows fill in one by one.
				if (isExternal) {
					imagesBytes = moveManager.getExternalImagesSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Images : " + imagesBytes);
					publishProgress(0);

					videosBytes = moveManager.getExternalVideosSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Video : " + videosBytes);
					publishProgress(1);

					musicBytes = moveManager.getExternalMusicSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Music : " + musicBytes);
					publishProgress(2);

					downloadsBytes = moveManager.getExternalDownloadsSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Downloads : " + downloadsBytes);
					publishProgress(3);

					miscBytes = moveManager.getExternalMiscSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "External Misc : " + miscBytes);
					publishProgress(4);
				} else {
					imagesBytes = moveManager.getInternalImagesSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "Internal Images : " + imagesBytes);
					publishProgress(0);

					videosBytes = moveManager.getInternalVideosSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "Internal Video : " + videosBytes);
					publishProgress(1);

					musicBytes = moveManager.getInternalMusicSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "Internal Music : " + musicBytes);
					publishProgress(2);

					downloadsBytes = moveManager.getInternalDownloadsSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "Internal Downloads : " + downloadsBytes);
					publishProgress(3);

					miscBytes = moveManager.getInternalMiscSize();
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "Internal Misc : " + miscBytes);
					publishProgress(4);
				}

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"onProgressUpdate : " + values[0] + " : " + getId() + " :"
							+ getTag() + " :");

			// A category with zero bytes is greyed out so it cannot be selected; a non-zero size
			// enables it again.
			switch (values[0]) {
			case 0:
				if (imagesBytes == 0) {
					setGroupEnabled(imagesLayout, false);
				} else {
					setGroupEnabled(imagesLayout, true);
				}
				// The fragment's view may already be destroyed when this runs, leaving these
				// fields null.
				if (imagesSize != null) {
					imagesSize.setText(ByteSizes.formatBytesShort(imagesBytes));
					imagesSize.setVisibility(View.VISIBLE);
				}
				if (imagesProgress != null) {
					imagesProgress.setVisibility(View.GONE);
				}

				break;
			case 1:
				if (videosBytes == 0) {
					setGroupEnabled(videosLayout, false);
				} else {
					setGroupEnabled(videosLayout, true);
				}
				if (videosSize != null) {
					videosSize.setText(ByteSizes.formatBytesShort(videosBytes));
					videosSize.setVisibility(View.VISIBLE);
				}
				if (videosProgress != null) {
					videosProgress.setVisibility(View.GONE);
				}
				break;

			case 2:
				if (musicBytes == 0) {
					setGroupEnabled(musicLayout, false);
				} else {
					setGroupEnabled(musicLayout, true);
				}
				if (musicSize != null) {
					musicSize.setText(ByteSizes.formatBytesShort(musicBytes));
					musicSize.setVisibility(View.VISIBLE);
				}
				if (musicProgress != null) {
					musicProgress.setVisibility(View.GONE);
				}
				break;

			case 3:
				if (downloadsBytes == 0) {
					setGroupEnabled(downloadsLayout, false);
				} else {
					setGroupEnabled(downloadsLayout, true);
				}
				if (downloadsSize != null) {
					downloadsSize.setText(ByteSizes.formatBytesShort(downloadsBytes));
					downloadsSize.setVisibility(View.VISIBLE);
				}
				if (downloadsProgress != null) {
					downloadsProgress.setVisibility(View.GONE);
				}
				break;

			case 4:
				if (miscBytes == 0) {
					setGroupEnabled(miscLayout, false);
				} else {
					setGroupEnabled(miscLayout, true);
				}
				if (miscSize != null) {
					miscSize.setText(ByteSizes.formatBytesShort(miscBytes));
					miscSize.setVisibility(View.VISIBLE);
				}
				if (miscProgress != null) {
					miscProgress.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"FrgMoveData : onCancelled :");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"FrgMoveData : onPostExecute :" + moveCompleted);
			if (moveCompleted) {
				showResult();

				// Re-applies each saved category result and re-enables that row so its icon is not
				// greyed out.
				if (pendingResults != null) {
					Integer id;
					Integer opResult;
					int size = pendingResults.size();
					for (int i = 0; i < size; i++) {
						id = pendingResults.keyAt(i);
						opResult = pendingResults.get(id);

						LogHelper.logMessage("CAT_MOVE_DATA", 1,
								"operation id: " + id + " : " + opResult);

						applyResult(id, opResult);

						switch (id) {

						case 0:
							setGroupEnabled(imagesLayout, true);
							break;

						case 1:
							setGroupEnabled(videosLayout, true);
							break;

						case 2:
							setGroupEnabled(musicLayout, true);
							break;

						case 3:
							setGroupEnabled(downloadsLayout, true);
							break;
						case 4:
							setGroupEnabled(miscLayout, true);
							break;
						default:

							break;
						}
					}
				}

				// setGroupEnabled above also enabled the containers, so they are disabled again to
				// stop taps from toggling checkboxes after completion.
				imagesLayout.setEnabled(false);
				videosLayout.setEnabled(false);
				musicLayout.setEnabled(false);
				downloadsLayout.setEnabled(false);
				miscLayout.setEnabled(false);
			}

			boolean inProcess = false;

			if (processType == 1) {
				inProcess = MoveDataManager.getInstance().getStatus() == 2;
			} else if (processType == 0) {
				inProcess = MoveDataManager.getInstance().getStatus() == 3;
			}

			LogHelper.logMessage("CAT_MOVE_DATA", 1,
					"FrgMoveData : already running process :" + inProcess);

			// A running move restores the checked categories from the manager's task flags,
			// switches to the progress layout and listens again.
			if (inProcess) {
				headerText.setText(R.string.msg_moving);
				MoveDataManager moveManager = MoveDataManager.getInstance();

				boolean[] operations = moveManager.getCurrentTaskFlags();

				if (operations != null) {
					if (operations[0]) {
						imagesCheck.setChecked(true);
					}
					if (operations[1]) {
						videosCheck.setChecked(true);
					}
					if (operations[2]) {
						musicCheck.setChecked(true);
					}
					if (operations[3]) {
						downloadsCheck.setChecked(true);
					}
					if (operations[4]) {
						miscCheck.setChecked(true);
					}

				}

				showProgressViews();
				// Attaches this fragment again after onDestroyView cleared the listener for the
				// earlier view.
				moveManager.setMoveListener(MoveDataFragment.this);
				// Asks the manager to push its current progress so rows that finished while
				// detached can be updated.
				moveManager.updateProgress();

			}

		}

	}

}
