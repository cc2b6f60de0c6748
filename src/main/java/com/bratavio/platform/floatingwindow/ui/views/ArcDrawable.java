/*
 * Draws a half-ring background: a thick stroked arc spanning 190 degrees around an oval centered
 * on the drawable's left or right edge, shaded by a radial gradient across the band. The oval
 * rectangle and the gradient are computed on the first draw with non-empty bounds and then reused,
 * so later bound changes leave them as they were. The clockwise flag picks which edge holds the
 * center and which way the arc sweeps.
 */
package com.bratavio.platform.floatingwindow.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

class ArcDrawable extends Drawable {
    private final boolean clockwise;
    private final float strokeWidth, gapWidth;
    private final Paint paint;
    private final int startColor, endColor, midColor;
    private final RectF bounds;
    /**
     * Built lazily in draw and stays null until the first sized draw.
     */
    private RadialGradient gradient;

    ArcDrawable(boolean clockwise, float width, float gap, int startColor, int color, int endColor) {
        this.clockwise = clockwise;
        this.strokeWidth = width;
        this.gapWidth = gap;
        this.startColor = startColor;
        this.midColor = color;
        this.endColor = endColor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width + gap);
        bounds = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clockwise) {
            if (bounds.isEmpty()) {
                // Widens the rectangle leftward by the drawable width, putting the center on the
                // drawable's left edge; bounds 0..200 become -200..200, centered at x 0.
                bounds.set(
                        getBounds().left - (getBounds().right - getBounds().left),
                        getBounds().top,
                        getBounds().right,
                        getBounds().bottom);
                if (gradient == null) {
                    float radius =  bounds.width() / 2;
                    // Inner edge of the band as a fraction of the horizontal radius: width 200,
                    // stroke 40 and gap 10 give radius 200 and ratio 150/200 = 0.75, so stops fall
                    // at 0.75, 0.875 and 1.0.
                    float radiusRatio = (radius - strokeWidth - gapWidth) / radius;
                    gradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius,
                            new int[]{startColor, midColor, endColor},
                            new float[]{radiusRatio, (1.0f + radiusRatio)/2, 1.0f},
                            Shader.TileMode.MIRROR);
                    paint.setShader(gradient);
                }
                // Done after the gradient is built, so the gradient keeps the full radius while
                // the arc path moves in by half the item width.
                bounds.inset(strokeWidth/2, strokeWidth/2);
            }
            // Starts at 95 degrees and sweeps -190 on screen to -95, tracing the right half of the
            // oval plus 5 degrees past each pole.
            canvas.drawArc(bounds, 95, -190, false, paint);
        } else {
            if (bounds.isEmpty()) {
                // Mirror case: the rectangle extends rightward so the center sits on the right
                // edge.
                bounds.set(getBounds().left,
                        getBounds().top,
                        getBounds().right + (getBounds().right - getBounds().left),
                        getBounds().bottom);
                if (gradient == null) {
                    float radius =  bounds.width() / 2;
                    float radiusRatio = (radius - strokeWidth - gapWidth) / radius;
                    gradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius,
                            new int[]{startColor, midColor, endColor},
                            new float[]{radiusRatio, (1.0f + radiusRatio)/2, 1.0f},
                            Shader.TileMode.MIRROR);
                    paint.setShader(gradient);
                }
                bounds.inset(strokeWidth/2, strokeWidth/2);
            }
            // 85 degrees sweeping +190 to 275 covers the left half, the side that lies inside the
            // drawable.
            canvas.drawArc(bounds, 85, 190, false, paint);
        }
    }

    /**
     * Alpha and color filters are ignored; TRANSLUCENT is reported because only the arc is
     * painted.
     */
    @Override
    public void setAlpha(int alpha) {
        // no op
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
