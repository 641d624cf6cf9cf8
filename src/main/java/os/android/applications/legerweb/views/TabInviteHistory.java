/*
 * A LinearLayout that inflates the invite history tab, asks InviteController for the current
 * profile's invite history using the profile, email, password and language kept in shared
 * preferences, and shows the reply in a pull-to-refresh list. BindContent registers a success
 * Handler and an error Handler on the controller before each request, and whichever handler
 * receives the reply removes both. The _bIsRefreshingData flag, set by the pull gesture, decides
 * whether the full-screen progress bar or the list's own refresh indicator is shown and later
 * dismissed. A null or empty reply becomes a single placeholder row with code "-1", which the
 * adapter draws with a no-content layout.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Vector;

import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.InviteController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.model.InviteData;

public class TabInviteHistory extends LinearLayout
{
	/**
	 * Largest status length shown in a row; GetMessageTrimed cuts longer messages using this
	 * value.
	 */
	private final int iStatusLength = 38;

	private Context _context = null;

	private ProgressBar _LoadContentProgressBar = null;
	private LinearLayout _ContentLinearLayout = null;
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	private InviteController _objInviteController = null;
	private PullToRefreshListView _InviteHistoryListView = null;
	private ListView _InviteHistoryListViewAndAdapter = null;
	/**
	 * True only between a pull gesture and the next success or error reply; while true,
	 * BindContent skips the progress bar and the handlers call onRefreshComplete instead of
	 * relying on HideProgressBar alone.
	 */
	private boolean _bIsRefreshingData = false;

	private List<InviteData> _objAllInviteHistory = null;

	public TabInviteHistory(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
		_objInviteController = new InviteController(_context);
	}

	/**
	 * The cast to Activity requires this view to be built with an Activity context; inflating into
	 * this adds the tab layout as children, so the lookups in setupViewItems and the first load
	 * must come after it.
	 */
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		((Activity) this.getContext()).getLayoutInflater().inflate(
				R.layout.tab_invite_history, this);
		setupViewItems();
		BindContent();
	}

	private void setupViewItems()
	{
		_LoadContentProgressBar = (ProgressBar) findViewById(R.id.LoadContentProgressBar);
		_ContentLinearLayout = (LinearLayout) findViewById(R.id.ContentLinearLayout);
		_InviteHistoryListView = (PullToRefreshListView) findViewById(R.id.InviteHistoryListView);
		// The inner ListView wrapped by the pull-to-refresh widget; adapters are set on it, not on
		// the wrapper.
		_InviteHistoryListViewAndAdapter = _InviteHistoryListView
				.getRefreshableView();
		_InviteHistoryListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
				{
					public void onRefresh()
					{
						// Set before BindContent so the list stays visible under the pull
						// indicator instead of being swapped for the progress bar.
						_bIsRefreshingData = true;
						BindContent();
					}
				});
	}

	public void BindContent()
	{
		if (!_bIsRefreshingData)
			ShowProgressBar();
		// Handlers are registered again on every request because each reply removes both of them.
		_objInviteController
				.setGetInviteHistorySuccessHandler(getGetInviteHistorySuccessHandler());
		_objInviteController
				.setGetInviteHistoryErrorHandler(getGenericErrorHandler());
		_objInviteController.GetInviteHistory(_objLegerWebSharedPreferences
				.getCurrentProfileGUID(), _objLegerWebSharedPreferences
				.getCurrentEmail(), _objLegerWebSharedPreferences
				.getCurrentPassword(), LocalisationHelper
				.GetCurrentLanguageCode());
	}

	private void ShowProgressBar()
	{
		_LoadContentProgressBar.setVisibility(VISIBLE);
		_ContentLinearLayout.setVisibility(GONE);
	}

	private void HideProgressBar()
	{
		_LoadContentProgressBar.setVisibility(GONE);
		_ContentLinearLayout.setVisibility(VISIBLE);
	}

	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
	{
		try
		{
			// A null or empty title or message is simply not set, so the error dialog can show
			// with only a message and the OK button.
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			if (sTitle != null && sTitle.length() > 0)
				builder.setTitle(sTitle);
			if (sErrorMessage != null && sErrorMessage.length() > 0)
				builder.setMessage(sErrorMessage);
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex)
		{
			// Do nothing!
		}
	}

	private void RefreshOnlyNewItemInList(List<InviteData> objNewFreshList)
	{
		// Replaces the list contents in the same order as objNewFreshList; _objAllInviteHistory
		// must already be non-null here.
		_objAllInviteHistory.clear();
		for (InviteData objSingleRefreshInviteData : objNewFreshList)
		{
			_objAllInviteHistory.add(objSingleRefreshInviteData);
		}
	}

	private Handler getGetInviteHistorySuccessHandler()
	{
		Handler GetInviteHistorySuccessHandler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				_objInviteController.removeGetInviteHistorySuccessHandler();
				_objInviteController.removeGetInviteHistoryErrorHandler();
				// The reply is taken as a List of InviteData without a check; null or empty lists
				// are replaced by the placeholder below.
				_objAllInviteHistory = (List<InviteData>) message.obj;
				if (_objAllInviteHistory == null
						|| _objAllInviteHistory.size() <= 0)
				{
					_objAllInviteHistory = new Vector<InviteData>();
					InviteData objSingleEmptyInviteData = new InviteData();
					objSingleEmptyInviteData.setName("No result");
					// The adapter's getView tests for exactly this code to choose the no-content
					// row.
					objSingleEmptyInviteData.setCode("-1");
					_objAllInviteHistory.add(objSingleEmptyInviteData);
				}
				// A pull-to-refresh gets a new adapter too, so that the reloaded rows show.
				{
					InviteHistoryArrayAdapter adapter = new InviteHistoryArrayAdapter(
							_context, _objAllInviteHistory)
					{
						// Both overrides make every row, the placeholder included, non-clickable.
						public boolean areAllItemsEnabled()
						{
							return false;
						}

						public boolean isEnabled(int position)
						{
							return false;
						}
					};
					_InviteHistoryListViewAndAdapter.setAdapter(adapter);
				}
				// Only a pull refresh has a visible refresh indicator to close; resetting the flag
				// lets the next BindContent use the progress bar again.
				if (_bIsRefreshingData)
				{
					_InviteHistoryListView.onRefreshComplete();
					_bIsRefreshingData = false;
				}
				_InviteHistoryListView.setVisibility(VISIBLE);
				HideProgressBar();
			}
		};
		return GetInviteHistorySuccessHandler;
	}

	private Handler getGenericErrorHandler()
	{
		Handler GenericErrorHandler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;
				_objInviteController.removeGetInviteHistorySuccessHandler();
				_objInviteController.removeGetInviteHistoryErrorHandler();
				// On error the current adapter is left in place, so any rows from an earlier load
				// stay on screen behind the dialog.
				if (!_bIsRefreshingData)
					HideProgressBar();
				else
				{
					_InviteHistoryListView.onRefreshComplete();
					_bIsRefreshingData = false;
				}
				// Title is null, so the dialog shows only the controller's message.
				ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
			}
		};
		return GenericErrorHandler;
	}

	public class InviteHistoryArrayAdapter extends ArrayAdapter<InviteData>
	{
		private final Context context;
		private final List<InviteData> values;

		public InviteHistoryArrayAdapter(Context context,
				List<InviteData> values)
		{
			// getView below inflates its own layouts, so the row resource passed here is not what
			// is drawn.
			super(context, R.layout.tab_surveys_history_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is not reused; every call inflates a new row.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			InviteData objSingleInviteData = values.get(position);
			View rowView = null;

			// Null entries and the "-1" placeholder both fall through to the no-content layout.
			if (objSingleInviteData != null
					&& !"-1".equals(objSingleInviteData.getCode()))
			{
				rowView = inflater.inflate(R.layout.tab_invite_history_item,
						parent, false);
				TextView NameTextView = (TextView) rowView
						.findViewById(R.id.NameTextView);
				TextView EmailTextView = (TextView) rowView
						.findViewById(R.id.EmailTextView);
				TextView StatutTextView = (TextView) rowView
						.findViewById(R.id.StatutTextView);
				ImageView StatutImageView = (ImageView) rowView
						.findViewById(R.id.StatutImageView);

				NameTextView.setText(objSingleInviteData.getName());
				EmailTextView.setText(objSingleInviteData.getEmail());
				StatutTextView.setText(GetMessageTrimed(
						objSingleInviteData.getMessage(), iStatusLength));

				// Status code picks the icon: "001" and "002" share one image, while "999" and
				// every unrecognised code share another.
				if (objSingleInviteData.getCode().equals("000"))
					StatutImageView
							.setImageResource(R.drawable.invite_status_en_attente);
				else if (objSingleInviteData.getCode().equals("001"))
					StatutImageView
							.setImageResource(R.drawable.invite_status_inscrit);
				else if (objSingleInviteData.getCode().equals("002"))
					StatutImageView
							.setImageResource(R.drawable.invite_status_inscrit);
				else if (objSingleInviteData.getCode().equals("003"))
					StatutImageView
							.setImageResource(R.drawable.invite_status_repondu_vert);
				else if (objSingleInviteData.getCode().equals("999"))
					StatutImageView
							.setImageResource(R.drawable.invite_status_repondu_rouge);
				else
					StatutImageView
							.setImageResource(R.drawable.invite_status_repondu_rouge);
			} else
			{
				rowView = inflater.inflate(R.layout.no_content_list_item,
						parent, false);
			}

			return rowView;
		}

		/**
		 * Returns null or any message of iLength characters or fewer unchanged; longer text keeps
		 * its first iLength - 1 characters plus "...". With iLength 38, a 50-character message
		 * becomes 37 characters followed by "...", 40 in total.
		 */
		public String GetMessageTrimed(String sOriginalMessage, int iLength)
		{
			String sMessageFinal = null;
			if (sOriginalMessage != null && sOriginalMessage.length() > iLength)
			{
				sMessageFinal = sOriginalMessage.substring(0, iLength - 1) + "...";
			} else
			{
				sMessageFinal = sOriginalMessage;
			}
			return sMessageFinal;
		}
	}
}
