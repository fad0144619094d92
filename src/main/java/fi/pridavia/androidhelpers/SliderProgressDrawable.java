/*
 * Wraps the slider's progress layer and forwards almost every Drawable call to it. draw is the
 * exception: it sets the wrapped drawable's level and moves the canvas so the fill starts at the
 * slider's center. The fill grows rightward above the center and, mirrored, leftward below it.
 * Bounds, state, alpha and filters all live on the wrapped drawable.
 */
package fi.pridavia.androidhelpers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SliderProgressDrawable extends Drawable {
    /**
     * Its range fields are read directly on every draw, so the fill follows changes made through
     * the slider's setters.
     */
    final Slider slider;
    Drawable drawable;

    public SliderProgressDrawable(Slider slider, Drawable drawable) {
        super();

        this.slider = slider;
        this.drawable = drawable;
    }

    public void clearColorFilter() {
        drawable.clearColorFilter();
    }

    // Draws the progress starting at the slider's center, mirrored when the value lies below it
    public void draw(Canvas canvas) {
        // Saving and restoring keeps the translation and mirroring from reaching later drawing on
        // the same canvas.
        canvas.save();

        // Bounds come from the wrapped drawable, because setBounds below forwards to it.
        Rect bounds = drawable.getBounds();

        // The center's position as a fraction of the range, e.g. minimum 0, maximum 10 and center
        // 5 give 0.5.
        float centerPercentage = (slider.center - slider.minimum) / (slider.maximum - slider.minimum);

        if (slider.getPercentage() >= centerPercentage) {
            // Level uses the 0 to 10000 scale, so percentage 0.8 with center 0.5 gives 3000, drawn
            // from the center point.
            drawable.setLevel((int) ((slider.getPercentage() - centerPercentage) * 10000));
            canvas.translate(bounds.width() * centerPercentage, 0);
        } else {
            drawable.setLevel((int) ((centerPercentage - slider.getPercentage()) * 10000));
            // Translating to the center and then scaling x by -1 mirrors the drawing, so a level
            // of (center - percentage) fills leftward from the center.
            canvas.translate(bounds.width() * centerPercentage, 0);
            canvas.scale(-1, 1);
        }

        drawable.draw(canvas);

        canvas.restore();
    }

    public boolean equals(Object obj) {
        // Equality and hash codes come from the wrapped drawable, not from this wrapper.
        return drawable.equals(obj);
    }

    public Callback getCallback() {
        return drawable.getCallback();
    }

    public int getChangingConfigurations() {
        return drawable.getChangingConfigurations();
    }

    public ConstantState getConstantState() {
        return drawable.getConstantState();
    }

    public Drawable getCurrent() {
        return drawable.getCurrent();
    }

    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return drawable.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return drawable.getMinimumWidth();
    }

    public int getOpacity() {
        return drawable.getOpacity();
    }

    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    public int[] getState() {
        return drawable.getState();
    }

    public Region getTransparentRegion() {
        return drawable.getTransparentRegion();
    }

    public int hashCode() {
        return drawable.hashCode();
    }

    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        drawable.inflate(r, parser, attrs);
    }

    public void invalidateSelf() {
        drawable.invalidateSelf();
    }

    public boolean isStateful() {
        return drawable.isStateful();
    }

    public void jumpToCurrentState() {
        drawable.jumpToCurrentState();
    }

    public Drawable mutate() {
        return drawable.mutate();
    }

    public void scheduleSelf(Runnable what, long when) {
        drawable.scheduleSelf(what, when);
    }

    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // Does not call the superclass, so the wrapper's own bounds stay unset and only the
        // wrapped drawable's are used.
        drawable.setBounds(left, top, right, bottom);
    }

    public void setBounds(Rect bounds) {
        // Same as the four-int form: only the wrapped drawable receives the bounds.
        drawable.setBounds(bounds);
    }

    public void setChangingConfigurations(int configs) {
        drawable.setChangingConfigurations(configs);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    public void setColorFilter(int color, PorterDuff.Mode mode) {
        drawable.setColorFilter(color, mode);
    }

    public void setDither(boolean dither) {
        drawable.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        drawable.setFilterBitmap(filter);
    }

    public boolean setState(int[] stateSet) {
        return drawable.setState(stateSet);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        return drawable.setVisible(visible, restart);
    }

    public String toString() {
        return drawable.toString();
    }

    public void unscheduleSelf(Runnable what) {
        drawable.unscheduleSelf(what);
    }
}
