/*
 * Wrappers over JOptionPane that take the title before the message. Each call blocks until the
 * user closes the dialog.
 */
package lib.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Dialogs
{
	/**
	 * @return JOptionPane.YES_OPTION when the user answers yes
	 */
	public static int showYesNoDialog(Component parent, String title, String message)
	{
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
	}

	public static void showErrorDialog(Component parent, String title, String message)
	{
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
