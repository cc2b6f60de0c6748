/*
 * Shows a checklist of TRAI categories read from a string array resource and lets the user tick
 * some, then request blocking or unblocking of the ticked ones through a registration dialog.
 * onCreate makes an empty adapter and starts a background task that publishes one CategoryItem at
 * a time to the main thread, where each is appended to the adapter. Tapping a row flips its item
 * and a shared counter, and that counter enables or disables both buttons. A button tap turns the
 * ticked rows into 1-based numbers inside a message, logs, sends an analytics event, and opens a
 * dual-SIM or single-SIM dialog.
 */
package com.bratavio.platform.callblockui.ui.trai;

import com.bratavio.lib.logging.LogHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.dialogs.DualSimDialogFragment;
import com.bratavio.platform.callblockui.ui.dialogs.TraiRegisterDialog;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.holders.CheckBoxHolder;
import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TraiCategoriesFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * This is the number of checked categories. It is reset to zero in onCreate, where the
	 * adapter starts empty.
	 */
	private short selectedCount;
	private Button blockButton;
	private Button unblockButton;
	/**
	 * Created in onCreate rather than onCreateView, so loaded items and their ticks outlive a view
	 * rebuild and are reattached to the new RecyclerView.
	 */
	private CategoryAdapter adapter;
	/**
	 * Kept so a later call to startLoadingCategories can cancel the earlier load before starting
	 * another.
	 */
	private LoadCategoriesTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new CategoryAdapter();
		selectedCount=0;
		// Loading starts before any view exists; items go straight into the adapter, and the list
		// shows them once onCreateView attaches it.
		startLoadingCategories();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((BaseActionBarActivity)getActivity()).setTitle(getString(R.string.title_trai_selective_block));

	}

	private void startLoadingCategories() {
		if(loadTask != null){
			loadTask.cancel(true);
		}
		loadTask = new LoadCategoriesTask(this);
		// The thread pool executor lets this load run at once instead of waiting behind other
		// tasks on the default serial executor.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frg_trai_categories, container, false);

		blockButton = (Button)view.findViewById(R.id.btnBlock);
		blockButton.setOnClickListener(this);
		unblockButton = (Button)view.findViewById(R.id.btnUnblock);
		unblockButton.setOnClickListener(this);
		// selectedCount survives view recreation, so the rebuilt buttons take their enabled state
		// from it instead of from the layout.
		blockButton.setEnabled(selectedCount > 0);
		unblockButton.setEnabled(selectedCount > 0);
		
		RecyclerView recList = (RecyclerView)view.findViewById(R.id.lstCategories);
		recList.setLayoutManager(new LinearLayoutManager(getActivity()));
		recList.setHasFixedSize(true);
		recList.addItemDecoration(new DividerItemDecoration(getActivity(), false));

		recList.setAdapter(adapter);

		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		blockButton = null;
		unblockButton = null;
	}
	
	@Override
	public void onClick(View view) {
		
		int buttonId = view.getId();
		// When CallBlockController.canShowDialog() is false, neither button opens a dialog; only
		// PermissionUtil.clearState() is called.
		if(!CallBlockController.canShowDialog()) {
	           PermissionUtil.clearState();
	       } else if (R.id.btnBlock == buttonId) {
			showReportDialog(1);
		} else if (R.id.btnUnblock == buttonId) {
			showReportDialog(2);
		}
	}
	
	private void addCategory(CategoryItem categoryItem) {
		// Called on the main thread from onProgressUpdate; notifying the single inserted index at
		// size-1 avoids rebinding the whole list.
		adapter.items.add(categoryItem);
		adapter.notifyItemInserted(adapter.items.size() -1);
	}
	
	private class CategoryAdapter extends RecyclerView.Adapter
	implements View.OnClickListener
	{

		/**
		 * List positions double as category numbers: position 0 is reported as 1 by
		 * buildSelectedList.
		 */
		ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// The cast holds because createHolder is the only place holders are made.
			bindItem((CheckBoxHolder)holder, position);
		}

		public CheckBoxHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_single_text_checkbox, parent, false);
			CheckBoxHolder holder = new CheckBoxHolder(view);
			holder.caption = (TextView)view.findViewById(R.id.tvTitle);
			holder.checkBox = (CheckBox) view.findViewById(R.id.cbSelected);
			return holder;
		}

		public void bindItem(CheckBoxHolder holder, int position) {
			CategoryItem item = items.get(position);
			holder.caption.setText(item.title);
			holder.checkBox.setChecked(item.checked);
			
			holder.caption.setTag(item.title);
			// One listener, the adapter itself, serves every row; the holder stored as the row's
			// tag is how onClick finds which row was tapped.
			holder.itemView.setOnClickListener(this);
			holder.itemView.setTag(holder);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public CategoryItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public void onClick(View v) {
			CheckBoxHolder itemHolder = (CheckBoxHolder)v.getTag();

			// getAdapterPosition gives the row's current position rather than the one it had when
			// bound.
			int adapterPosition = itemHolder.getAdapterPosition();
			CategoryItem categoryItem = adapter.getItem(adapterPosition);

			// The item is flipped first and the view then copies its new state, so model and
			// checkbox agree.
			categoryItem.setChecked(!categoryItem.isChecked());

			itemHolder.checkBox.setChecked(categoryItem.isChecked());
			
			// The counter moves with each flip, so it equals the number of ticked items as long as
			// ticks change only through this method.
			if(categoryItem.isChecked())
			{
				selectedCount++;
			}
			else
			{
				selectedCount--;
			}
			
			// Block/unblock are only available while at least one category is selected
			if(selectedCount > 0 )
			{
				blockButton.setEnabled(true);
				unblockButton.setEnabled(true);
			}
			else
			{
				blockButton.setEnabled(false);
				unblockButton.setEnabled(false);
			}
		}

	}

	class CategoryItem extends SelectionState{
		public String title;
		public boolean checked;
		
		public CategoryItem(String title, boolean checked){
			this.title = title;
			this.checked = checked;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	private class LoadCategoriesTask extends AsyncTask<Void, CategoryItem, Void>{
		/**
		 * A weak reference keeps the background task from holding the fragment in memory; each
		 * step checks get() for null before using it.
		 */
		private WeakReference<TraiCategoriesFragment> fragmentRef;


		public LoadCategoriesTask(TraiCategoriesFragment fragment){
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
			if(fragmentRef.get() == null){
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			return loadCategories(params);
		}

		protected Void loadCategories(Void... params)
		{
			if(fragmentRef.get() != null){
				// The null check above runs once, before the loop; each entry of the array becomes
				// an unticked item.
				String[] arrCategoryItems = ResourceHelper.getStringArray(R.array.trai_partially_block_categories);

				for (String item : arrCategoryItems) {
					// publishProgress hands each item to onProgressUpdate on the main thread, so
					// the adapter list is only changed there.
					publishProgress(new CategoryItem(item, false));
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(CategoryItem... values) {

			addCategoryItem(values);

		}

		protected void addCategoryItem(CategoryItem... values){
			if(fragmentRef.get() != null){
				// Only values[0] is used, which matches publishProgress being called with exactly
				// one item.
				fragmentRef.get().addCategory(values[0]);
			}
		}
	}

	@Override
	public String getScreenName()
	{
		return "TRAI" + getString(R.string.analytics_trai_category);
	}

	// Builds the 1-based numbers of the checked categories, joined by the separator
	private String buildSelectedList()
	{
		// Example: with rows 1 and 3 ticked (positions 0 and 2) the builder holds a space, "1",
		// the separator, "3", and the separator again before the trim below.
		StringBuilder selectedItemList = new StringBuilder();
		String separatorString = " ";
		selectedItemList.append(separatorString);
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (adapter.getItem(i).isChecked()) {
				selectedItemList.append(i + 1);
				selectedItemList.append(ResourceHelper.getStringResource(R.string.msg_trai_register_option_separator));
			}
		}
		// Only the single last character is removed; with nothing ticked this deletes the leading
		// space and returns an empty string.
		selectedItemList.deleteCharAt(selectedItemList.length()-1);
		return selectedItemList.toString();
	}

	// iFlag: 1 = block, 2 = unblock
	private void showReportDialog(int iFlag) {
		BaseDialogFragment p_dialog = null;
		String p_strAckMsg = "";
		StringBuilder p_StrFinalMessage = new StringBuilder("");
		String analyticEvent = "";
		if (1 == iFlag) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1,
						"TRAI: Report Category: showReportDialog(): Request is block");

			}
			// Block requests use the stop heading followed by the ticked numbers; the unblock
			// branch uses the start heading instead.
			p_StrFinalMessage = new StringBuilder(getString(R.string.msg_trai_register_stop_heading));
			p_StrFinalMessage.append(buildSelectedList());
			p_strAckMsg = getString(R.string.msg_trai_partial_block_confirmation);
			analyticEvent = getString(R.string.analytics_trai_partial_block);
			// Each branch sends its own analytics event, named by a string resource.
			AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", analyticEvent, null); 
		} else if (2 == iFlag) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1,
						"TRAI: Report Category: showReportDialog(): Request is unblock");

			}
			p_StrFinalMessage = new StringBuilder(getString(R.string.msg_trai_register_start_heading));
			p_StrFinalMessage.append(buildSelectedList());
			p_strAckMsg = getString(R.string.msg_trai_partial_unblock_confirmation);
			analyticEvent = getString(R.string.analytics_trai_partial_unblock);
			AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", analyticEvent, null); 
		}
		
		// Stays false if TelephonyInfo throws a SecurityException, which is caught and ignored, so
		// that case falls back to the single-SIM dialog.
		boolean isDualSimPresent = false;
		try
        {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
            isDualSimPresent = telephonyInfo.isDualSimConfigured();
        }
        catch(SecurityException securityException)
        {
        	
        }
		if(isDualSimPresent){
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1,
						"TRAI: Report Category: showReportDialog(): Dual Sim is Present");
			}
			// Both dialog types receive the same finished message and acknowledgement text; only
			// the class depends on whether dual SIM is configured.
			p_dialog = new DualSimDialogFragment(
					p_StrFinalMessage.toString(), p_strAckMsg);
		}else{
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1,
						"TRAI: Report Category: showReportDialog(): Dual Sim is not present");
			}
			p_dialog = new TraiRegisterDialog(
					p_StrFinalMessage.toString(), p_strAckMsg);
		}
		
		// The title is set before the dialog is passed to the hosting activity to be shown.
		p_dialog.setTitle(R.string.title_trai_selective_block);
		((BaseActionBarActivity)getActivity()).showFragment(p_dialog, null);
	}

}
