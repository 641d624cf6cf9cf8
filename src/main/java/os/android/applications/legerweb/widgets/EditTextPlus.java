/*
 * Text field whose typeface comes from an asset font. When inflated from XML, it reads the
 * customFont attribute declared on the TextViewPlus styleable, substitutes the default font path
 * if that attribute is missing or empty, and loads the file through Typeface.createFromAsset.
 * Built in code with only a context, it keeps the standard typeface.
 */
package os.android.applications.legerweb.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import os.android.applications.legerweb.R;

public class EditTextPlus extends EditText
	{
	private static final String TAG = "EditTextPlus";
	private static final String _sDefaultFonts = "fonts/Verdana.ttf";

	public EditTextPlus(android.content.Context context)
		{
		super(context);
		}

	public EditTextPlus(Context context, AttributeSet attr)
		{
		super(context, attr);
		setCustomFont(context, attr);
		}

	public EditTextPlus(android.content.Context context, AttributeSet attrs, int defStyle)
		{
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
		}

	/**
	 * A null attribute and an empty string are treated alike; both lead to the default font path.
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs)
		{
		String customFont = "";
		TypedArray typedArray = null;
		try
			{
			typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
			customFont = typedArray.getString(R.styleable.TextViewPlus_customFont);
			}
		catch (Exception e)
			{}
		if (customFont == null || customFont.length() <= 0)
			{
			customFont = EditTextPlus._sDefaultFonts;
			}
		if (customFont != null && customFont.length() > 0)
			{
			setCustomFont(ctx, customFont);
			}
		// Recycled whether or not the font could be set
		if (typedArray != null)
			{
			typedArray.recycle();
			}
		}

	public boolean setCustomFont(Context ctx, String asset)
		{
		// Stays false whenever the asset cannot be read or the typeface cannot be set, so callers
		// can test the result to learn whether the font changed.
		boolean result = false;
		Typeface tf = null;
		try
			{
			tf = Typeface.createFromAsset(ctx.getAssets(), asset);
			if (tf == null)
				{
				return result;
				}
			}
		catch (Exception e)
			{
			Log.e(EditTextPlus.TAG, "Could not get typeface: " + e.getMessage());
			return result;
			}

		try
			{
			setTypeface(tf);
			result = true;
			}
		catch (Exception e)
			{
			Log.e(EditTextPlus.TAG, "Could not set typeface: " + e.getMessage());
			return result;
			}

		return result;
		}

	}
