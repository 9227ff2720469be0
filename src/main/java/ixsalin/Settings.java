/*
 * Keeps string settings in a properties file in the user's home folder. Nothing is cached: every
 * get rereads the whole file, and every set rereads the file, changes one key and rewrites it.
 * Because the folder comes from user.home at the time of each call, changing that property sends
 * later reads and writes to another file.
 */
package ixsalin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings kept between runs in .ixsalin.properties in the user's home folder.
 */
public class Settings {

	private static File file() {
		// user.home is read on every call, so the tests can redirect this file to a temporary
		// folder.
		return new File(System.getProperty("user.home"), ".ixsalin.properties");
	}

	// No file yet (or one that can't be read) means all defaults.
	private static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file())) {
			properties.load(in);
		} catch (IOException e) {
		}
		return properties;
	}

	/**
	 * The stored value, or the default when none is stored.
	 */
	public static String get(String key, String defaultValue) {
		return load().getProperty(key, defaultValue);
	}

	/**
	 * Stores the value and writes the file at once; a null value removes the key.
	 */
	public static void set(String key, String value) {
		Properties properties = load();
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		// The write replaces the whole file with the loaded keys plus this change. If the write
		// fails, the change is only reported on standard error and is lost, because the properties
		// are not kept.
		try (OutputStream out = new FileOutputStream(file())) {
			properties.store(out, "IxsaLin settings");
		} catch (IOException e) {
			System.err.println("IxsaLin: could not write settings: " + e.getMessage());
		}
	}
}
