/*
 * End-to-end GUI tests. Each case points user.home at a fresh temporary folder so that Settings
 * uses its own file, starts the frame through IxsaLin.start on the event thread, and finds the
 * text area and message label by walking the component tree. Key events go straight to the text
 * area. A handler that opens a modal dialog is answered by finding the showing JDialog and working
 * its file chooser or buttons. onEdt is the sync point: after each action the helpers drain the
 * event queue before assertions read the components. Each test ends by leaving full-screen mode
 * and disposing the frame.
 */
package ixsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real DRFrame, started as IxsaLin starts it, with key events sent to its text area.
 * Needs a display (xvfb-run on a machine without one).
 */
public class DRFrameTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DRFrame frame;
	private JTextArea text;
	private JLabel message;

	@Before
	public void keepSettingsInTestFolder() {
		// This must run before any Settings call. Because Settings resolves its file from
		// user.home on every access, the tests never touch the real home folder and never see each
		// other's values.
		System.setProperty("user.home", folder.getRoot().getPath());
	}

	@After
	public void close() throws Exception {
		onEdt(() -> {
			// Leaves full-screen mode first, so that no disposed window stays the default device's
			// full-screen window.
			IxsaLin.tempSwitchOutOfFullScreen();
			frame.dispose();
			return null;
		});
	}

	@Test
	public void startOpensRememberedFileWithStoredColours() throws Exception {
		File file = write("a.txt", "hello");
		Settings.set("last.open.file", file.getPath());
		Settings.set("colours.foreground", "[255,0,0]");
		start();
		assertSame(frame, screenWindow());
		// The file holds "hello" with no newline, yet the text area ends with one after loading.
		assertEquals("hello\n", text.getText());
		assertEquals("Opened 'a.txt'", message.getText());
		assertEquals(new Color(255, 0, 0), text.getForeground());

		// close runs here and again in @After. The second start assigns a new frame, so @After
		// disposes that one.
		close();
		file.delete();
		// With the remembered file deleted, start opens an empty document instead of failing.
		start();
		assertEquals("", text.getText());
	}

	@Test
	public void openLoadsChosenFileFromLastDirectory() throws Exception {
		File file = write("b.txt", "h\u00e9llo");
		Settings.set("last.open.directory", folder.getRoot().getPath());
		start();
		key(KeyEvent.VK_F1);
		JFileChooser chooser = find(dialog(), JFileChooser.class);
		// The chooser must open in the stored last.open.directory.
		assertEquals(folder.getRoot(), chooser.getCurrentDirectory());
		answer(chooser, file);
		assertEquals("h\u00e9llo\n", text.getText());
		assertEquals("Opened 'b.txt'", message.getText());
		// Opening a file rewrites the stored directory, and the new value ends with a separator.
		assertEquals(folder.getRoot().getPath() + File.separator, Settings.get("last.open.directory", null));

		// a file that isn't UTF-8 is not opened, and saving still writes the file the text came from
		File latin = new File(folder.getRoot(), "l.txt");
		Files.write(latin.toPath(), new byte[] { 'c', 'a', 'f', (byte) 0xe9 });
		key(KeyEvent.VK_F1);
		answer(find(dialog(), JFileChooser.class), latin);
		assertEquals("Not UTF-8 text: 'l.txt'", message.getText());
		key(KeyEvent.VK_F2);
		// F2 still writes b.txt's text to b.txt, so the failed open changed neither the text nor
		// the current file.
		assertEquals("h\u00e9llo\n", read(file));
		assertEquals(4, latin.length());

		key(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
		answer(find(dialog(), JFileChooser.class), null);
		assertEquals("Open file cancelled.", message.getText());
		// After 2.5 s the cancellation message has been replaced by a single space.
		Thread.sleep(2500);
		assertEquals(" ", message.getText());
	}

	@Test
	public void saveWritesCurrentFileOrAsksForOne() throws Exception {
		File file = write("c.txt", "old");
		Settings.set("last.open.file", file.getPath());
		start();
		type("new ");
		key(KeyEvent.VK_F2);
		// The typed text goes after the loaded text and its added newline, giving "old\nnew ".
		assertEquals("old\nnew ", read(file));
		assertEquals("File saved 'c.txt'", message.getText());

		key(KeyEvent.VK_F4);
		// Answering y to the F4 question empties the document and drops the current file, so
		// Ctrl+S then opens a chooser instead of saving.
		type("y");
		type("fresh");
		key(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		File chosen = new File(folder.getRoot(), "d.txt");
		answer(find(dialog(), JFileChooser.class), chosen);
		assertEquals("fresh", read(chosen));
	}

	@Test
	public void saveAsAsksBeforeOverwriting() throws Exception {
		File current = write("e.txt", "e");
		File existing = write("f.txt", "keep");
		Settings.set("last.open.file", current.getPath());
		start();
		type("more ");
		key(KeyEvent.VK_F3);
		answer(find(dialog(), JFileChooser.class), existing);
		// Choosing an existing file turns the message label into a Y/N question instead of writing
		// the file.
		assertEquals("'f.txt' exists. Overwrite? Y/N", message.getText());
		type("n");
		assertEquals("Save aborted.", message.getText());
		assertEquals("keep", read(existing));
		key(KeyEvent.VK_F2);
		// After the aborted save-as, F2 still saves to e.txt.
		assertEquals("e\nmore ", read(current));

		key(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
		answer(find(dialog(), JFileChooser.class), existing);
		type("y");
		assertEquals("e\nmore ", read(existing));
		assertEquals("File saved 'f.txt'", message.getText());
		// Once the question is answered, typing goes into the document again.
		type("!");
		assertEquals("e\nmore !", text.getText());

		key(KeyEvent.VK_F3);
		answer(find(dialog(), JFileChooser.class), null);
		assertEquals("Save file cancelled.", message.getText());
	}

	@Test
	public void newAsksAndKeepsDocumentUnlessYes() throws Exception {
		Settings.set("last.open.file", write("g.txt", "g").getPath());
		start();
		type("x");
		key(KeyEvent.VK_F4);
		// The unsaved-changes note appears because "x" was typed; timedMessageLeavesNewerQuestion
		// gets the question without it.
		assertEquals("Start a new file? Y/N (changes have not been saved)", message.getText());
		type("n");
		assertEquals("g\nx", text.getText());
		key(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
		type("y");
		assertEquals("", text.getText());
		// Answering y also removes the remembered file from Settings.
		assertNull(Settings.get("last.open.file", null));
	}

	@Test
	public void helpAndSettingsScreensGiveDocumentBack() throws Exception {
		start();
		type("abc");
		onEdt(() -> {
			// Moves the caret away from the end, so the test shows that Escape restores the
			// position as well as the text.
			text.setCaretPosition(1);
			return null;
		});
		key(KeyEvent.VK_F5);
		assertEquals(new HelpFile().getText(), text.getText());
		assertEquals("[help screen]", message.getText());
		key(KeyEvent.VK_ESCAPE);
		assertEquals("abc", text.getText());
		assertEquals(1, text.getCaretPosition());

		key(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK);
		// The settings screen is opened from the help screen here, and Escape still returns the
		// original document.
		key(KeyEvent.VK_F6);
		assertTrue(text.getText().contains("foreground: default"));
		type("1");
		JDialog dialog = dialog();
		// Sets the chooser's colour directly; clicking OK then applies and stores it.
		find(dialog, JColorChooser.class).setColor(new Color(255, 0, 0));
		click(dialog, "OK");
		assertEquals(new Color(255, 0, 0), text.getForeground());
		assertEquals("[255,0,0]", Settings.get("colours.foreground", null));
		assertTrue(text.getText().contains("foreground: [255,0,0]"));
		type("d");
		// D restores the default foreground, (0,204,0), which the screen then shows as a value
		// instead of "default".
		assertEquals(new Color(0, 204, 0), text.getForeground());
		assertTrue(text.getText().contains("foreground: [0,204,0]"));
		key(KeyEvent.VK_ESCAPE);
		assertEquals("abc", text.getText());
	}

	@Test
	public void countsLinesWordsAndCharacters() throws Exception {
		start();
		type("one\ntwo");
		key(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK);
		// The character count includes the newline: "one\ntwo" has 7 characters, 2 words and 2
		// lines.
		assertEquals("Line count: 2    Word count: 2    Characters: 7", message.getText());

		// words that fill about 2.3 rows wrap over 3, however the words fall
		int width = text.getWidth() - text.getInsets().left - text.getInsets().right;
		// For example, with a usable width of 700 px and 35 px per "word ", words =
		// (int)(2.3*700/35) = 46. That fills 2.3 rows, so the count is 3 wrapped rows, not 1
		// logical line.
		int words = (int) (2.3 * width / text.getFontMetrics(text.getFont()).stringWidth("word "));
		onEdt(() -> {
			text.setText("word ".repeat(words).trim());
			return null;
		});
		key(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK);
		// The message is passed as the assertion text, so a failure shows what was reported.
		assertTrue(message.getText(), message.getText().startsWith("Line count: 3    Word count: " + words));
	}

	@Test
	public void switchOutComesBackFullScreen() throws Exception {
		start();
		type("kept");
		key(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK);
		JDialog dialog = dialog();
		assertTrue(find(dialog, JOptionPane.class).getMessage().toString().startsWith("IxsaLin is still running"));
		// Only the iconified bit is checked, because other state bits may also be set.
		assertEquals(Frame.ICONIFIED, frame.getExtendedState() & Frame.ICONIFIED);
		click(dialog, "OK");
		assertSame(frame, screenWindow());
		// After OK the frame is back full-screen and its extended state is exactly NORMAL again.
		assertEquals(Frame.NORMAL, frame.getExtendedState());
		assertEquals("kept", text.getText());
	}

	@Test
	public void quitAsksAndOnlyYesEnds() throws Exception {
		start();
		type("x");
		key(KeyEvent.VK_ESCAPE);
		assertEquals("Quit? Y/N (changes have not been saved)", message.getText());
		type("n");
		assertTrue(frame.isRunning());
		assertEquals("x", text.getText());
		key(KeyEvent.VK_ESCAPE);
		type("y");
		assertFalse(frame.isRunning());
	}

	@Test
	public void timedMessageLeavesNewerQuestion() throws Exception {
		start();
		key(KeyEvent.VK_F4);
		Thread.sleep(5500);
		// After 5.5 s the F4 question is still shown, so no timed clear replaced it.
		assertEquals("Start a new file? Y/N", message.getText());
	}

	private void start() throws Exception {
		// Builds the frame on the event thread, because that is where Swing components must be
		// created.
		frame = onEdt(IxsaLin::start);
		text = find(frame, JTextArea.class);
		message = find(frame, JLabel.class);
	}

	private static Window screenWindow() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow();
	}

	private void type(String chars) throws Exception {
		for (char c : chars.toCharArray()) {
			// Each character becomes a press, typed and release sequence, using the extended key
			// code for that character.
			send(KeyEvent.getExtendedKeyCodeForChar(c), 0, c);
		}
	}

	private void key(int keyCode) throws Exception {
		key(keyCode, 0);
	}

	private void key(int keyCode, int modifiers) throws Exception {
		// CHAR_UNDEFINED marks a bare key press, so send skips the KEY_TYPED event.
		send(keyCode, modifiers, KeyEvent.CHAR_UNDEFINED);
	}

	// Sent later on the event thread, as a key handler may open a modal dialog there.
	private void send(int keyCode, int modifiers, char c) throws Exception {
		SwingUtilities.invokeLater(() -> {
			long now = System.currentTimeMillis();
			text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, now, modifiers, keyCode, c));
			if (c != KeyEvent.CHAR_UNDEFINED) {
				text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, now, modifiers, KeyEvent.VK_UNDEFINED, c));
			}
			text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, now, modifiers, keyCode, c));
		});
		// Waits for the queued events to run. If a handler blocks in a modal dialog, this still
		// returns, because the dialog's own event loop runs this empty task.
		onEdt(() -> null);
	}

	private static JDialog dialog() throws Exception {
		// Polls up to 100 times at 50 ms, about 5 s in all, for a modal dialog to show.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) return (JDialog) window;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	// Approves the file, or cancels when it is null.
	private static void answer(JFileChooser chooser, File file) throws Exception {
		onEdt(() -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
			return null;
		});
		// A second drain lets the events queued while the dialog closes run before the test
		// asserts anything.
		onEdt(() -> null);
	}

	private static void click(Container dialog, String label) throws Exception {
		AtomicReference<AbstractButton> button = new AtomicReference<>();
		// If several buttons share the label, the last one visited is the one clicked.
		walk(dialog, c -> {
			if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText())) button.set((AbstractButton) c);
		});
		onEdt(() -> {
			button.get().doClick();
			return null;
		});
		onEdt(() -> null);
	}

	private static <T> T find(Container root, Class<T> type) {
		AtomicReference<T> found = new AtomicReference<>();
		walk(root, c -> {
			// Keeps the first match in the walk's pre-order, so a component found earlier is not
			// replaced by a later one.
			if (type.isInstance(c) && found.get() == null) found.set(type.cast(c));
		});
		return found.get();
	}

	private static void walk(Component c, java.util.function.Consumer<Component> visit) {
		// Visits the component itself before any of its children.
		visit.accept(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) walk(child, visit);
		}
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				// A checked exception from the call is wrapped here, and invokeAndWait then
				// reports it as an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	private File write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		// Writes UTF-8 bytes, matching how read decodes files.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
