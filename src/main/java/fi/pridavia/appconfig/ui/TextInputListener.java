/*
 * Joins text filtering, text-watching and focus callbacks in one type.
 */
package fi.pridavia.appconfig.ui;

import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

interface TextInputListener extends InputFilter, TextWatcher, View.OnFocusChangeListener {
}
