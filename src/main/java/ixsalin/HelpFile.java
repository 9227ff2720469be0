/*
 * Reads the help text from the UTF-8 classpath resource help.txt in this class's package, reading
 * it again on every call.
 */
package ixsalin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The help screen, read from help.txt beside this class.
 */
public class HelpFile {

	public String getText() {
		try (InputStream in = HelpFile.class.getResourceAsStream("help.txt")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A read failure becomes an unchecked exception, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}
}
