/*
 * Minimises a frame by OR-ing the iconified bit into its window state, so any other state bits
 * stay set.
 */
package ixsalin;

import java.awt.Frame;

import javax.swing.JFrame;

/**
 * Window helpers for IxsaLin
 */
public class GuiUtils {

	/**
	 * Minimises (iconifies) the frame.
	 */
	public static void minimize(JFrame frame) {
		frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
	}
}
