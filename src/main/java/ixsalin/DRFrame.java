package ixsalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Timer;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.jdesktop.layout.GroupLayout;

/**
 * Main frame for IxsaLin
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class DRFrame extends JFrame {
	
	
	 // normal command-accepting mode
	private static final int KEY_MODE_NORMAL = 0;
	 // asking 'are you sure?' before quitting
	private static final int KEY_MODE_QUIT_CHECK = 1;
	 // asking 'are you sure?' before overwriting an existing file
	private static final int KEY_MODE_OVERWRITE_CHECK = 2;
	 // showing help screen
	private static final int KEY_MODE_HELP_SCREEN = 3;
	 // showing settings screen
	private static final int KEY_MODE_SETTINGS_SCREEN = 4;
	 // asking 'are you sure?' before wiping out current document
	private static final int KEY_MODE_CLEAR_CHECK = 5;

	private int currentKeyMode = KEY_MODE_NORMAL;
	
	// how many chars coming into the textarea we should ignore
	// (used when we detect that a key was already handled in the listener)
	private int textAreaCharsToConsume = 0;
	
	private boolean changeMadeButNotSaved = false;
	
	private Timer timer;
	private File currentWorkingFile;
	// the existing file chosen in Save As, waiting for the overwrite answer
	private File fileToOverwrite;
	
	// when we switch to the help or settings screen, the main text element
	// content, caret position, and viewport (scroll position) is held here.
	private StringBuffer temporaryContentsBuffer;
	private int temporaryCaretPosition;
	private Point temporaryViewPosition;
	
	private boolean running = true;
	
	/** 
	 * If true, we've displayed a message asking the user if they
	 * are sure they want to quit. No other message may hide that
	 * query message until the user has answered it. 
	 */
	private boolean showingQuitMessage = false;

    private JPanel borderPanelBottom;
    private JPanel borderPanelLeft;
    private JPanel borderPanelRight;
    private JPanel borderPanelTop;
    private JScrollPane jScrollPane2;
    private JTextArea jTextArea2;
    private JPanel mainPanel;
    private JLabel messageLabel;


	public DRFrame() {
		// Tell AWT not to include native decorations.
		setUndecorated(true);
		
		initComponents();
		
		setKeyListeners();
		
		setTitle("IxsaLin");
		
		timer = new Timer();
		
    	boolean onMacOS = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;

		if (onMacOS) {
			displayMessage(
					"Welcome to IxsaLin.  Press Command-? or Ctrl-H for help.", 5);
		} else {
			displayMessage(
					"Welcome to IxsaLin.  Press F5 or Ctrl-H for help.", 5);
		}

		// Runs after initComponents so the stored colours replace the fixed ones set there.
		// initTextArea likewise replaces the placeholder welcome text.
		initColours();
		initTextArea();
	}

	private void initTextArea() {
		// Display the most recently open file.
		jTextArea2.setText("");
		String lastOpenFile = Settings.get("last.open.file", null);
		if (lastOpenFile != null) {
			File f = new File(lastOpenFile);
			// A remembered file that no longer exists is ignored silently, and the text area stays
			// empty.
			if (f.exists()) {
				currentWorkingFile = f;
				// ensure user can see that they're editing a read-only file
				if (!updateTextAreaFromFile()) {
					// unreadable: the empty text is not bound to it
					currentWorkingFile = null;
				} else if (f.canWrite()) {
					displayMessage("Opened '" + f.getName() + "'", 2);
				} else {
					displayMessage("File is read-only: '" + f.getName() + "'", 5);					
				}
			}
		}
	}

	private void initColours() {
		// These defaults repeat those passed to changeColour and those set by the D key; change
		// all three places together.
		String fg = Settings.get("colours.foreground",
				"[0,204,0]");
		String bg = Settings.get("colours.background",
				"[0,0,0]");
		String c = Settings.get("colours.caret",	
				"[51,102,0]");
		String selText = Settings.get("colours.selection.text", 
				"[153,255,153]");
		String selBack = Settings.get("colours.selection.background", 
				"[34,68,0]");

		Color foreground = stringToColor(fg);
		Color background = stringToColor(bg);
		Color caret = stringToColor(c);
		Color selectionText = stringToColor(selText);
		Color selectionBackground = stringToColor(selBack);

		// set various interface components to textarea text colour
		// except background, which is set to background colour
		jTextArea2.setForeground(foreground);
		messageLabel.setForeground(foreground);
		jTextArea2.setBackground(background);
		messageLabel.setBackground(background);	
		borderPanelLeft.setBackground(background);
		borderPanelLeft.setForeground(background);
		borderPanelRight.setBackground(background);
		borderPanelRight.setForeground(background);
		borderPanelBottom.setBackground(background);
		borderPanelBottom.setForeground(background);
		borderPanelTop.setBackground(background);
		borderPanelTop.setForeground(background);

		// cursor caret colour
		jTextArea2.setCaretColor(caret);
		// selection text colour and background color
		jTextArea2.setSelectedTextColor(selectionText);
		jTextArea2.setSelectionColor(selectionBackground);
	}
	
	// Writes the "[r,g,b]" form that stringToColor reads back; any alpha in the colour is dropped.
	private String colorToString(Color c) {
		return "[" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() +"]";
	}

	// Parses the "[r,g,b]" form written by colorToString, so "[0,204,0]" gives Color(0,204,0).
	// Without both brackets it returns null. With fewer than two commas, substring throws
	// StringIndexOutOfBoundsException. Spaces or non-digits make parseInt throw
	// NumberFormatException. A component outside 0-255 makes the Color constructor throw
	// IllegalArgumentException.
	private Color stringToColor(String s) {
		// strip leading [ and trailing ]
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1, s.length()-1);
			// Alpha is not supported.
			int firstComma = s.indexOf(",");
			int secondComma = s.indexOf(",", firstComma + 1);
			String r = s.substring(0, firstComma);
			String g = s.substring(firstComma + 1, secondComma);
			String b = s.substring(secondComma + 1);
			int red = Integer.parseInt(r);
			int green = Integer.parseInt(g);
			int blue = Integer.parseInt(b);
			return new Color(red, green, blue);
		} else {
			return null;
		}
	}
	
	public void adjustFor1024x768() {
		System.out.println("IxsaLin: adjusting for 1024x768 display.");
		jTextArea2.setFont(new Font("Courier New", Font.PLAIN, 16));
		messageLabel.setFont(new Font("Courier New", Font.PLAIN, 16));
		// The side borders total 176 + 224 = 400 px here, against 220 + 280 = 500 px by default.
		// That leaves 624 px of a 1024-pixel width for text.
		borderPanelLeft.setPreferredSize(new Dimension(176, 100));
		borderPanelRight.setPreferredSize(new Dimension(224, 100));
	}

	/**
	 * Ensure the text area has keyboard focus.
	 */
	public void initFocus() {
		jTextArea2.requestFocus();
	}
			
	// Adds to the pending count rather than replacing it, so two calls made before the next key
	// event drop two events.
	private void consumeChars(int num) {
		textAreaCharsToConsume += num;
	}
	
	/**
	 * Text area that drops key events already handled by the key listener.
	 */
	private JTextArea createTextArea() {
		return new MyTextArea() {
			// Each unit in textAreaCharsToConsume drops the next key event whole, whatever its
			// kind. The key listener runs inside super.processKeyEvent for the KEY_PRESSED event,
			// so a consumeChars(1) made there swallows the KEY_TYPED event that follows. This
			// keeps a 'y', 'n' or digit answer out of the text. Counts left unused carry over to
			// later keystrokes.
			protected void processKeyEvent(KeyEvent e) {
				// if any events have been manually consumed, then do
				// not process this event, simply decrease count.
				if (textAreaCharsToConsume > 0) {
					textAreaCharsToConsume--;
				} else {
					super.processKeyEvent(e);
				}
			}
		};
	}

	// sub-classed just to gain access to getRowHeight() method
	private class MyTextArea extends JTextArea {
		public int getCountOfLines() {
			// Counts the rows down to the one that holds the end of the text, not newline
			// characters, so wrapped lines count separately, whatever the component's height.
			try {
				return (int) (modelToView2D(getDocument().getLength()).getY() - getInsets().top)
						/ getRowHeight() + 1;
			} catch (BadLocationException e) {
				return 0;
			}
		}
	}
	
	// convenience method for anonymous inner classes
	private DRFrame getFrame() {
		return this;
	}
	
	/**
	 * Methods to handle keyboard events
	 */
	private void setKeyListeners() {
		jTextArea2.addKeyListener(new KeyListener() {

					public void keyTyped(KeyEvent e) {
					}	
	
					public void keyPressed(KeyEvent e) {							    		
						// only listen for special command keys
						boolean appleKey = e.isMetaDown(); // command-key on Mac
						boolean ctrl = e.isControlDown();
			    		boolean key_Q = e.getKeyCode() == KeyEvent.VK_Q;
			    		boolean key_O = e.getKeyCode() == KeyEvent.VK_O;
			    		boolean key_S = e.getKeyCode() == KeyEvent.VK_S;
			    		boolean key_W = e.getKeyCode() == KeyEvent.VK_W;
			    		boolean key_K = e.getKeyCode() == KeyEvent.VK_K;
			    		boolean key_L = e.getKeyCode() == KeyEvent.VK_L;
			    		boolean key_N = e.getKeyCode() == KeyEvent.VK_N;
			    		boolean key_H = e.getKeyCode() == KeyEvent.VK_H;
			    		boolean key_J = e.getKeyCode() == KeyEvent.VK_J;
			    		boolean tab = e.getKeyCode() == KeyEvent.VK_TAB;
			    		boolean escape = e.getKeyCode() == KeyEvent.VK_ESCAPE;
			    		boolean comma = e.getKeyCode() == KeyEvent.VK_COMMA;
			    		// ? is recognised as Shift plus the slash key.
			    		boolean questionMark = (e.getKeyCode() == KeyEvent.VK_SLASH &&
			    				e.isShiftDown());

			    		switch (currentKeyMode) {
			    		case KEY_MODE_NORMAL:
			    			if ((appleKey && tab) || (ctrl && key_K)) {
				    			IxsaLin.tempSwitchOutOfFullScreen();
					    	    GuiUtils.minimize(getFrame());
					    	    // display message, then switch back to fullscreen
					    	    JOptionPane.showMessageDialog(
					    	    		null, "IxsaLin is still running.  Click 'Ok' to switch back.");
				    			IxsaLin.switchBackToFullScreen();

			    			} else if ((ctrl && key_L) || (appleKey && key_L)) {
					    		displayMessage( 
										   "Line count: " + ((MyTextArea)jTextArea2).getCountOfLines() +
					    				   "    Word count: " + StringUtils.countWords(jTextArea2.getText()) + 
					    				   "    Characters: " + jTextArea2.getText().length(), 8);
					        } else if (escape || (appleKey && key_Q)) {
			    				String  message = "Quit? Y/N";
			    				// The unsaved-changes warning is shown only when the document is
			    				// non-empty.
			    				if (changeMadeButNotSaved && jTextArea2.getText().length() > 0)
			    					message += " (changes have not been saved)";
					    		displayMessage(message, 0);
					    		showingQuitMessage = true;
					    		currentKeyMode = KEY_MODE_QUIT_CHECK;
			    			} else if (e.getKeyCode() == KeyEvent.VK_F1 || 
			    					(key_O && ctrl)) {
			    				openFile();
			    			} else if (e.getKeyCode() == KeyEvent.VK_F2 || 
			    					(key_S && ctrl)) {
			    				if (currentWorkingFile == null) {
			    					saveFileAs();
			    				} else {			    					
			    					saveFile();
			    				}
			    			} else if (e.getKeyCode() == KeyEvent.VK_F3 || 
			    					(key_W && ctrl)) {
			    				saveFileAs();
			    			} else if (e.getKeyCode() == KeyEvent.VK_F4 || 
			    					(key_N && ctrl)) {
			    				// ask for confirmation first
			    				String message = "Start a new file? Y/N";
			    				if (changeMadeButNotSaved && jTextArea2.getText().length() > 0)
			    					message += " (changes have not been saved)";
			    				// Set directly rather than through displayMessage, so it has no
			    				// expiry and stays until a key answers it.
			    				messageLabel.setText(message);
			    				currentKeyMode = KEY_MODE_CLEAR_CHECK;
			    			} else if (e.getKeyCode() == KeyEvent.VK_F5 || 
			    					(key_H && ctrl) || (appleKey && questionMark)) {
			    				switchToHelpScreen();
			    			} else if (e.getKeyCode() == KeyEvent.VK_F6 || 
			    					(key_J && ctrl) || (appleKey && comma)) {
			    				switchToSettingsScreen();
			    			} else if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
			    				// a key that types or deletes: mark a change has been made
			    				changeMadeButNotSaved = true;
			    			}
			    			break;
			    			
			    		case KEY_MODE_QUIT_CHECK:
			    			// Hide the quit confirmation message
			    			// as soon as any key is detected.
			    			
			    			showingQuitMessage = false;

			    			if (e.getKeyCode() == KeyEvent.VK_Y) {
			    				messageLabel.setText("Exiting...");
			    				// don't allow the 'y' (or 'n') to be added to the textarea
			    				consumeChars(1);
			    				quit();
			    			} else {
			    				currentKeyMode = KEY_MODE_NORMAL;
			    				messageLabel.setText("");
								consumeChars(1);
			    			}
			    			break;
			    			
			    		case KEY_MODE_OVERWRITE_CHECK:
			    			if (e.getKeyCode() == KeyEvent.VK_Y) {
			    				currentKeyMode = KEY_MODE_NORMAL;
			    				currentWorkingFile = fileToOverwrite;
			    				saveFile();
								consumeChars(1);
			    			} else {
			    				currentKeyMode = KEY_MODE_NORMAL;
			    				displayMessage("Save aborted.", 2);
			    				// don't allow the 'n' to be added to the textarea
								consumeChars(1);
			    			}
			    			break;

			    		case KEY_MODE_CLEAR_CHECK:
			    			// Any key other than Y keeps the current document.
			    			if (e.getKeyCode() == KeyEvent.VK_Y) {
								newFile();
			    			}
							currentKeyMode = KEY_MODE_NORMAL;
							messageLabel.setText("");
							consumeChars(1);
			    			break;
			    			
			    		case KEY_MODE_HELP_SCREEN:
			    			if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			    				switchBackToWorkingBuffer();
			    			// allow user to switch from help screen to settings screen
			    			if (e.getKeyCode() == KeyEvent.VK_F6 || 
			    					(key_J && ctrl)) {
			    				// Restoring first matters. switchToSettingsScreen saves whatever
			    				// the text area holds, so calling it while the help text is
			    				// showing would save the help text as the working document.
			    				switchBackToWorkingBuffer();
			    				switchToSettingsScreen();
			    			}
			    			break;
			    			
			    		case KEY_MODE_SETTINGS_SCREEN:
			    			if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			    				switchBackToWorkingBuffer();
			    			// listen for things 1-5 and D (default)
			    			if (e.getKeyCode() == KeyEvent.VK_1) {
			    				consumeChars(1);
			    				changeColour("foreground", "colours.foreground", "[0,204,0]");
			    			}
			    			if (e.getKeyCode() == KeyEvent.VK_2) {
			    				consumeChars(1);
			    				changeColour("background", "colours.background", "[0,0,0]");
			    			}
			    			if (e.getKeyCode() == KeyEvent.VK_3) {
			    				consumeChars(1);
			    				changeColour("caret", "colours.caret", "[51,102,0]");
			    			}
			    			if (e.getKeyCode() == KeyEvent.VK_4) {
			    				consumeChars(1);
			    				changeColour("selection text", "colours.selection.text", "[153,255,153]");
			    			}
			    			if (e.getKeyCode() == KeyEvent.VK_5) {
			    				consumeChars(1);
			    				changeColour("selection background", "colours.selection.background", "[34,68,0]");
			    			}
			    			if (e.getKeyCode() == KeyEvent.VK_D) {
			    				// restore defaults for all of the 'colours' properties
			    				Settings.set("colours.background",			"[0,0,0]");
			    				Settings.set("colours.foreground",			"[0,204,0]");
			    				Settings.set("colours.caret", 				"[51,102,0]");
			    				Settings.set("colours.selection.text", 		"[153,255,153]");
			    				Settings.set("colours.selection.background","[34,68,0]");
			    				initColours();
			    				jTextArea2.setText(new SettingsFile().getText());
								consumeChars(1);
			    			}
			    			break;			    			
			    		}
			    	}

					private void changeColour(String dialogColourName,
							String settingsProperty, String settingsDefault) {
						// display colour chooser
						Color newColor = JColorChooser.showDialog(
								getFrame(), 
								"Choose " + dialogColourName + " colour..", 
								stringToColor(Settings.get(settingsProperty, settingsDefault)));
			    		if (newColor != null) {
			    			// update settings with the new colour
			    			Settings.set(settingsProperty, colorToString(newColor));
			    			// update text area with the new colour
			    			initColours();
			    			// refresh the settings screen
			    			jTextArea2.setText(new SettingsFile().getText());
			    		}
					}

					public void keyReleased(KeyEvent e) {
					}
	    });
	}

	// brand new file - reset many things
	private void newFile() {
		jTextArea2.setText("");
		this.currentWorkingFile = null;
		changeMadeButNotSaved = false;
		// Clears the remembered file along with the document.
		Settings.set("last.open.file", null);
	}
	
	private void switchToHelpScreen() {
		// preserve current text buffer, caret position, viewport
		currentKeyMode = KEY_MODE_HELP_SCREEN;
		temporaryContentsBuffer = new StringBuffer(jTextArea2.getText());
		temporaryCaretPosition = jTextArea2.getCaretPosition();
		temporaryViewPosition = jScrollPane2.getViewport().getViewPosition();
		jTextArea2.setText(new HelpFile().getText());
		jTextArea2.setCaretPosition(0);
		displayMessage("[help screen]", 0);
	}

	private void switchBackToWorkingBuffer() {
		// restore current text buffer, caret position, viewport
		currentKeyMode = KEY_MODE_NORMAL;
		// Restore the text before the caret, because setCaretPosition throws
		// IllegalArgumentException for a position beyond the current document's length.
		// Precondition: a switchTo... call has filled the temporary fields. Help and settings
		// modes are only entered through those calls.
		jTextArea2.setText(temporaryContentsBuffer.toString());
		temporaryContentsBuffer = null;
		jTextArea2.setCaretPosition(temporaryCaretPosition);
		temporaryCaretPosition = 0;
		jScrollPane2.getViewport().setViewPosition(temporaryViewPosition);
		temporaryViewPosition = null;
    	boolean onMacOS = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
		if (onMacOS) {
			displayMessage("Press Command-? (or Ctrl-H) for help", 2);
		} else {
			displayMessage("Press F5 (or Ctrl-H) for help", 2);
		}
	}
	
	private void switchToSettingsScreen() {
		// preserve current text buffer, caret position, viewport
		currentKeyMode = KEY_MODE_SETTINGS_SCREEN;
		temporaryContentsBuffer = new StringBuffer(jTextArea2.getText());
		temporaryCaretPosition = jTextArea2.getCaretPosition();
		temporaryViewPosition = jScrollPane2.getViewport().getViewPosition();
		jTextArea2.setText(new SettingsFile().getText());
		messageLabel.setText("[settings screen]");
	}

	private void openFile() throws HeadlessException {
		messageLabel.setText("Opening file...");

		IxsaLin.moveMouseCentre();

		// get current folder

		JFileChooser fc = new JFileChooser(
				new File(Settings.get("last.open.directory", "/")));
		fc.requestFocus();

		// Full screen is left for the dialog and restored once it returns, whatever the user
		// chose.
		IxsaLin.tempSwitchOutOfFullScreen();
		fc.setDialogTitle("IxsaLin - Please choose a file to open..");
		int returnVal = fc.showOpenDialog(getFrame());
		IxsaLin.switchBackToFullScreen();

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File selFile = fc.getSelectedFile();

			// store current directory
			String pathIncludingFile = selFile.getPath();
			// Keeps the trailing separator: "/docs/notes.txt" minus "notes.txt" gives "/docs/".
			String pathTo = pathIncludingFile.substring(0,
					pathIncludingFile.length() - selFile.getName().length());
			Settings.set("last.open.directory", pathTo);

			File previousFile = currentWorkingFile;
			currentWorkingFile = selFile;
			
			// ensure user can see that they're editing a read-only file
			if (!updateTextAreaFromFile()) {
				// unreadable: the text stays bound to the file it came from
				currentWorkingFile = previousFile;
			} else if (selFile.canWrite()) {
				displayMessage("Opened '" + selFile.getName() + "'", 2);
			} else {
				displayMessage("File is read-only: '" + selFile.getName() + "'", 5);
			}
		} else {
			displayMessage("Open file cancelled.", 2);
		}

		IxsaLin.moveMouseAway();
	}

	private void saveFile() {
		messageLabel.setText("Saving file...");

		// Writes when the file is absent or writable; an existing read-only file is reported and
		// left unchanged. Callers must set currentWorkingFile first.
		if ((currentWorkingFile.exists() && currentWorkingFile.canWrite()) || 
			(!currentWorkingFile.exists())) {

			// The file is a resource of its own: a failed write, or a close whose last flush
			// fails, still closes it.
			try (FileOutputStream file = new FileOutputStream(currentWorkingFile);
				// FileOutputStream truncates an existing file, so the whole text replaces its
				// contents. The text is encoded as UTF-8 with line endings as they stand in the
				// text area.
				BufferedWriter out = new BufferedWriter(
						new OutputStreamWriter(file, "UTF8"))) {
								
				String text = jTextArea2.getText(); 
				out.write(text);
				out.close();
				displayMessage(
						"File saved '" + currentWorkingFile.getName() + "'", 2);
				// The file is remembered and marked saved only after the write and close succeed.
				// On IOException both stay as they were.
				Settings.set("last.open.file", currentWorkingFile.getAbsolutePath());
				// clear any save warning
				changeMadeButNotSaved = false;
			} catch (IOException e) {
				displayMessage("Error writing file: " + e.getMessage(), 5);
			}
		} else {
			
			displayMessage("File is read-only: '" + currentWorkingFile.getName() + "'", 3);
		}
	}

	private void saveFileAs() throws HeadlessException {
		messageLabel.setText("Saving file...");

		IxsaLin.moveMouseCentre();

		// get current folder

		JFileChooser fc = new JFileChooser(
				new File(Settings.get("last.open.directory", "/")));
		fc.requestFocus();
		fc.setDialogTitle("IxsaLin - Please choose or enter a filename for this file..");

		IxsaLin.tempSwitchOutOfFullScreen();
		int returnVal = fc.showSaveDialog(getFrame());
		IxsaLin.switchBackToFullScreen();

		if (returnVal == JFileChooser.APPROVE_OPTION && fc.getSelectedFile().exists()) {
			// Set directly rather than through displayMessage, so it stays until answered.
			fileToOverwrite = fc.getSelectedFile();
			messageLabel.setText("'" + fileToOverwrite.getName() + "' exists. Overwrite? Y/N");
			currentKeyMode = KEY_MODE_OVERWRITE_CHECK;
		} else if (returnVal == JFileChooser.APPROVE_OPTION) {
			currentWorkingFile = fc.getSelectedFile();
			saveFile();
		} else {
			displayMessage("Save file cancelled.", 2);
		}
		IxsaLin.moveMouseAway();
	}

	// Returns false, with the error shown, when the file can't be read or isn't valid UTF-8.
	private boolean updateTextAreaFromFile() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(currentWorkingFile), StandardCharsets.UTF_8.newDecoder()))) {
			StringBuffer allText = new StringBuffer();
			String line;
			// readLine strips each line terminator and "\n" is appended in its place. So "a\r\nb"
			// loads as "a\nb\n": CRLF becomes LF, a final newline is added, and saving writes that
			// form back.
			while ((line = in.readLine()) != null) {
				allText.append(line);
				allText.append("\n");
			}
			// set
			jTextArea2.setText(allText.toString());
			
			// store this new file
			Settings.set("last.open.file", currentWorkingFile.getAbsolutePath());
			
			// A freshly loaded file has no unsaved changes.
			changeMadeButNotSaved = false;
			return true;

		} catch (CharacterCodingException e) {
			displayMessage("Not UTF-8 text: '" + currentWorkingFile.getName() + "'", 5);
			return false;
		} catch (IOException e) {
			// file could not be read; leave the text area as it is
			displayMessage("Error reading file: " + e.getMessage(), 5);
			return false;
		}
	}

	private void deleteOneCharacter() {
		int caretPosition = jTextArea2.getCaretPosition();
		try {
			// Removes the character before the caret. At position 0 the offset is -1, so remove
			// throws BadLocationException, which is only printed.
			jTextArea2.getDocument().remove(caretPosition - 1, 1);
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Display a message for a number of seconds (when seconds > 0)
	 */
	private void displayMessage(String message, final int seconds) {
		if (showingQuitMessage) return;
		
		// A single space keeps the message line one text row tall; a JLabel with empty text has no
		// text height.
		if (message.equals("")) message = " ";
		messageLabel.setText(message);
		final String shownMessage = message;
		// starts a thread that zaps the temporary message.
		if (seconds > 0) {
			new Thread() {
				public void run() {
					// The label is cleared up to 200 ms after expiry, and only while it still
					// shows this message: a newer message or question is left as it is.
					long expiryTime = System.currentTimeMillis() + (seconds * 1000);
					while (System.currentTimeMillis() < expiryTime) { 
						try {
							Thread.sleep(200);
						} catch (InterruptedException ex) {
						}	
					}
					// if the 'are you sure?' quit message is showing and
					// still waiting for an answer, then don't erase it. Checked and cleared on
					// the event thread, so no key can change the line in between.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (showingQuitMessage || !messageLabel.getText().equals(shownMessage)) return;
							messageLabel.setText(" ");
						}
					});
				}
			}.start();
		}
	}

	private void quit() {
		// Only clears the flag reported by isRunning(); the frame is not closed or disposed here.
		running = false;
	}
	
	public boolean isRunning() {
		return running;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        borderPanelTop = new javax.swing.JPanel();
        borderPanelBottom = new javax.swing.JPanel();
        borderPanelLeft = new javax.swing.JPanel();
        borderPanelRight = new javax.swing.JPanel();
        mainPanel = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea2 = createTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBackground(new java.awt.Color(0, 0, 0));
        setForeground(new java.awt.Color(0, 0, 0));
        // This must stay ahead of pack(), which makes the frame displayable. Calling
        // setUndecorated on a displayable frame throws IllegalComponentStateException.
        setUndecorated(true);
        borderPanelTop.setBackground(new java.awt.Color(0, 0, 0));
        borderPanelTop.setPreferredSize(new java.awt.Dimension(100, 50));

        org.jdesktop.layout.GroupLayout borderPanelTopLayout = new org.jdesktop.layout.GroupLayout(borderPanelTop);
        borderPanelTop.setLayout(borderPanelTopLayout);
        borderPanelTopLayout.setHorizontalGroup(
            borderPanelTopLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 719, Short.MAX_VALUE)
        );
        borderPanelTopLayout.setVerticalGroup(
            borderPanelTopLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 50, Short.MAX_VALUE)
        );

        getContentPane().add(borderPanelTop, java.awt.BorderLayout.NORTH);

        borderPanelBottom.setBackground(new java.awt.Color(0, 0, 0));
        borderPanelBottom.setPreferredSize(new java.awt.Dimension(100, 50));

        org.jdesktop.layout.GroupLayout borderPanelBottomLayout = new org.jdesktop.layout.GroupLayout(borderPanelBottom);
        borderPanelBottom.setLayout(borderPanelBottomLayout);
        borderPanelBottomLayout.setHorizontalGroup(
            borderPanelBottomLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 719, Short.MAX_VALUE)
        );
        borderPanelBottomLayout.setVerticalGroup(
            borderPanelBottomLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 50, Short.MAX_VALUE)
        );

        getContentPane().add(borderPanelBottom, java.awt.BorderLayout.SOUTH);

        borderPanelLeft.setBackground(new java.awt.Color(0, 0, 0));
        borderPanelLeft.setMinimumSize(new java.awt.Dimension(100, 10));
        borderPanelLeft.setPreferredSize(new java.awt.Dimension(220, 100));

        org.jdesktop.layout.GroupLayout borderPanelLeftLayout = new org.jdesktop.layout.GroupLayout(borderPanelLeft);
        borderPanelLeft.setLayout(borderPanelLeftLayout);
        borderPanelLeftLayout.setHorizontalGroup(
            borderPanelLeftLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 220, Short.MAX_VALUE)
        );
        borderPanelLeftLayout.setVerticalGroup(
            borderPanelLeftLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 450, Short.MAX_VALUE)
        );

        getContentPane().add(borderPanelLeft, java.awt.BorderLayout.WEST);

        borderPanelRight.setBackground(new java.awt.Color(0, 0, 0));
        borderPanelRight.setMinimumSize(new java.awt.Dimension(100, 10));
        borderPanelRight.setPreferredSize(new java.awt.Dimension(280, 100));

        org.jdesktop.layout.GroupLayout borderPanelRightLayout = new org.jdesktop.layout.GroupLayout(borderPanelRight);
        borderPanelRight.setLayout(borderPanelRightLayout);
        borderPanelRightLayout.setHorizontalGroup(
            borderPanelRightLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 280, Short.MAX_VALUE)
        );
        borderPanelRightLayout.setVerticalGroup(
            borderPanelRightLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 450, Short.MAX_VALUE)
        );

        getContentPane().add(borderPanelRight, java.awt.BorderLayout.EAST);

        mainPanel.setLayout(new java.awt.BorderLayout());

        messageLabel.setBackground(new java.awt.Color(0, 0, 0));
        messageLabel.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 18));
        messageLabel.setForeground(new java.awt.Color(0, 204, 0));
        messageLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        messageLabel.setOpaque(true);
        mainPanel.add(messageLabel, java.awt.BorderLayout.SOUTH);

        jScrollPane2.setBackground(new java.awt.Color(0, 0, 0));
        jScrollPane2.setBorder(null);
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Both scroll bars are hidden, so the view moves only as the caret moves. Line wrap
        // removes any need to scroll sideways.
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane2.setPreferredSize(new java.awt.Dimension(700, 500));

        jTextArea2.setBackground(new java.awt.Color(0, 0, 0));
        jTextArea2.setColumns(20);
        jTextArea2.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 20));
        jTextArea2.setForeground(new java.awt.Color(0, 204, 0));
        jTextArea2.setLineWrap(true);
        jTextArea2.setRows(5);
        jTextArea2.setTabSize(4);
        jTextArea2.setText("Welcome to IxsaLin.");
        jTextArea2.setWrapStyleWord(true);
        jTextArea2.setCaretColor(new java.awt.Color(51, 102, 0));
        jTextArea2.setSelectedTextColor(new java.awt.Color(153, 255, 153));
        jTextArea2.setSelectionColor(new java.awt.Color(34, 68, 0));
        jScrollPane2.setViewportView(jTextArea2);

        mainPanel.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
	
}
