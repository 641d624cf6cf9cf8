/*
 * Composes the view's bitmap drawable into a framed photo: the photo is scaled to 80% of the frame
 * image's size, drawn rotated on an offscreen bitmap, covered by the frame image, then cut with a
 * mask image in DST_IN mode, and the result is copied onto the view's canvas. Every constructor
 * stores the context before calling InitView, which decodes the frame and mask bitmaps once for
 * all later draws. The view's size is forced to the frame image's size through its layout params.
 */
package os.android.applications.legerweb.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import os.android.applications.legerweb.R;

public class ResultsPicturesImageView extends ImageView {

    private Canvas _canvas;
    private Bitmap _objPictureBitmap;
    private Bitmap _objPictureCadreBitmap;
    private Bitmap _objPictureMaskBitmap;

    private Context _context = null;
    private final Paint _objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ResultsPicturesImageView(Context context) {
        super(context);
        this._context = context;
        InitView();
    }

    public ResultsPicturesImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        InitView();
    }

    public ResultsPicturesImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this._context = context;
        InitView();
    }

    private void InitView() {
        _objPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Resources res = _context.getResources();
        this._objPictureCadreBitmap = BitmapFactory.decodeResource(res, R.drawable.results_cadre_photo);
        this._objPictureMaskBitmap = BitmapFactory.decodeResource(res, R.drawable.results_cadre_mask);
    }

    @Override
    protected void onDraw(Canvas originalCanvas) {

        // With no drawable nothing is drawn at all, since ImageView's own onDraw is never called.
        Drawable objCurrentImage = getDrawable();
        if (objCurrentImage != null) {
            // Getting current bitmap render on canvas
            this._objPictureBitmap = ((BitmapDrawable) objCurrentImage).getBitmap();

            int iCadreWidth = _objPictureCadreBitmap.getWidth();
            int iCadreHeight = _objPictureCadreBitmap.getHeight();

            // The photo keeps 80% of the frame size, e.g. a 200 px wide frame gives 200 -
            // round(40.0) = 160 px.
            int iPhotoFinalWidth = _objPictureCadreBitmap.getWidth() - Math.round((_objPictureCadreBitmap.getWidth() * 0.20f));
            int iPhotoFinalHeight = _objPictureCadreBitmap.getHeight() - Math.round((_objPictureCadreBitmap.getHeight() * 0.20f));

            // Resizing picture to fit with cadre picture dimensions
            if(this._objPictureBitmap != null)
                this._objPictureBitmap = Bitmap.createScaledBitmap(this._objPictureBitmap, iPhotoFinalWidth, iPhotoFinalHeight, true);

            // Setting Height and width of current imageview
            ViewGroup.LayoutParams params = null;
            // Layout params are replaced with the frame size when the view has another size: a
            // replacement asks for a layout and another draw. RelativeLayout params are used
            // unless creating them throws, and then LinearLayout params are used.
            try
            {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {}
            if(params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            ViewGroup.LayoutParams objCurrentParams = getLayoutParams();
            // Once the params match the frame size, later draws skip this branch, so the layout
            // request is not repeated on every pass.
            if (params != null && (objCurrentParams == null || objCurrentParams.width != iCadreWidth || objCurrentParams.height != iCadreHeight)) {
                params.width = iCadreWidth;
                params.height = iCadreHeight;
                setLayoutParams(params);
            }

            // Preparing final image to render
            Bitmap objFinalBitmapToWriteToCanvasmutable = Bitmap.createBitmap(iCadreWidth, iCadreHeight, Bitmap.Config.ARGB_8888);
            // ARGB_8888 gives the offscreen bitmap an alpha channel, which the DST_IN mask step
            // needs to make pixels transparent.
            this._canvas = new Canvas(objFinalBitmapToWriteToCanvasmutable);

            Paint paint = new Paint();
            paint.setFilterBitmap(false);

            if(this._objPictureBitmap != null) {

                // Save and restore keep the rotation on the photo only, so the frame and mask are
                // drawn upright.
                this._canvas.save();

                // Rotate photo
                _canvas.rotate(-5);

                // The canvas is turned 5 degrees counter-clockwise about its top-left corner, and
                // the offset (2, 25) is in those rotated coordinates.
                this._canvas.drawBitmap(this._objPictureBitmap, 2, 25, paint);
                this._canvas.restore();
            }

            // Draw cadre
            this._canvas.drawBitmap(this._objPictureCadreBitmap, 0, 0, paint);

            // Draw mask (PORTER DUFF MODE)
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // DST_IN keeps what is already drawn only where the mask is opaque, scaling its alpha
            // by the mask's alpha; photo and frame pixels outside the mask become transparent.
            this._canvas.drawBitmap(this._objPictureMaskBitmap, 0, 0, paint);
            // Cleared so the same paint copies the result onto the view's canvas in normal mode.
            paint.setXfermode(null);

            this._canvas.save();
            this._canvas.restore();

            // The composed bitmap is drawn at the view's top-left at frame size, without regard to
            // padding or scale type.
            originalCanvas.drawBitmap(objFinalBitmapToWriteToCanvasmutable, 0, 0, paint);
        }
    }
}
