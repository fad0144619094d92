/*
 * Turns locale codes into items that show each locale's name in its own language, first letter
 * capitalised. Equality follows the language and country codes, while ordering follows the name,
 * ignoring case.
 */
package fi.pridavia.appconfig.ui;

import java.util.Locale;

class LocaleItem implements Comparable {

	public final String displayName;

	public final String languageCode;

	public final String countryCode;

	@Override
	public int compareTo(Object o) {
		return compareByName((LocaleItem) o);
	}

	/**
	 * Any other length or separator gives null; for example, "fil" or "fi_FIN" is rejected.
	 */
	static LocaleItem parse(String locale) {
		String language, country;
		// Accepts "ll_CC" or "ll"; "fi_FI" gives language "fi" and country "FI". Android 5 and later
		// list the system's locales as "ll-CC", which reads the same.
		if (locale.length() == 5 && (locale.charAt(2) == '_' || locale.charAt(2) == '-')) {
			language = locale.substring(0, 2);
			country = locale.substring(3);
		}
		else if (locale.length() == 2) {
			language = locale;
			country = "";
		}
		else
			return null;
		return create(language, country);
	}

	static LocaleItem create(String language, String country) {
		// Returns null unless the language has two characters and the country has either two or
		// none.
		if (language.length() != 2 || (country.length() != 2 && country.length() != 0))
			return null;
		String displayName;
		Locale locale;
		if (country.length() == 0) {
			country = "";
			locale = new Locale(language);
		}
		else
			locale = new Locale(language, country);
		displayName = locale.getDisplayName(locale);
		// Only the first character is capitalised, because getDisplayName can give a lowercase
		// name, such as "suomi" for Finnish.
		displayName = Character.toUpperCase(displayName.charAt(0)) + displayName.substring(1);
		if (displayName.length() == 0)
			return null;
		return new LocaleItem(displayName, language, country);
	}

	private LocaleItem(String displayName, String languageCode, String countryCode) {
		this.displayName = displayName;
		this.languageCode = languageCode;
		this.countryCode = countryCode;
	}

	public int compareByName(LocaleItem o) {
		return displayName.compareToIgnoreCase(o.displayName);
	}

	/**
	 * Equality ignores the display name, while compareTo uses it, so two items can compare as zero
	 * without being equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof LocaleItem
				&& languageCode.equals(((LocaleItem) o).languageCode)
				&& countryCode.equals(((LocaleItem) o).countryCode);
	}

	@Override
	public String toString() {
		return displayName;
	}
}
