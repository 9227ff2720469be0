/*
 * Builds the settings screen as text, reading each colour's stored value from Settings whenever
 * getText is called, so the screen always shows the current values.
 */
package ixsalin;

/**
 * The settings screen, with the current value of each colour.
 */
public class SettingsFile {

	public String getText() {
		return "IxsaLin settings\n\n"
				+ "Press a key to change a colour:\n\n"
				+ line("1", "foreground", "colours.foreground")
				+ line("2", "background", "colours.background")
				+ line("3", "caret", "colours.caret")
				+ line("4", "selection text", "colours.selection.text")
				+ line("5", "selection background", "colours.selection.background")
				+ "\nD - restore the default colours\n"
				+ "Esc - go back to your document\n";
	}

	// "default" stands where no colour is stored.
	private String line(String key, String name, String property) {
		// For example, line("1", "foreground", "colours.foreground") with nothing stored gives "1
		// - foreground: default" and a newline.
		return key + " - " + name + ": " + Settings.get(property, "default") + "\n";
	}
}
