/*
 * Image view that can fix its height from its measured width by an x:y ratio and clip its drawing
 * to rounded corners. Both settings come from layout attributes or from the setters. The corner
 * clip uses bounds recorded in onLayout, so it matches the view only after layout.
 */
package com.solnolia.app.easyscreenshot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.solnolia.app.easyscreenshot.R;

public class AspectRatioImgv extends AppCompatImageView {
    private final Paint maskPaint = new Paint();
    int ratioHeight;
    int ratioWidth;
    private int cornerRadius = 0;
    private final Paint fillPaint = new Paint();
    private final RectF cornerRect = new RectF();

    /**
     * Also called from setCornerRadius, so a view built with the one-argument constructor still
     * gets its paints set before any rounded drawing.
     */
    private void initPaints() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(final Canvas canvas) {
        // The outer layer receives a white rounded rectangle and the inner layer receives the
        // normal drawing. Restoring the inner layer composites it with SRC_IN, so only pixels over
        // the rectangle remain. Each saveLayer is matched by one restore.
        if (cornerRadius > 0) {
            canvas.saveLayer(cornerRect, fillPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(cornerRect, cornerRadius, cornerRadius, fillPaint);
            canvas.saveLayer(cornerRect, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
            canvas.restore();
        } else {
            super.draw(canvas);
        }

    }

    public AspectRatioImgv(Context context) {
        super(context);
    }

    public AspectRatioImgv(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AspectRatioImgv);
        setAspectRatio(typedArray.getString(R.styleable.AspectRatioImgv_aspectRatio));
        cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.AspectRatioImgv_cornerRadius, 0);
        initPaints();
        setCornerRadius(cornerRadius);

        typedArray.recycle();
    }

    public float getAspectRatio() {
        return (ratioWidth * 1.0f) / ratioHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = getWidth();
        final int height = getHeight();
        cornerRect.set(0, 0, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero ratio part, including the unset default, falls back to normal measuring and also
        // avoids dividing by zero.
        if (ratioWidth == 0 || ratioHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Height follows width and ignores heightMeasureSpec. With 16:9 and width 1080, integer
        // division gives 1080 * 9 / 16 = 607.
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = width * ratioHeight / ratioWidth;
        setMeasuredDimension(width, height);
    }

    /**
     * Null keeps the current ratio. Anything other than exactly two integers around one colon
     * throws IllegalArgumentException, so 4:3 works but 4:3:1 and a:b fail. Only the whole string
     * is trimmed, so 4: 3 also fails.
     */
    public void setAspectRatio(String aspectRatio) {
        if (aspectRatio != null) {
            String strings[] = aspectRatio.trim().split(":");
            if (strings.length != 2) {
                throw new IllegalArgumentException("aspectRatio must be \"x:y\"");
            }
            try {
                ratioWidth = Integer.parseInt(strings[0]);
                ratioHeight = Integer.parseInt(strings[1]);
            } catch (Exception e) {
                throw new IllegalArgumentException("aspectRatio must be \"x:y\"");
            }
        }
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        initPaints();
        invalidate();
    }
}
