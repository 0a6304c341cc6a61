/*
 * Network image view that draws its current drawable scaled to cover the padded content area and
 * clipped to a rounded rectangle of radius mRadius. onDraw converts the drawable to a bitmap,
 * reSizeImage scales it, and createRoundImage masks it. super.onDraw is never called, so only this
 * rounded copy appears.
 */
package com.valradex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

public class RoundCornersImageView extends NetworkImageView {
	private float mRadius = 20;
	private Bitmap mSrc;
	private Bitmap mSrcBitmap;
	private Paint paint;
	private Paint paintBorder;

	public RoundCornersImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoundCornersImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornersImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the spec sizes regardless of mode or image size, so wrap_content fills whatever
		// space the parent offers.
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * A null drawable falls back to mSrcBitmap, and a BitmapDrawable returns its own bitmap. Any
	 * other drawable is rendered at its intrinsic size into a new ARGB_8888 bitmap.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		if(drawable==null){
            if (mSrcBitmap != null) {
                return mSrcBitmap;
            } else {
                return null;
            }
		}
                if (drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap();
                }
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }

            @Override
            public void onDraw(Canvas canvas) {
                // The canvas size minus padding gives the target size, and the result is drawn at
                // the padding offset.
                int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
                int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
                Bitmap bitmap = null;
                bitmap = drawableToBitmap(getDrawable());
        if (bitmap != null) {
            final Bitmap roundBitmap = createRoundImage(reSizeImage(bitmap, width, height), width, height);
            canvas.drawBitmap(roundBitmap, getPaddingLeft(), getPaddingTop(), null);
        }
    }

    private Bitmap reSizeImage(final Bitmap bitmap, final int width, final int
            height) {
        //获取图片初始大小
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        //计算缩放比例
        final float scacleWidth = width / (float) bWidth;
        final float scacleHeight = height / (float) bHeight;
        final Matrix matrix = new Matrix();
        // The larger factor makes the image cover both dimensions. For example, 100x50 into
        // 200x200 gives factors 2 and 4, so 4 is used and the result is 400x200.
        final float scaleMax = scacleHeight > scacleWidth ? scacleHeight : scacleWidth;
        matrix.postScale(scaleMax, scaleMax);
        return Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
    }

    private Bitmap createRoundImage(final Bitmap bitmap, final int width, final
    int height) {
	        final Paint p = new Paint();
        p.setAntiAlias(true);
        //生成的圖片
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //使用該生成的圖片創建一個畫布
        final Canvas canvas = new Canvas(output);
        //畫布畫圓角
        final RectF rectF = new RectF(0, 0, width, height);
        // This opaque rounded rectangle is the mask; SRC_IN then keeps bitmap pixels only where it
        // was drawn, which leaves the corners transparent.
        canvas.drawRoundRect(rectF, mRadius, mRadius, p);

        /**
         * 設置取交集上下層都有
         */
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The bitmap is drawn from the top-left corner, so any overflow past width or height, like
        // the extra 200 pixels of width in the 400x200 example, is cut off on the right and
        // bottom.
        canvas.drawBitmap(bitmap, 0, 0, p);
        return output;

	}

}
