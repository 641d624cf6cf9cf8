/*
 * Endless slideshow of eight drawables that cross-fades between two ImageViews held in an
 * ImageSwitcher. One view shows the current image while the other is loaded with the next one and
 * brought forward with a one-second fade, and a Handler task repeats this every three seconds. The
 * screenFormat attribute chooses between the normal and the 2x drawable arrays, which share the
 * same index. The task runs once during construction, is re-posted on attach and removed on
 * detach.
 */
package os.android.applications.legerweb.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import os.android.applications.legerweb.R;

public class EquipeTransitionView extends RelativeLayout {
	private static final int ANIMATION_PAUSE_DURATION_MSEC = 3 * 1000; // 3 sec

	private ImageSwitcher _imageSwitcher;
	private ImageView _artView1;
	private ImageView _artView2;
	private final int ANIMATION_DURATION_MSEC = 1 * 1000;
	private Context _context = null;
	/**
	 * Start index, so the first two slides loaded are indices 4 and 5, and the first tick moves on
	 * to 5.
	 */
	private int _currentImage = 4;

	private final Integer[] _imageIds = {R.drawable.equipe0, R.drawable.equipe2, R.drawable.equipe3, 
			R.drawable.equipe4, R.drawable.equipe5, R.drawable.equipe6, R.drawable.equipe7, R.drawable.equipe8};
	private String _sScreenFormat = "normal";  //"normal", otherwise the 2x images are used.
	/**
	 * Must stay parallel to _imageIds: both are indexed by _currentImage, while wrapping is
	 * computed from _imageIds.length only.
	 */
	private final Integer[] _image2xIds = {R.drawable.equipe0_2x, R.drawable.equipe2_2x, R.drawable.equipe3_2x, R.drawable.equipe4_2x, R.drawable.equipe5_2x, R.drawable.equipe6_2x,
			R.drawable.equipe7_2x, R.drawable.equipe8_2x};

	public EquipeTransitionView(Context context) {
		super(context);
		_context = context;
		InitControl(context);
		Log.w(EquipeTransitionView.class.getSimpleName(),"EquipeTransitionView(Context context):_sScreenFormat = " + _sScreenFormat);
	}
	
	public EquipeTransitionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this._context = context;
		// The format is read before InitControl runs, because InitControl picks the drawable array
		// from it.
		TypedArray a = _context.obtainStyledAttributes(attrs, R.styleable.EquipeTransitionView);
		String sScreenFormat = a.getString(R.styleable.EquipeTransitionView_screenFormat);
		// Keep the default format when the attribute is not set
		if (sScreenFormat != null) _sScreenFormat = sScreenFormat;
		a.recycle();
		InitControl(context);
		Log.w(EquipeTransitionView.class.getSimpleName(),"EquipeTransitionView(Context context, AttributeSet attrs):_sScreenFormat = " + _sScreenFormat);
	}

	private void InitControl(Context context)
		{
	    _AnimationPauseHandler = new Handler();

		
		Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeIn.setDuration(ANIMATION_DURATION_MSEC);

		Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		fadeOut.setDuration(ANIMATION_DURATION_MSEC);

		_imageSwitcher = new ImageSwitcher(context);
		_imageSwitcher.setInAnimation(fadeIn);
		_imageSwitcher.setOutAnimation(fadeOut);

		
		_artView1 = new ImageView(context);
		// Any value other than exactly "normal", including a different letter case, selects the 2x
		// array.
		if(_sScreenFormat.equals("normal"))_artView1.setImageResource(_imageIds[_currentImage]);
		else _artView1.setImageResource(_image2xIds[_currentImage]);
		_artView1.setScaleType(ImageView.ScaleType.FIT_START);

		_artView2 = new ImageView(context);
		if(_sScreenFormat.equals("normal"))_artView2.setImageResource(_imageIds[_currentImage + 1]);
		else _artView2.setImageResource(_image2xIds[_currentImage + 1]);
		_artView2.setScaleType(ImageView.ScaleType.FIT_START);

		LayoutParams fullScreenLayout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		setBackgroundResource(R.drawable.equipe_bg);

		_imageSwitcher.addView(_artView1, 0, fullScreenLayout);
		_imageSwitcher.addView(_artView2, 1, fullScreenLayout);
		_imageSwitcher.setDisplayedChild(0);
		
		addView(_imageSwitcher, fullScreenLayout);
		
		// Advances one slide at once and posts the next tick; field initializers have already run,
		// so the handler created above and the task are both set.
		AnimationPauseHandlerTask.run();
	}

    /**
     * This null initializer runs before the constructor body, so it does not undo the Handler
     * assigned in InitControl.
     */
    Handler _AnimationPauseHandler = null;
	Runnable AnimationPauseHandlerTask = new Runnable() {
	    public void run() {
	    	changePage(true);
	    	_AnimationPauseHandler.postDelayed(AnimationPauseHandlerTask, ANIMATION_PAUSE_DURATION_MSEC);
	    }//end run()
	};//end new Runnable()

	// The task stops while the view is off its window, which would keep the view and its screen
	// alive, and starts again when the view is back on one.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a single pending tick even though InitControl has already posted
		// one.
		_AnimationPauseHandler.removeCallbacks(AnimationPauseHandlerTask);
		_AnimationPauseHandler.postDelayed(AnimationPauseHandlerTask, ANIMATION_PAUSE_DURATION_MSEC);
	}

	@Override
	protected void onDetachedFromWindow() {
		_AnimationPauseHandler.removeCallbacks(AnimationPauseHandlerTask);
		super.onDetachedFromWindow();
	}
	
	public void changePage(boolean pageRight) {
		// Example with eight images: from index 7 a step right gives 8, which wraps to 0; from 0 a
		// step left gives -1, which wraps to 7.
		_currentImage = pageRight ? _currentImage + 1 : _currentImage - 1;
		if (_currentImage < 0) {
			_currentImage = _imageIds.length - 1;
		} else if (_currentImage >= _imageIds.length) {
			_currentImage = 0;
		}
		// The hidden view receives the new image before the switch: showNext from child 0 reveals
		// child 1 and showPrevious from child 1 reveals child 0, so the two views alternate.
		if (_imageSwitcher.getCurrentView() == _artView1) {
			if(_sScreenFormat.equals("normal")) _artView2.setImageResource(_imageIds[_currentImage]);
			else _artView2.setImageResource(_image2xIds[_currentImage]);
			_imageSwitcher.showNext();
		} else {
			if(_sScreenFormat.equals("normal")) _artView1.setImageResource(_imageIds[_currentImage]);
			else _artView1.setImageResource(_image2xIds[_currentImage]);
			_imageSwitcher.showPrevious();
		}
	}

}
