/*
 * Pairs an integer value with a label looked up once from the owner's resources; toString returns
 * that label for display.
 */
package fi.pridavia.appconfig.ui;

class ChoiceItem {
	final SettingsFragment owner;

	private final String label;

	private final int value;

	ChoiceItem(SettingsFragment owner, int value, int labelId) {
		this.owner = owner;
		this.label = owner.getResources().getString(labelId);
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return label;
	}
}
