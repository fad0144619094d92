/*
 * A SeekBar whose integer progress, from 0 to steps, maps linearly onto a float range from minimum
 * to maximum. The center value is read by SliderProgressDrawable, which draws the filled part
 * outward from center instead of from the left edge. Construction replaces the progress layer of
 * the bar's drawable with that wrapper.
 */
package fi.pridavia.androidhelpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class Slider extends SeekBar {
    float minimum;
    float center;
    // The max attribute's default, also for a slider made in code without attributes.
    float maximum = 1;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public Slider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(attrs == null ? null :
                context.obtainStyledAttributes(attrs, Styleable.slider, defStyle, 0));
    }

    public float getCenter() {
        return center;
    }

    public float getMaximum() {
        return maximum;
    }

    public float getMinimum() {
        return minimum;
    }

    /**
     * Progress over max as a fraction, e.g. 25 of 100 gives 0.25.
     */
    public float getPercentage() {
        return (float) super.getProgress() / super.getMax();
    }

    public int getSteps() {
        return super.getMax();
    }

    public float getValue() {
        // For example, minimum -1, maximum 1 and 25 of 100 steps give 0.25*2-1 = -0.5.
        return getPercentage() * (maximum - minimum) + minimum;
    }

    public void setCenter(float center) {
        this.center = center;
        invalidate();
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
        invalidate();
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
        invalidate();
    }

    public void setPercentage(float value) {
        // Truncates toward zero, e.g. 0.337 of 100 steps gives progress 33.
        super.setProgress((int) (super.getMax() * value));
    }

    public void setSteps(int steps) {
        super.setMax(steps);
    }

    public void setValue(float value) {
        // Inverse of getValue. With minimum -1 and maximum 1, a value of 0 gives 0.5.
        float percentage = (value - minimum) / (maximum - minimum);
        setPercentage(percentage);
    }

    private void applyAttributes(TypedArray styles) {
        if (styles != null) {
            // Range and steps are set before the value, because setValue depends on minimum,
            // maximum and getMax.
            setMinimum(styles.getFloat(Styleable.slider_min, 0));
            setCenter(styles.getFloat(Styleable.slider_center, 0));
            setMaximum(styles.getFloat(Styleable.slider_max, 1));
            setSteps(styles.getInt(Styleable.slider_steps, 100));
            setValue(styles.getFloat(Styleable.slider_value, 0));

            styles.recycle();
        }

        // Assumes the progress drawable is a LayerDrawable that has a progress layer.
        LayerDrawable progressDrawable = (LayerDrawable) getProgressDrawable();
        progressDrawable.setDrawableByLayerId(android.R.id.progress,
                new SliderProgressDrawable(this, progressDrawable.findDrawableByLayerId(android.R.id.progress)));
    }
}
