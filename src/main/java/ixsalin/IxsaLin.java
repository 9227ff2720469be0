/*
 * Launches the editor. start builds the single frame held in a static field, adjusts it for an
 * exact 1024x768 screen, makes it the default screen's full-screen window, focuses it and parks
 * the pointer. main then polls the frame's running flag every 100 ms and exits the JVM once the
 * flag clears. The public helpers leave full-screen mode for a dialog and come back, and they
 * always act on the same frame, so start must run before any of them.
 */
package ixsalin;

import java.awt.AWTException;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;

/**
 * Starts IxsaLin: shows the main frame full-screen and waits until it is quit.
 */
public class IxsaLin {

	private static DRFrame frame;

	public static void main(String[] args) throws InterruptedException {
		start();
		// DRFrame's quit only clears its running flag; the program ends here.
		while (frame.isRunning()) {
			Thread.sleep(100);
		}
		System.exit(0);
	}

	/**
	 * Creates the main frame and shows it full-screen on the default screen.
	 */
	static DRFrame start() {
		frame = new DRFrame();
		DisplayMode mode = screen().getDisplayMode();
		// Only an exact 1024 by 768 mode calls the adjustment; every other size keeps the frame as
		// it was built.
		if (mode.getWidth() == 1024 && mode.getHeight() == 768) {
			frame.adjustFor1024x768();
		}
		screen().setFullScreenWindow(frame);
		// Focus is set after the frame becomes the full-screen window.
		frame.initFocus();
		moveMouseAway();
		return frame;
	}

	private static GraphicsDevice screen() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}

	/**
	 * Leaves full-screen mode, so that a dialog can show.
	 */
	public static void tempSwitchOutOfFullScreen() {
		screen().setFullScreenWindow(null);
	}

	/**
	 * Puts the frame back full-screen, no longer minimised, with the text area focused.
	 */
	public static void switchBackToFullScreen() {
		// Setting NORMAL clears the iconified bit, so a minimised frame comes back before it is
		// made full-screen again.
		frame.setExtendedState(Frame.NORMAL);
		screen().setFullScreenWindow(frame);
		frame.initFocus();
	}

	public static void moveMouseCentre() {
		DisplayMode mode = screen().getDisplayMode();
		// Uses integer halves, so on a 1366x768 screen the pointer goes to (683, 384).
		moveMouse(mode.getWidth() / 2, mode.getHeight() / 2);
	}

	// The bottom right corner lies in the border, away from the text.
	public static void moveMouseAway() {
		DisplayMode mode = screen().getDisplayMode();
		// Subtracting one keeps the point on the last pixel, so on 1024x768 the pointer goes to
		// (1023, 767).
		moveMouse(mode.getWidth() - 1, mode.getHeight() - 1);
	}

	private static void moveMouse(int x, int y) {
		try {
			new Robot(screen()).mouseMove(x, y);
		} catch (AWTException e) {
			// the pointer stays where it is
		}
	}
}
