package os.android.applications.legerweb.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import os.android.applications.legerweb.R;

/**
 * TextView view to handle custom Font
 *
 */
public class TextViewPlus extends TextView {
    private static final String TAG = "TextView";
    private static final String _sDefaultFonts = "fonts/Verdana.ttf";

    /**
     * Standart widget constructor
     *
     * @param context
     */
    public TextViewPlus(Context context) {
        // This constructor applies no font. Only the attribute-based constructors do.
        super(context);
    }

    /**
     *
     * Standart widget constructor
     * @param context
     * @param attrs
     */
    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    /**
     *
     * Standart widget constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    /**
     * Reads the font path from the first attribute of the TextViewPlus styleable. If that
     * attribute is missing, empty or fails to read, the font falls back to the Verdana asset.
     */
    private void setCustomFont(Context ctx, AttributeSet attrs) {
        String customFont	= "";
        TypedArray a		= null;

        try {
            a = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
            customFont = a.getString(R.styleable.TextViewPlus_customFont);
        } catch (Exception e) {
        }
        if(customFont == null || customFont.length()<=0)
        {
            customFont	= _sDefaultFonts;
        }

        if(customFont!=null && customFont.length()>0) {
            setCustomFont(ctx, customFont);
        }
        // Recycled whether or not the font could be set
        if(a!=null) {
            a.recycle();
        }
    }

    /**
     * Setting font of widget
     *
     * @param ctx
     * @param asset
     * @return A Boolean indicating if the font was set
     */
    public boolean setCustomFont(Context ctx, String asset) {

        // Returns true only if the asset loaded and setTypeface did not throw. Failures are logged
        // and never thrown. The asset path is relative to the app's assets.
        boolean bReturn = false;
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
            if(tf != null)
            {
                try
                {
                    setTypeface(tf);
                    bReturn	= true;
                } catch (Exception e) {
                    Log.e(TAG, "Could not set typeface: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: "+ e.getMessage());
        }
        return(bReturn);
    }
}
