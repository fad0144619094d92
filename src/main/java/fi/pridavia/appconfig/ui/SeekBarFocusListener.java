/*
 * Joins focus and seek-bar callbacks so one object handles both.
 */
package fi.pridavia.appconfig.ui;

import android.view.View;
import android.widget.SeekBar;

interface SeekBarFocusListener extends View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {

}
