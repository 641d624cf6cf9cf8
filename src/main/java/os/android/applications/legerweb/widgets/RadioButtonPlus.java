/*
 * Radio button that draws its label with a font file from the assets folder. Its XML constructors
 * take the asset path from the TextViewPlus customFont attribute, or use the default path when
 * none is given, then build and set the Typeface; the plain constructor sets no font. Errors are
 * written to the log under the class's tag instead of being thrown.
 */
package os.android.applications.legerweb.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;

import os.android.applications.legerweb.R;

public class RadioButtonPlus extends RadioButton
	{
	private static final String TAG = "RadioButton";
	private static final String _sDefaultFonts = "fonts/Verdana.ttf";

	public RadioButtonPlus(android.content.Context context)
		{
		super(context);
		}

	public RadioButtonPlus(Context context, AttributeSet attr)
		{
		super(context, attr);
		setCustomFont(context, attr);
		}

	public RadioButtonPlus(android.content.Context context, AttributeSet attrs, int defStyle)
		{
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
		}

	private void setCustomFont(Context ctx, AttributeSet attrs)
		{
		String customFont = "";
		TypedArray typedArray = null;
		try
			{
			// The TextViewPlus styleable is reused here, so the same customFont attribute names
			// the font for this widget; an exception while reading it is ignored.
			typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
			customFont = typedArray.getString(R.styleable.TextViewPlus_customFont);
			}
		catch (Exception e)
			{}
		if (customFont == null || customFont.length() <= 0)
			{
			customFont = RadioButtonPlus._sDefaultFonts;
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
			Log.e(RadioButtonPlus.TAG, "Could not get typeface: " + e.getMessage());
			return result;
			}
		try
			{
			setTypeface(tf);
			result = true;
			}
		catch (Exception e)
			{
			Log.e(RadioButtonPlus.TAG, "Could not set typeface: " + e.getMessage());
			return result;
			}
		return result;
		}
	}
