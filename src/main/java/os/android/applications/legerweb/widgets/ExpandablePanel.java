/*
 * FrameLayout that animates its own height between zero and the natural height of its single
 * child. The child is captured after inflation, or looked up again on first use. expandOrCollapse
 * measures it by invoking its onMeasure through reflection, then runs an ExpandAnimation that
 * rewrites the panel's layout height on every frame. Whether it expands or collapses is decided
 * from the panel's current height, so repeated calls toggle.
 */
package os.android.applications.legerweb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Controle expandable qui permet d'afficher un panneau avec une animation pour
 * etendre le contenu.
 * Pour utiliser le controle, faites de cette facons dans le fichier de schema :
 * <LinearLayout>
 *    <os.android.applications.legerweb.widgets.ExpandablePanel
 *    	width="match_parent"
 *    	height="wrap_content">
 *    		ACTIVER ICI LE CHILD QUI SERVIRA DE CONTENU EXPANDABLE
 *          SI LE CONTROLE CONTIENT PLUS D'UN CHILD, UN MESSAGE D'ERREUR SERA AFFICHER.
 *    </os.android.applications.legerweb.widgets.ExpandablePanel>
 * </LinearLayout>
 *
 */
public class ExpandablePanel extends FrameLayout {
	private Context _context = null;
	/**
	 * The single child whose measured height is the expanded size; stays null when the panel has
	 * zero or several children.
	 */
	private View _ContentView = null;
	
	public ExpandablePanel(Context context) {
		super(context);
		_context = context;
	}

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public ExpandablePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.w(ExpandablePanel.class.getSimpleName(),"this.getChildCount() = " + this.getChildCount());
		// Wrong child counts only print a stack trace: nothing is thrown, inflation continues and
		// _ContentView stays null.
		if (this.getChildCount() == 1) 
			_ContentView = this.getChildAt(0); 
		else if (this.getChildCount() <= 0)
			{
			Exception e = new Exception("ERREUR : Vous devez sp\ufffdcifier une vue child dans le Expandble panel qui servira de contenu ");
			e.printStackTrace();
			}
		else
			{
			Exception e = new Exception("ERREUR : Vous ne pouvez pas sp\ufffdcifier plus d'une vue au root du expandable panel. Si tel est votre souhaits, engloballez les dans un seul Layout.");
			e.printStackTrace();
			}
	}

	
	/**
	 * Initialise le content du control qui sera expanded ou collapsed.
	 */
	private void InitContentView() {
		if (this.getChildCount() == 1)
			{
			_ContentView = this.getChildAt(0);
			Log.w(ExpandablePanel.class.getSimpleName(),"OK : Le Expandable layout contient un seul child");
			}
		else if (this.getChildCount() <= 0)
			Log.w(ExpandablePanel.class.getSimpleName(),"ERREUR : Vous devez sp\ufffdcifier une vue child dans le Expandble panel qui servira de contenu");
		else
			Log.w(ExpandablePanel.class.getSimpleName(),"ERREUR : Vous ne pouvez pas sp\ufffdcifier plus d'une vue au root du expandable panel. Si tel est votre souhaits, engloballez les dans un seul Layout.");
	}
	
	private static class ExpandAnimation extends Animation {
		private final View _view;
		private final int _startHeight;
		private final int _finishHeight;

		public ExpandAnimation(View view, int startHeight, int finishHeight) {
			_view = view;
			_startHeight = startHeight;
			_finishHeight = finishHeight;
			Log.e(ExpandablePanel.class.getSimpleName(),"startHeight = " + String.valueOf(startHeight));
			Log.e(ExpandablePanel.class.getSimpleName(),"finishHeight = " + String.valueOf(finishHeight));
			setDuration(220); // in ms
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The height is a straight blend of the two ends by interpolatedTime: start 0, finish
			// 300 and time 0.5 give 150.
			int newHeight = 
				(int) (_startHeight + (_finishHeight - _startHeight) * interpolatedTime);
			
			// Writing the layout params directly leaves the final height fixed after the animation
			// ends, and requestLayout makes each frame's value take effect.
			_view.getLayoutParams().height = newHeight;
			_view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	private static int measureViewHeight(View view2Expand, View view2Measure) {
		if (view2Measure == null)
			Log.w(ExpandablePanel.class.getSimpleName(),"ERREUR view2Measure == null");
		if (view2Expand == null)
			Log.w(ExpandablePanel.class.getSimpleName(),"ERREUR view2Expand == null");

		try {
			// getDeclaredMethod looks only at the child's runtime class, not its superclasses, so
			// a class that does not itself declare onMeasure makes this fail and return -1.
			Method method = view2Measure.getClass().getDeclaredMethod("onMeasure",	new Class[] {int.class,	int.class});
			method.setAccessible(true);
			// Width is bounded by the panel's current width and height is unconstrained, so the
			// measured height is the child's full content height at that width.
			method.invoke(view2Measure, new Object[] {
					MeasureSpec.makeMeasureSpec(view2Expand.getWidth(),MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED)
					});
		} catch (InvocationTargetException itException) {
			Log.w(ExpandablePanel.class.getSimpleName(),"ERREUR (measureViewHeight InvocationTargetException) : " + itException.getCause().toString());
		} catch (Exception e) {
			Log.w(ExpandablePanel.class.getSimpleName(),"ERREUR (measureViewHeight) : " + e.toString());
			return -1;
		}
		return view2Measure.getMeasuredHeight();
	}

	/**
	 * Execute l'animation pour expand ou collapse le contenu du controle.
	 */
	public void expandOrCollapse() {
		// The lookup is retried here for panels built in code, where onFinishInflate does not run.
		if (_ContentView == null)
			InitContentView();
		
		// With a collapsed height of zero, a collapsed panel takes no space at all.
		int collapsedHeight = 0;
		
		if (_ContentView != null)
			expandOrCollapse(this,_ContentView, collapsedHeight);
		else
			Log.e(ExpandablePanel.class.getSimpleName(),"ERROR : _ContentView = null");
		
		invalidate();
		refreshDrawableState();
	}

	/**
	 * Execute l'animation param obligatoire aux deux vues.
	 */
	public void expandOrCollapse(View view2Expand, View view2Measure, int collapsedHeight) {
		if (_ContentView == null)
			InitContentView();
		
		Log.e(ExpandablePanel.class.getSimpleName(),"view2Expand.getHeight() = " + String.valueOf(view2Expand.getHeight()));
		if (view2Expand.getHeight() < collapsedHeight)
			// La vue est masquée. Veuillez la démasquer pour afficher les animations
			return;
		
		int finishHeight = measureViewHeight(view2Expand,view2Measure);
		
		// A failed measurement of -1 is clamped to collapsedHeight, so the panel never animates
		// toward a negative height.
		if (finishHeight < collapsedHeight) 
			finishHeight = collapsedHeight;
		
		int startHeight = view2Expand.getHeight();
		
		// Toggle rule: at or below collapsedHeight the panel expands from collapsedHeight to the
		// measured height, otherwise it collapses from its current height. Example: height 0 with
		// measured 240 animates 0 to 240, and a second call at 240 animates 240 to 0.
		if (startHeight <= collapsedHeight)
			startHeight = collapsedHeight;
		else
			finishHeight = collapsedHeight;

		// Made visible before animating, so a hidden panel can be seen while it grows.
		view2Expand.setVisibility(View.VISIBLE);

		Animation animation = new ExpandAnimation(view2Expand, startHeight, finishHeight);
		view2Expand.startAnimation(animation);
		((View) this.getParent()).invalidate();
	}
}
