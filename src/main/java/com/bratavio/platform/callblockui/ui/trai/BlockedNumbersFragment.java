/*
 * Shows the user's blocked keywords in a RecyclerView and lets them add or remove entries. The
 * adapter is created in onCreate, and onCreateView attaches it and starts LoadKeywordsTask, which
 * fetches the list from CallBlockerSdk in the background and replaces the adapter's contents. The
 * action-bar add item opens AddKeywordDialog while fewer than 50 entries exist, and its positive
 * button validates and appends the entry. Each row's close button calls CallBlockerSdk and drops
 * that row. keywordCount mirrors the list size after every change, and updateEmptyView shows
 * blankView whenever the list is empty.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.dialogs.AddKeywordDialog;
import com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.holders.BadgeHolder;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.blocker.CallBlockerSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fragment that lists the blocked keywords and lets the user add or remove them
 */
public class BlockedNumbersFragment extends SettingsListFragment implements BaseActionBarActivity.ActionItemListener
{
	/**
	 * Created once per fragment instance in onCreate, so onCreateView can attach the same instance
	 * each time the view is rebuilt.
	 */
	private KeywordAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Holds only the latest load; loadKeywords cancels any earlier task before replacing this
	 * reference.
	 */
	private LoadKeywordsTask loadTask;
	/**
	 * Kept equal to adapter.keywords.size() after each add, remove and load; onItemSelected
	 * compares it with the limit of 50.
	 */
	private int keywordCount;
	/**
	 * Null until onCreateView finds it and again after onDestroyView, so every use goes through
	 * updateEmptyView's null check.
	 */
	private View blankView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_cb_block_keyword_heding));
		addAddButton();
	}

	private void addAddButton()
	{
        // Id 1 is the value onItemSelected matches to open the add dialog, and this fragment is
        // registered as the listener.
        BaseActionBarActivity.ActionItem itemAdd = new BaseActionBarActivity.ActionItem(1, null, R.drawable.ic_add_white, false, this);
	    ((BaseActionBarActivity) getActivity()).addMenuItem(itemAdd);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adapter = new KeywordAdapter();
	}

	private void showAddKeywordDialog()
	{
		AddKeywordDialog dialog = new AddKeywordDialog();
		dialog.setTitle(R.string.lbl_cb_block_keyword_heding);
		// Only the positive button has a callback; cancelling just closes the dialog.
		dialog.setPositiveButton(R.string.btn_add, addKeywordListener);
		dialog.setNegativeButton(R.string.btn_cancel, null);
		replaceFragment(dialog, null);
	}

	private ButtonCallback addKeywordListener = new ButtonCallback()
	{

		@Override
		public boolean onPositive(DialogFragment fragment)
		{
			String number = ((AddKeywordDialog) fragment).getKeyword();
			// Any non-empty entry returns true even when validation rejects it; only a null or
			// empty entry returns false.
			if(number != null && number.length() != 0)
			{
				// Only status 0 appends: for example "ab" gives status 1, so a toast is shown and
				// the list stays unchanged.
				if(validateKeyword(number) == 0)
				{
					//Analytics report
					String analyticsLabel = getString(R.string.analytics_cb_block_keyword);
					AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", analyticsLabel, null);
					CallBlockerSdk.getSmsBlockCount(number);
					adapter.keywords.add(number);
					// Refresh the count so the next add attempt checks the limit against the new
					// size.
					keywordCount = adapter.keywords.size();
					adapter.notifyDataSetChanged();
					updateEmptyView();
				}
				return true;
			}
			else
			{
				return false;
			}
		}

		@Override
		public boolean onNegative(DialogFragment fragment)
		{
			return false;
		}
	};

	@Override
	public void onItemClick(SettingsListAdapter parent, int position, View view, SettingsListAdapter.SettingsItem settingsItem, SettingsListAdapter.SettingsViewHolder holder)
	{
	}

	@Override
	public void onItemSelected(BaseActionBarActivity.ActionItem actionItem)
	{
		if(actionItem.getItemId() == 1)
		{
			// With 49 entries the dialog opens; with 50 it shows the limit toast instead.
			if(keywordCount < 50)
			{
				showAddKeywordDialog();
			}
			else
			{
				ToastUtils.makeToastById(R.string.cb_msg_max_limit_reached, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Adapter showing the blocked keywords, each with a remove button
	 */
	class KeywordAdapter extends RecyclerView.Adapter implements View.OnClickListener
	{
		/**
		 * The rows are drawn in this list's order, and fragment code edits it directly and then
		 * calls notifyDataSetChanged.
		 */
		ArrayList<String> keywords = new ArrayList<String>();
		/**
		 * Overwritten by every createHolder call, so it refers only to the most recently inflated
		 * row.
		 */
		View rowView;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindHolder((BadgeHolder) holder, position);
		}

		public BadgeHolder createHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			rowView = inflater.inflate(R.layout.list_item_single_text_close_btn, parent, false);
			BadgeHolder badgeHolder = new BadgeHolder(rowView);
			badgeHolder.caption = (TextView) rowView.findViewById(R.id.tvTitle);
			badgeHolder.badge = (ImageView) rowView.findViewById(R.id.btnClose);
			return badgeHolder;
		}

		public void bindHolder(BadgeHolder holder, int position)
		{
			String item = keywords.get(position);
			holder.caption.setText(item);

			// Tagging the holder lets onClick find the row's position when the click happens
			// rather than when the row was bound.
			holder.badge.setOnClickListener(this);
			holder.badge.setTag(holder);
			holder.itemView.setTag(holder);
		}

		@Override
		public int getItemCount()
		{
			return keywords.size();
		}

		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.btnClose)
			{
				// When CallBlockController.canShowDialog() is false, PermissionUtil state is
				// cleared and nothing is removed.
				if(!CallBlockController.canShowDialog())
				{
					PermissionUtil.clearState();
					return;
				}
				BadgeHolder holder = (BadgeHolder) v.getTag();
				// getAdapterPosition gives the row's current index, which stays correct after
				// earlier removals have shifted the rows.
				int position = holder.getAdapterPosition();
				boolean result = false;
				// The row is removed only if the analytics call and the CallBlockerSdk call both
				// return without throwing; an exception leaves the list as it was.
				try
				{
					//Analytics report
					String analyticsLabel = getString(R.string.analytics_cb_unblock_keyword);
					AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", analyticsLabel, null);
					CallBlockerSdk.hasSmsHistory(adapter.keywords.get(position));
					result = true;
				}
				catch(Exception e)
				{
					result = false;
				}
				if(result)
				{
					adapter.keywords.remove(position);
					adapter.notifyDataSetChanged();
					keywordCount = adapter.keywords.size();
					updateEmptyView();
				}
			}
		}
	}

	@Override
	public String getScreenName()
	{
		return "Block Numbers" + getString(R.string.analytics_cb_block_keyword_screen);
	}

	private void loadKeywords()
	{
		// cancel(true) routes the old task to onCancelled instead of onPostExecute, so its stale
		// results never reach the adapter.
		if(loadTask != null)
		{
			loadTask.cancel(true);
		}
		loadTask = new LoadKeywordsTask(this);
		loadTask.execute();
	}

	class LoadKeywordsTask extends AsyncTask<Void, Void, ArrayList<String>>
	{
		ProgressDialog progressDialog;
		ArrayList<String> results = new ArrayList<String>();
		/**
		 * A weak reference keeps the task from holding the fragment alive, which is why each
		 * callback checks get() for null.
		 */
		WeakReference<BlockedNumbersFragment> fragmentRef;

		public LoadKeywordsTask(BlockedNumbersFragment fragment)
		{
			this.fragmentRef = new WeakReference<BlockedNumbersFragment>(fragment);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(fragmentRef.get() != null)
			{
				fragmentRef.get().updateEmptyView();
			}
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params)
		{
			try
			{
				// The result may be null; then the task returns null and the list is left
				// unchanged.
				results = CallBlockerSdk.getBlockedSmsNumbers();
				if(results != null)
				{
					keywordCount = results.size();
				}
			}
			catch(Exception e)
			{
				if(LogHelper.enabled)
				{
					LogHelper.logMessage("CALL_BLOCKER", 1, "FrgCBBLockKeyword doInBackground" + e.toString());
				}
				// Returning null tells onKeywordsLoaded to skip the update, so a failed load
				// leaves the current rows in place.
				return null;
			}
			return results;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if(fragmentRef.get() != null)
			{
				// A cancelled load empties the list; when loadKeywords starts a new task, the new
				// task's results refill it.
				fragmentRef.get().adapter.keywords.clear();
				fragmentRef.get().adapter.notifyDataSetChanged();
				fragmentRef.get().updateEmptyView();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<String> results)
		{
			onKeywordsLoaded(results);
		}

		protected void onKeywordsLoaded(ArrayList<String> results)
		{
			if(fragmentRef.get() != null)
			{
				// A null result from a failed or null fetch leaves the current rows untouched.
				if(results == null)
				{
					return;
				}

				if(progressDialog != null)
				{
					keywordCount = results.size();
				}

				// Clearing before addAll means each load replaces the list instead of appending
				// duplicates.
				fragmentRef.get().adapter.keywords.clear();
				fragmentRef.get().adapter.keywords.addAll(results);
				fragmentRef.get().adapter.notifyDataSetChanged();
				fragmentRef.get().updateEmptyView();

				// When the stored list is empty, the add dialog opens automatically so the user
				// can enter a first keyword.
				if(results.size() <= 0)
				{
					showAddKeywordDialog();
				}
			}
		}
	}

	@Override
	public Context getContext()
	{
		return getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frg_cb_layout_block_keyword, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.lstKeyword);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
		// The adapter is attached before the load starts, so notifyDataSetChanged from the task
		// redraws this RecyclerView.
		recyclerView.setAdapter(adapter);
		loadKeywords();

		blankView = view.findViewById(R.id.viewBlank);
		updateEmptyView();

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Dropping the view references lets the old views be freed, and updateEmptyView then does
		// nothing until the next onCreateView.
		recyclerView = null;
		blankView = null;
	}

	private void updateEmptyView()
	{
		// The blankView check makes calls that come before onCreateView's lookup, or after
		// onDestroyView, do nothing.
		if(adapter.keywords != null && blankView != null)
		{
			if(adapter.keywords.size() > 0)
			{
				blankView.setVisibility(View.GONE);
			}
			else
			{
				blankView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Only a task in the RUNNING state is cancelled here; a pending or finished task is left
		// as it is.
		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Returns 0 if the keyword is valid, 1 if too short, 2 if too long, 3 if already added
	 */
	private int validateKeyword(String number)
	{
		// Length is checked first (status 1 under 3 characters, 2 over 20), and the already-added
		// check can set 3 only if status is still 0. For example, "abc" passes the length checks,
		// while a 21-character entry gets status 2. isSmsBlocked is evaluated before the status
		// test, so it runs for every input.
		int status = 0;
		if(LogHelper.enabled)
		{
			LogHelper.logMessage("CALL_BLOCKER", 1, "Add keyword validation num =" + number);
		}
		int numberLength = number.length();

		if(numberLength == 0)
		{
			status = 1;
			showMessage(R.string.lbl_cb_kw_short_number);
		}
		else if(numberLength < 3)
		{
			status = 1;
			showMessage(R.string.lbl_cb_kw_already_short_number);
		}
		else if(numberLength > 20)
		{
			status = 2;
			showMessage(R.string.lbl_cb_kw_long_number);
		}

		if (CallBlockerSdk.isSmsBlocked(number) && status == 0) {
			status = 3;
			if(LogHelper.enabled)
			{
				LogHelper.logMessage("CALL_BLOCKER", 1, "keyword already added");
			}
			showMessage(R.string.lbl_cb_kw_short_number);
		}
		return status;
	}
	
	private static void showMessage(int messageId)
	{
		int toastDuration = 20;
		ToastUtils.makeToastById(messageId, toastDuration);
	}
}
