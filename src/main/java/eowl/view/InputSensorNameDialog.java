/*
 * A modal dialog that asks for a new sensor's name. setSensorAddress resets the message and clears
 * the field before each showing. The OK button, which is also the default button so Enter triggers
 * it, hides the dialog only when the trimmed name is non-empty. Closing the window does nothing,
 * so OK is the only way out, and getSensorName then gives the name.
 */
package eowl.view;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks the name of a newly found sensor; an empty name is refused.
 */
public class InputSensorNameDialog extends JDialog
{
	private JLabel messageLabel = new JLabel();
	private JTextField nameField = new JTextField(20);

	public InputSensorNameDialog(Frame owner)
	{
		super(owner, "New sensor", true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			if (getSensorName().length() > 0)
				setVisible(false);
			else
			{
				// This replaces everything from the first colon on. For example, "Sensor 7 found:
				// enter its name" becomes "Sensor 7 found: a name is needed", and pressing OK
				// again leaves it unchanged.
				messageLabel.setText(messageLabel.getText().replaceFirst(":.*", ": a name is needed"));
				pack();
			}
		});
		getRootPane().setDefaultButton(okButton);
		add(messageLabel, BorderLayout.NORTH);
		add(nameField);
		add(okButton, BorderLayout.SOUTH);
	}

	public void setSensorAddress(int sensorAddress)
	{
		messageLabel.setText("Sensor " + sensorAddress + " found: enter its name");
		nameField.setText("");
		pack();
		setLocationRelativeTo(getOwner());
	}

	public String getSensorName()
	{
		return nameField.getText().trim();
	}
}
