/*
 * Wraps another drawable so it fills any bounds like a centre crop. onBoundsChange sizes the
 * wrapped drawable, draw clips to this drawable's bounds, and alpha, colour filter and opacity
 * pass straight through.
 */
package com.eltero.plus8.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The system wallpaper as a window background: scaled to cover the bounds, centred.
 */
public class WallpaperDrawable extends Drawable {

    private final Drawable wallpaper;

    public WallpaperDrawable(Drawable wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int w = wallpaper.getIntrinsicWidth();
        int h = wallpaper.getIntrinsicHeight();
        // A drawable with no intrinsic size, such as a plain colour, is simply stretched to the
        // bounds.
        if (w <= 0 || h <= 0) {
            wallpaper.setBounds(bounds);
            return;
        }
        // The larger ratio makes the image cover both sides: a 1000x500 wallpaper in 720x1280
        // bounds scales by 2.56 to 2560x1280, with left at (720-2560)/2 = -920.
        float scale = Math.max((float) bounds.width() / w, (float) bounds.height() / h);
        int sw = Math.round(w * scale);
        int sh = Math.round(h * scale);
        int left = bounds.left + (bounds.width() - sw) / 2;
        int top = bounds.top + (bounds.height() - sh) / 2;
        wallpaper.setBounds(left, top, left + sw, top + sh);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The clip hides the parts of the scaled wallpaper that overflow the bounds.
        canvas.clipRect(getBounds());
        wallpaper.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        wallpaper.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        wallpaper.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return wallpaper.getOpacity();
    }
}
