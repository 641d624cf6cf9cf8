/*
 * Wraps whatever adapter is set in PromptAdapter and keeps one flag, _bItemChosen. While the flag
 * is false, getSelectedItemPosition reports no selection and the closed view's text is replaced
 * with the prompt. The first call to either setSelection method sets the flag and redraws the
 * closed view; setting a new adapter clears the flag.
 */
package os.android.applications.legerweb.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A Spinner with no selection until the member picks an item: getSelectedItemPosition() is -1
 * (INVALID_POSITION) and the closed spinner shows its prompt. Each new adapter starts again with
 * no selection.
 */
public class NoDefaultSpinner extends Spinner
{
	// No initializers: the Spinner constructor may already call setAdapter.
	private boolean _bItemChosen;
	/**
	 * Null when the adapter set is null; ItemChosen then leaves the flag unset.
	 */
	private PromptAdapter _objPromptAdapter;

	public NoDefaultSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter)
	{
		_bItemChosen = false;
		_objPromptAdapter = adapter == null ? null : new PromptAdapter(adapter);
		super.setAdapter(_objPromptAdapter);
	}

	@Override
	public int getSelectedItemPosition()
	{
		// The base class keeps its own selection underneath, but it is reported as
		// INVALID_POSITION until a choice is made.
		return _bItemChosen ? super.getSelectedItemPosition() : INVALID_POSITION;
	}

	@Override
	public void setSelection(int position)
	{
		// Marked before the base call, so the view the base class draws already shows the item's
		// text.
		ItemChosen();
		super.setSelection(position);
	}

	@Override
	public void setSelection(int position, boolean animate)
	{
		ItemChosen();
		super.setSelection(position, animate);
	}

	private void ItemChosen()
	{
		if (!_bItemChosen && _objPromptAdapter != null)
		{
			_bItemChosen = true;
			// The closed view is made again, with the item's text instead of the prompt.
			_objPromptAdapter.notifyDataSetChanged();
		}
	}

	/** The member's adapter; while nothing is chosen, its closed view shows the prompt. */
	private class PromptAdapter extends BaseAdapter
	{
		private final SpinnerAdapter _objAdapter;

		PromptAdapter(SpinnerAdapter objAdapter)
		{
			_objAdapter = objAdapter;
			// Changes in the wrapped adapter are passed on, so the spinner redraws when its items
			// change.
			_objAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount()
		{
			return _objAdapter.getCount();
		}

		public Object getItem(int position)
		{
			return _objAdapter.getItem(position);
		}

		public long getItemId(int position)
		{
			return _objAdapter.getItemId(position);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = _objAdapter.getView(position, convertView, parent);
			// Only a TextView can show the prompt; any other view, or a null prompt, shows the
			// item unchanged.
			if (!_bItemChosen && getPrompt() != null && v instanceof TextView)
				((TextView) v).setText(getPrompt());
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			// The open list always shows the real items, never the prompt.
			return _objAdapter.getDropDownView(position, convertView, parent);
		}
	}
}
