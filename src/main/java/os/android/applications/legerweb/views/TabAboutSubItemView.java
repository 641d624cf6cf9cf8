/*
 * Builds a collapsible row for use in XML: a header with icon, title and arrow, plus an optional
 * body. init reads five resource IDs from custom attributes. onFinishInflate inflates the header
 * layout named by those attributes. If exactly one child was declared in XML, that child is moved
 * into an ExpandablePanel. A tap on the header then expands or collapses the panel and swaps the
 * arrow image. _bExpandablePanelIsOpen records which state the panel should be in.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.android.applications.legerweb.R;
import os.android.applications.legerweb.widgets.ExpandablePanel;

public class TabAboutSubItemView extends LinearLayout {

	private Context _context = null;
	
	/**
	 * Starts false on the assumption that the panel opens collapsed; each header tap flips it.
	 */
	private boolean _bExpandablePanelIsOpen = false;
	
	private RelativeLayout _MyHandleButtonRelativeLayout = null;
	private ExpandablePanel _MyExpandablePanel = null;
	
	ImageView _IconImageView = null;
	ImageView _RightArrowImageView = null;
	TextView _TitleTextView = null;

	/**
	 * Each ID is -1 when its attribute is absent, or 0 when init never ran.
	 */
	int _iTabLayoutResId;
	int _iTabIconResId;
	int _iTabTitleResId;
	int _iTabRightArrowOffResId;
	int _iTabRightArrowOnResId;
	private View _CurrentChildView = null;
	private OnClickListener _objOnClickListener = null;
	
	/**
	 * Reads no attributes, so every resource ID stays 0 and every header part will be hidden.
	 */
	public TabAboutSubItemView(Context context ) {
		super(context);
		_context = context;
	}

	public TabAboutSubItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init(attrs);
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		_objOnClickListener = listener;
		_MyHandleButtonRelativeLayout.setOnClickListener(_objOnClickListener);
	}
	
	private void init(AttributeSet attrs) {

		// Attribute indices within the TabAboutSubItemViewStylable styleable.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabAboutSubItemViewStylable);
		_iTabLayoutResId = a.getResourceId( R.styleable.TabAboutSubItemViewStylable_tabLayoutResId, -1 );
		_iTabIconResId = a.getResourceId( R.styleable.TabAboutSubItemViewStylable_tabIconResId, -1 );
		_iTabTitleResId= a.getResourceId( R.styleable.TabAboutSubItemViewStylable_tabTitleResId, -1 );
		_iTabRightArrowOffResId= a.getResourceId( R.styleable.TabAboutSubItemViewStylable_tabRightArrowOffResId, -1 );
		_iTabRightArrowOnResId= a.getResourceId( R.styleable.TabAboutSubItemViewStylable_tabRightArrowOnResId, -1 );
		// Recycling returns the TypedArray to the system, so it must not be read after this line.
		a.recycle();

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The single XML child is detached before inflating, so it can be re-added inside the
		// panel rather than sit beside the header.
		if ( getChildCount() == 1 ) {
			_CurrentChildView = getChildAt(0);
			
			// removeViewInLayout detaches without requesting a new layout pass; the inflate below
			// triggers one anyway.
			removeViewInLayout( _CurrentChildView );

			((Activity)getContext()).getLayoutInflater().inflate(_iTabLayoutResId, this);
			setupViewItems();

		} else if ( getChildCount() <= 1 ) {
			((Activity)getContext()).getLayoutInflater().inflate(_iTabLayoutResId, this);
			setupViewItems();
		}
	}

	private void setupViewItems() {

		_MyHandleButtonRelativeLayout = (RelativeLayout) findViewById(R.id.MyHandleButtonRelativeLayout);
		
		if ( _CurrentChildView != null ) {

			_MyExpandablePanel = (ExpandablePanel) findViewById(R.id.MyExpandablePanel);
			// The inflated layout must contain MyExpandablePanel whenever a child was supplied, or
			// this line throws NullPointerException.
			_MyExpandablePanel.addView(_CurrentChildView);
			_MyExpandablePanel.invalidate();
			this.invalidate();
					
			_MyHandleButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_MyExpandablePanel.expandOrCollapse();
					_bExpandablePanelIsOpen = !_bExpandablePanelIsOpen;
					
					// The arrow shows the on image after an odd number of taps and the off image
					// after an even number.
					if ( _bExpandablePanelIsOpen )
						_RightArrowImageView.setImageResource(_iTabRightArrowOnResId);
					else
						_RightArrowImageView.setImageResource(_iTabRightArrowOffResId);
				}
			});
		}
		
		_IconImageView = (ImageView) findViewById(R.id.IconImageView);
		// The > 0 test treats both -1 (attribute missing) and 0 as no icon, so the view is hidden.
		if ( _iTabIconResId > 0 ) {
			try	{
				_IconImageView.setImageResource( _iTabIconResId );
				_IconImageView.setVisibility(View.VISIBLE);
			} catch( Exception ex ) {
			}
		} else {
			_IconImageView.setVisibility(View.GONE);
		}

		_RightArrowImageView = (ImageView) findViewById(R.id.RightArrowImageView);
		if ( _iTabRightArrowOffResId > 0 ) {
			_RightArrowImageView.setImageResource(_iTabRightArrowOffResId);
			_RightArrowImageView.setVisibility(View.VISIBLE);
		} else {
			_RightArrowImageView.setVisibility(View.GONE);
		}

		_TitleTextView = (TextView) findViewById(R.id.TitleTextView);
		if ( _iTabTitleResId > 0 ) {
			_TitleTextView.setText(_iTabTitleResId);
			_TitleTextView.setVisibility(View.VISIBLE);
		} else {
			_TitleTextView.setVisibility(View.GONE);
		}
	}
}
