/*
 * Shadows Toast.makeText for Robolectric: the toast always gets its duration but gets its text
 * only when one is given, so a null text leaves the text to a later setText instead of failing.
 */
package fi.pridavia.appconfig;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: Android makes a toast with null text, which SettingsFragment does, and sets the
 * text later; Robolectric's own shadow fails on the null.
 */
@Implements(Toast.class)
public class NullTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		if (text != null)
			toast.setText(text);
		return toast;
	}
}
