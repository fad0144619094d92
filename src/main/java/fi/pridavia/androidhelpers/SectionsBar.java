/*
 * A TextView that draws a ListView adapter's sections as equal-height rows, one label per row.
 * Touching or dragging jumps the list to that section and shows its name in an optional TextView.
 * That TextView is found by id in the root view when this view is attached. setListView measures
 * the rows from the current size and caches the screen position. onSizeChanged runs it again and
 * detaching clears every reference, so the list must be set again after reattachment. The adapter
 * must implement SectionIndexer.
 */
package fi.pridavia.androidhelpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class SectionsBar extends TextView {
    ListView listView;
    int contentWidth;
    int contentHeight;

    /**
     * -1 means no section is held. The touch handler skips repeats of the held section.
     */
    int selectedSection = -1;
    Object[] sections;
    SectionIndexer indexer;
    /**
     * Content height divided by the section count, e.g. 200 px and 10 sections give 20 px per row.
     */
    float sectionHeight;

    Drawable sectionBackground;
    private int sectionDisplayId;

    TextView sectionDisplay;
    Paint textPaint;
    /**
     * Vertical space taken off each row height before the text size is fitted.
     */
    float textDistanceMin;

    /**
     * Refreshed only in setListView. Touch handling measures raw Y from the top stored here.
     */
    final int[] locationOnScreen = new int[2];

    public SectionsBar(Context context) {
        this(context, null);
    }

    public SectionsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attrs, applyAttributes still runs so that textPaint is created.
        applyAttributes(attrs == null ? null :
                context.obtainStyledAttributes(attrs, Styleable.sections_bar, defStyleAttr, 0));
    }

    /**
     * Before the first layout, width and height are zero. The later onSizeChanged call repeats
     * this measurement with the real size.
     */
    public void setListView(ListView listView) {
        this.listView = listView;

        selectedSection = -1;

        if (listView == null) {
            indexer = null;
            sections = null;

            // Clears the display too; it is looked up again only when the view is attached.
            sectionDisplay = null;
        } else {
            // The cast throws if the adapter does not implement SectionIndexer.
            indexer = (SectionIndexer) listView.getAdapter();
            sections = indexer.getSections();
            getLocationOnScreen(locationOnScreen);

            contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            sectionHeight = contentHeight / (float) sections.length;

            float textSizeMax = measureTextSize(contentWidth, sectionHeight - textDistanceMin);

            // Uses the smaller of the fitted size and the TextView's own size, so text never grows
            // past the styled size.
            textPaint.setTextSize(textSizeMax < getTextSize() ? textSizeMax : getTextSize());

            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r;

        super.onTouchEvent(event);

        if (sections == null) {
            r = true;
        } else {
            // Raw Y minus the cached top and the top padding, where drawing starts, divided by
            // section height; example: 130 px down at 20 px per section gives section 6.
            int currentSection = (int) ((event.getRawY() - locationOnScreen[1] - getPaddingTop()) / sectionHeight);

            // Touches above or below the bar clamp to the first or last section, so dragging past
            // the ends keeps working.
            if (currentSection >= sections.length)
                currentSection = sections.length - 1;
            if (currentSection < 0)
                currentSection = 0;

            r = true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    // Staying within one section does no work and causes no redraw.
                    if (currentSection == selectedSection)
                        return true;

                    int index = indexer.getPositionForSection(currentSection);

                    // A position of -1 from the indexer leaves the list and selection as they are.
                    if (index == -1)
                        return true;

                    listView.setSelection(index);
                    selectedSection = currentSection;

                    if (sectionDisplay != null) {
                        sectionDisplay.setText(sections[selectedSection].toString());
                        sectionDisplay.setVisibility(VISIBLE);
                    }
                    break;
                // Lifting or cancelling clears the highlight and hides the section display.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    selectedSection = -1;

                    if (sectionDisplay != null)
                        sectionDisplay.setVisibility(INVISIBLE);
                    break;
                default:
                    // Other actions report unhandled and cause no redraw.
                    r = false;
                    break;
            }

            if (r)
                invalidate();
        }
        return r;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        View root = getRootView();
        // Searching from the root lets the display sit anywhere in the window. A miss leaves null,
        // which every use checks.
        sectionDisplay = (TextView) root.findViewById(sectionDisplayId);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops references to the list and the display; setListView must run again before the bar
        // works.
        listView = null;
        indexer = null;
        sections = null;

        sectionDisplay = null;

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sections != null) {
            // textPaint is center-aligned, so x is the middle of the content area.
            float x = getPaddingLeft() + contentWidth / 2f;

            for (int i = 0; i < sections.length; ++i) {
                if (sectionBackground != null) {
                    // One drawable serves every row. It gets the pressed state only for the held
                    // section, and its bounds are reset for each row before drawing.
                    if (sectionBackground.isStateful()) {
                        int[] state;

                        if (i == selectedSection)
                            state = new int[]{android.R.attr.state_pressed};
                        else
                            state = new int[]{};

                        sectionBackground.setState(state);
                    }

                    Drawable background = sectionBackground.getCurrent();
                    background.setBounds(getPaddingLeft(), (int) (i * sectionHeight + getPaddingTop()),
                            getPaddingLeft() + contentWidth, (int) ((i + 1) * sectionHeight + getPaddingTop()));
                    background.draw(canvas);
                }

                // The baseline is the row center minus half of (ascent + descent); ascent is
                // negative, so this centers the glyphs vertically.
                canvas.drawText(sections[i].toString(), x, (i + .5f) * sectionHeight +
                        getPaddingTop() - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Re-measures rows and text size for the new dimensions.
        setListView(listView);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    // Largest text size at which an "M" fits into the given box
    private float measureTextSize(float width, float height) {
        // Measures an M at size 48 and scales linearly. For example, an M 30 px wide at 48 with a
        // 20 px width allows 48*20/30 = 32.
        Paint paint = new Paint(textPaint);
        paint.setTextSize(48);
        Rect rect = new Rect();
        paint.getTextBounds("M", 0, 1, rect);
        float widthRatio = 48 * width / rect.width();
        float heightRatio = 48 * height / rect.height();
        return widthRatio < heightRatio ? widthRatio : heightRatio;
    }

    private void applyAttributes(TypedArray styles) {
        if (styles != null) {
            sectionBackground = styles.getDrawable(Styleable.sections_bar_section_background);
            textDistanceMin = styles.getDimension(Styleable.sections_bar_text_distance_min, 0);
            sectionDisplayId = styles.getResourceId(Styleable.sections_bar_section_display, 0);

            styles.recycle();
        }

        // A copy, so the size and alignment set here do not change the TextView's own paint.
        textPaint = new Paint(getPaint());
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
}
