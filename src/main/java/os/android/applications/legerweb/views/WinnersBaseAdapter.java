/*
 * Feeds a list view from a list of WinnerData. Each row is inflated once, and its image and text
 * views are cached in a ViewHolder stored as the row's tag, so a reused row is only refilled from
 * the item at its new position. The row text comes from a string resource template whose
 * placeholders are filled from the winner's fields, and the row image is requested from one
 * LazyImageLoader shared by all rows.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import os.android.applications.legerweb.R;
import os.android.applications.legerweb.model.WinnerData;
import os.android.framework.graphics.lazylist.LazyImageLoader;

public class WinnersBaseAdapter extends BaseAdapter
	{
	private Context _context = null;
	private List<WinnerData> _AllWinnerData = null;
	private final Activity activity;
	private LayoutInflater mInflater;//Trasform xml UI to java object at any time
	/**
	 * Built once in the constructor and shared by every row; public, so it can also be reached
	 * from outside the adapter.
	 */
	public LazyImageLoader _objLazyImageLoader = null;


	public WinnersBaseAdapter(Activity activity, Context context,List<WinnerData> AllWinnerData)
		{
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		_context = context;
		_AllWinnerData = AllWinnerData;
		_objLazyImageLoader = new LazyImageLoader(_context,R.drawable.winner_cadre_no_photo);
		}

	public WinnerData getItem (int position)
		{
		return(_AllWinnerData.get(position));
		}

	public long getItemId(int position)
		{
		// Ids equal positions, so an item's id changes whenever the list is reordered.
		return(position);
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
		{
		return drawView(position, convertView);
		}

	private View drawView(int position, View convertView)
		{
			ViewHolder holder;
			// A null convertView means no recycled row is available; otherwise the ViewHolder
			// saved in its tag spares repeated findViewById calls.
			if (convertView == null)
			{
			convertView = mInflater.inflate(R.layout.tab_about_winners_item, null);
			holder = new ViewHolder ();
			holder.WinnerImageView = (ImageView) convertView.findViewById(R.id.WinnerImageView);
			holder.WinnerDescriptionTextView= (TextView) convertView.findViewById(R.id.WinnerDescriptionTextView);
			convertView.setTag(holder);
			}//end if
		else
			{
			holder = (ViewHolder) convertView.getTag();
			}//End else

		WinnerData objCurrentWinner = getItem(position);
		if (objCurrentWinner != null)
			{

			holder.WinnerDescriptionTextView.setText(ComposeSingleWinnerDescription(_AllWinnerData.get(position)));
			holder.WinnerImageView.setTag(_AllWinnerData.get(position).getImageUrl());
			_objLazyImageLoader.DisplayImage(_AllWinnerData.get(position).getImageUrl(),activity, holder.WinnerImageView);
			} //end if
		return(convertView);
		}//End drawView

	public int getCount()
		{
		return(_AllWinnerData.size());
		}//End getCount

	public String ComposeSingleWinnerDescription(WinnerData objSingleWinner)
		{
		// A null winner yields an empty description rather than the raw template.
		String sWinnerDescription = "";
		if(objSingleWinner != null)
			{
			sWinnerDescription = _context.getString(R.string.about_winner_details);
			// Each replace swaps every occurrence of its placeholder; String.replace throws on a
			// null replacement, so all four getters must return non-null values.
			sWinnerDescription = sWinnerDescription.replace("[WINNER_NAME]",objSingleWinner.getName());
			sWinnerDescription = sWinnerDescription.replace("[WINNER_PROVINCE]",objSingleWinner.getProvince());
			sWinnerDescription = sWinnerDescription.replace("[WINNER_PRISE]",objSingleWinner.getPrice());
			sWinnerDescription = sWinnerDescription.replace("[WINNER_DATE]",objSingleWinner.getDate());
			}//end if
		return (sWinnerDescription);
		}

	private class ViewHolder
		{
		ImageView WinnerImageView = null;
		TextView WinnerDescriptionTextView = null;
		}
	}
