/*
 * A modal dialog that edits a ControllerConfig. setControllerConfig copies the config into the
 * fields and clears the OK flag. ok() checks the numeric fields and, for a changed log path, asks
 * FileIO.OkToWriteFile; only then does it set the flag and hide the dialog. The caller checks
 * OKSelected and copies the fields back with getControllerConfig. Layout builds the label and
 * field grid with OK and Cancel, and SetupPlotDialog reuses it.
 */
package eowl.view;

import eowl.model.ControllerConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import lib.gui.DecimalNumberField;
import lib.gui.Dialogs;
import lib.gui.UI;
import lib.io.FileIO;

/**
 * Shows and changes every setting of the ControllerConfig.
 */
public class SetupDialog extends JDialog
{
	private JCheckBox runLocalOWLServer = new JCheckBox();
	private JTextField serverAddress = new JTextField(25);
	/**
	 * The range given here is what the "1 to 65535" check in ok() refers to.
	 */
	private DecimalNumberField serverPort = new DecimalNumberField(1, 65535);
	private JTextField sensorAddrNames = new JTextField();
	private JTextField voltage = new JTextField();
	private JCheckBox viewAmps = new JCheckBox();
	private JCheckBox viewkWh = new JCheckBox();
	private JCheckBox viewCost = new JCheckBox();
	private JTextField costPerkWh = new JTextField();
	private JTextField currencyString = new JTextField();
	private DecimalNumberField maxPlotAgeSecs = new DecimalNumberField(1, Integer.MAX_VALUE);
	private JComboBox<String> lookAndFeel = new JComboBox<String>();
	private JTextField logFile = new JTextField();
	private DecimalNumberField logFileDays = new DecimalNumberField(1, Integer.MAX_VALUE);
	private JCheckBox maxPowerTriggerEnabled = new JCheckBox();
	private JTextField maxPowerTriggerKWh = new JTextField();
	private JTextField maxPowerExtCmd = new JTextField();
	/**
	 * This holds the log file as loaded by setControllerConfig. ok() compares the edited path with
	 * it, so keeping the current log file asks no question.
	 */
	private File initialLogFile;
	/**
	 * Only ok() sets this, after every check passes, and setControllerConfig clears it. A Cancel
	 * therefore reads as false even after an earlier OK.
	 */
	private boolean okSelected;

	public SetupDialog(Frame owner)
	{
		super(owner, "Setup", true);
		// Item indexes follow UIManager's installed order. The config keeps only the index, not
		// the look and feel's name.
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			lookAndFeel.addItem(info.getName());
		maxPowerExtCmd.setToolTipText("<html>Run when a sensor's power goes over the trigger, with:<br>"
				+ "$1 the reading's date, $2 the sensor's address, $3 amps, $4 kW,<br>"
				+ "$5 cost per hour, $6 the record log file, $7 the trigger's kW, $8 the currency</html>");
		// The array alternates label, field. Layout reads it two at a time, so its length must
		// stay even and the order must stay label first.
		Layout(this, new Object[] { "Run a local OWL server", runLocalOWLServer, "Server address", serverAddress,
				"Server port", serverPort, "Sensor names (e.g. 10=Kitchen,11=Garage)", sensorAddrNames,
				"Voltage", voltage, "View amps (not kW)", viewAmps, "View energy (kWh, Ah) not power", viewkWh,
				"View cost", viewCost, "Cost per kWh", costPerkWh, "Currency", currencyString,
				"Plot age (seconds)", maxPlotAgeSecs, "Look and feel (from the next start)", lookAndFeel,
				"Record log file", logFile, "Days kept in the record log", logFileDays,
				"Power trigger enabled", maxPowerTriggerEnabled, "Trigger power (kW)", maxPowerTriggerKWh,
				"External command", maxPowerExtCmd }, e -> ok());
	}

	/**
	 * Lays out the dialog as rows of a label and its field (rows holds each label's text, then its
	 * field), with OK and Cancel under them; Cancel hides the dialog.
	 */
	static void Layout(final JDialog dialog, Object[] rows, ActionListener okListener)
	{
		// With zero rows, GridLayout adds as many rows as needed across two columns: the label,
		// then its field.
		JPanel fields = new JPanel(new GridLayout(0, 2, UI.HSPACE, UI.VSPACE));
		fields.setBorder(BorderFactory.createEmptyBorder(UI.VSPACE, UI.HSPACE, UI.VSPACE, UI.HSPACE));
		for (int i = 0; i < rows.length; i += 2)
		{
			JLabel label = new JLabel((String) rows[i]);
			// Tying each label to its field lets a field be found from its label text, as the
			// program tests do.
			label.setLabelFor((Component) rows[i + 1]);
			fields.add(label);
			fields.add((Component) rows[i + 1]);
		}
		JPanel buttons = new JPanel();
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		okButton.addActionListener(okListener);
		// Cancel only hides the dialog, so the OK flag keeps whatever value it had.
		cancelButton.addActionListener(e -> dialog.setVisible(false));
		buttons.add(okButton);
		buttons.add(cancelButton);
		dialog.add(fields);
		dialog.add(buttons, BorderLayout.SOUTH);
		// Enter in any field triggers OK.
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
	}

	public void setControllerConfig(ControllerConfig config)
	{
		okSelected = false;
		initialLogFile = config.logFile;
		runLocalOWLServer.setSelected(config.runLocalOWLServer);
		serverAddress.setText(config.serverAddress);
		serverPort.setNumber(config.serverPort);
		sensorAddrNames.setText(config.sensorAddrNames);
		// Doubles are shown through string concatenation, so a voltage of 230 appears as "230.0",
		// which parse reads back.
		voltage.setText("" + config.voltage);
		viewAmps.setSelected(config.viewAmps);
		viewkWh.setSelected(config.viewkWh);
		viewCost.setSelected(config.viewCost);
		costPerkWh.setText("" + config.costPerkWh);
		currencyString.setText(config.currencyString);
		maxPlotAgeSecs.setNumber(config.maxPlotAgeSecs);
		// An index outside the installed list makes setSelectedIndex throw
		// IllegalArgumentException.
		lookAndFeel.setSelectedIndex(config.lookAndFeelIndex);
		logFile.setText(config.logFile.getPath());
		logFileDays.setNumber(config.logFileDays);
		maxPowerTriggerEnabled.setSelected(config.maxPowerTriggerEnabled);
		maxPowerTriggerKWh.setText("" + config.maxPowerTriggerKWh);
		maxPowerExtCmd.setText(config.maxPowerExtCmd);
	}

	/**
	 * This only checks that the text is a number. getControllerConfig parses the same text again
	 * for the value it stores.
	 */
	private static double parse(JTextField field, String name) throws Exception
	{
		try
		{
			return Double.parseDouble(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new Exception(name + " is not a number: " + field.getText());
		}
	}

	private void ok()
	{
		try
		{
			// The checks run in order. The first that fails shows its message, and the dialog
			// stays open with the flag unset.
			serverPort.exceptionCheck("The server port must be from 1 to 65535.");
			maxPlotAgeSecs.exceptionCheck("The plot age must be at least 1 second.");
			logFileDays.exceptionCheck("The days kept in the record log must be at least 1.");
			// The results are dropped because these calls only validate. After OK, the later
			// Double.parseDouble calls on these fields succeed.
			parse(voltage, "The voltage");
			parse(costPerkWh, "The cost per kWh");
			parse(maxPowerTriggerKWh, "The trigger power");
		}
		catch (Exception e)
		{
			Dialogs.showErrorDialog(this, "Setup", e.getMessage());
			return;
		}
		File file = new File(logFile.getText().trim());
		// The owner is the Frame passed to the constructor. When OkToWriteFile refuses, the dialog
		// stays open for another path.
		if (!file.equals(initialLogFile) && !FileIO.OkToWriteFile((Frame) getOwner(), file))
			return;
		okSelected = true;
		setVisible(false);
	}

	public boolean OKSelected()
	{
		return okSelected;
	}

	/**
	 * Copies the fields into the given config.
	 * @return the same config
	 */
	public ControllerConfig getControllerConfig(ControllerConfig config)
	{
		config.runLocalOWLServer = runLocalOWLServer.isSelected();
		config.serverAddress = serverAddress.getText().trim();
		config.serverPort = (int) serverPort.getNumber();
		config.sensorAddrNames = sensorAddrNames.getText().trim();
		// Call this only after ok() accepted: an unchecked text makes Double.parseDouble throw
		// NumberFormatException.
		config.voltage = Double.parseDouble(voltage.getText().trim());
		config.viewAmps = viewAmps.isSelected();
		config.viewkWh = viewkWh.isSelected();
		config.viewCost = viewCost.isSelected();
		config.costPerkWh = Double.parseDouble(costPerkWh.getText().trim());
		// This is the one text field stored untrimmed, so spaces around the currency reach the
		// unit labels as typed.
		config.currencyString = currencyString.getText();
		config.maxPlotAgeSecs = maxPlotAgeSecs.getNumber();
		config.lookAndFeelIndex = lookAndFeel.getSelectedIndex();
		config.logFile = new File(logFile.getText().trim());
		config.logFileDays = logFileDays.getNumber();
		config.maxPowerTriggerEnabled = maxPowerTriggerEnabled.isSelected();
		config.maxPowerTriggerKWh = Double.parseDouble(maxPowerTriggerKWh.getText().trim());
		config.maxPowerExtCmd = maxPowerExtCmd.getText().trim();
		return config;
	}
}
