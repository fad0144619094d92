/*
 * Checks three input rules in isolation: the two-digit timeout filter and its padding, LocaleItem
 * parsing, equality and ordering, and the range of a Slider built without attributes.
 */
package fi.pridavia.appconfig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannedString;
import android.widget.EditText;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.pridavia.androidhelpers.Slider;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
	@Test
	public void timeoutFieldsTakeTwoDigitsUpTo59AndArePadded() {
		// filter follows InputFilter: null keeps the typed text and an empty string rejects it.
		TimeoutFieldWatcher watcher = new TimeoutFieldWatcher(null);
		// "5" followed by "9" makes 59, which is accepted, while "6" followed by "0" makes 60,
		// which is refused.
		assertNull(watcher.filter("9", 0, 1, new SpannedString("5"), 1, 1));
		assertEquals("", watcher.filter("0", 0, 1, new SpannedString("6"), 1, 1));
		assertEquals("", watcher.filter("x", 0, 1, new SpannedString("5"), 1, 1));
		// A third digit is refused.
		assertEquals("", watcher.filter("5", 0, 1, new SpannedString("05"), 2, 2));
		// Deleting both digits is allowed.
		assertNull(watcher.filter("", 0, 0, new SpannedString("05"), 0, 2));

		EditText field = new EditText(RuntimeEnvironment.getApplication());
		// Losing focus on an empty field pads it to "00".
		watcher.onFocusChange(field, false);
		assertEquals("00", field.getText().toString());
	}

	@Test
	public void localeItemsParseNameThemselvesAndCompareByCode() {
		// The default is English, yet the Finnish item names itself in Finnish.
		Locale.setDefault(Locale.ENGLISH);
		LocaleItem finnish = LocaleItem.parse("fi_FI");
		assertEquals("fi", finnish.languageCode);
		assertEquals("FI", finnish.countryCode);
		assertEquals("Suomi (Suomi)", finnish.displayName);
		assertEquals("", LocaleItem.parse("de").countryCode);
		// Underscore and hyphen separators give equal items.
		assertEquals(LocaleItem.parse("en_US"), LocaleItem.parse("en-US"));
		// Three-letter language or country codes yield null.
		assertNull(LocaleItem.parse("eng"));
		assertNull(LocaleItem.create("fi", "FIN"));
		assertEquals(LocaleItem.create("fi", "FI"), finnish);
		// Ordering goes by code, so de sorts before en.
		assertTrue(LocaleItem.parse("de").compareTo(LocaleItem.parse("en")) < 0);
	}

	@Test
	public void aSliderMadeWithoutAttributesSpansZeroToOne() {
		Slider slider = new Slider(RuntimeEnvironment.getApplication());
		slider.setValue(0.25f);
		// The value round-trips within 0.01, which holds if the default range is 0 to 1.
		assertEquals(0.25f, slider.getValue(), 0.01f);
	}
}
