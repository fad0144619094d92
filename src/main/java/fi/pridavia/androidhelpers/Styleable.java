/*
 * Index constants and attribute-id arrays that SectionsBar and Slider pass to
 * obtainStyledAttributes. Each index constant is a position in its matching array.
 */
package fi.pridavia.androidhelpers;

public final class Styleable {
    public static final int sections_bar_section_background = 0;
    public static final int sections_bar_text_distance_min = 1;
    public static final int sections_bar_section_display = 2;

    public static final int slider_min = 0;
    public static final int slider_center = 1;
    public static final int slider_max = 2;
    public static final int slider_steps = 3;
    public static final int slider_value = 4;

    /**
     * Order must match the sections_bar index constants above. Likewise, slider below must match
     * the slider constants.
     */
    public static final int[] sections_bar = {
            2130772005,
            2130772006,
            2130772007
    };

    public static final int[] slider = {
            2130772000,
            2130772001,
            2130772002,
            2130772003,
            2130772004
    };
}
