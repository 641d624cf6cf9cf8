/*
 * Button that applies a typeface loaded from the app's assets. The two constructors that receive
 * XML attributes read the customFont attribute of the TextViewPlus styleable and fall back to a
 * bundled default font path when it is absent or empty. The one-argument constructor keeps the
 * platform typeface. Font loading failures are logged and leave the current typeface in place.
 */
package os.android.applications.legerweb.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import os.android.applications.legerweb.R;

public class ButtonPlus extends Button
	{
	private static final String TAG = "Button";
	private static final String _sDefaultFonts = "fonts/Verdana.ttf";

	public ButtonPlus(android.content.Context context)
		{
		super(context);
		}

	public ButtonPlus(Context context, AttributeSet attr)
		{
		super(context, attr);
		setCustomFont(context, attr);
		}

	public ButtonPlus(android.content.Context context, AttributeSet attrs, int defStyle)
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
			// Any failure while reading the attribute is swallowed, leaving customFont empty so
			// the default path below is used.
			typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
			customFont = typedArray.getString(R.styleable.TextViewPlus_customFont);
			}
		catch (Exception e)
			{}

		if (customFont == null || customFont.length() <= 0)
			{
			customFont = ButtonPlus._sDefaultFonts;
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
		// Returns true only when the asset loaded into a Typeface and setTypeface completed;
		// either failure is logged and returns false.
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
			Log.e(ButtonPlus.TAG, "Could not get typeface: " + e.getMessage());
			return result;
			}

		try
			{
			setTypeface(tf);
			result = true;
			}
		catch (Exception e)
			{
			Log.e(ButtonPlus.TAG, "Could not set typeface: " + e.getMessage());
			return result;
			}

		return result;
		}
	}
