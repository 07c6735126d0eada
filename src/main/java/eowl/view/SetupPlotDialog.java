/*
 * A modal dialog for the history plot's inputs. setAvailableSensors fills the sensor list sorted
 * by name, sets the span to the last 24 hours and clears the OK flag. ok() checks every input and
 * hides the dialog. The getters then give the sensor's address, the dates, the period in
 * milliseconds and the log path.
 */
package eowl.view;

import java.awt.Frame;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import lib.gui.DecimalNumberField;
import lib.gui.Dialogs;

/**
 * Chooses the sensor, the time span, the plot period and the log file of a history plot.
 */
public class SetupPlotDialog extends JDialog
{
	/**
	 * The same format both fills and parses the span fields. It has no seconds, so bounds are
	 * whole minutes, and the short month name follows the default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm yyyy-MMM-dd");
	private Hashtable<String, Integer> sensors = new Hashtable<String, Integer>();
	private JComboBox<String> sensorBox = new JComboBox<String>();
	private JTextField startField = new JTextField(16);
	private JTextField stopField = new JTextField(16);
	private DecimalNumberField periodField = new DecimalNumberField(1, Integer.MAX_VALUE);
	private JTextField historyLogField = new JTextField(20);
	private Date startDate;
	private Date stopDate;
	private boolean okSelected;

	public SetupPlotDialog(Frame owner)
	{
		super(owner, "Open History", true);
		// The period defaults to 10 minutes, which getPlotPeriodMS gives as 600000 ms.
		periodField.setNumber(10);
		historyLogField.setToolTipText("Empty for the record log");
		SetupDialog.Layout(this, new Object[] { "Sensor", sensorBox, "Start (" + dateFormat.toPattern() + ")",
				startField, "Stop (" + dateFormat.toPattern() + ")", stopField, "Plot period (minutes)",
				periodField, "History log file", historyLogField }, e -> ok());
	}

	/**
	 * Also sets the span to the last day up to now.
	 */
	public void setAvailableSensors(Hashtable<String, Integer> sensors)
	{
		this.sensors = sensors;
		okSelected = false;
		sensorBox.removeAllItems();
		for (String name : new TreeSet<String>(sensors.keySet()))
			sensorBox.addItem(name);
		long now = System.currentTimeMillis();
		// 24 * 3600 * 1000 = 86400000, which still fits in an int.
		startField.setText(dateFormat.format(new Date(now - 24 * 3600 * 1000)));
		stopField.setText(dateFormat.format(new Date(now)));
		setLocationRelativeTo(getOwner());
	}

	private Date parse(JTextField field, String name) throws Exception
	{
		try
		{
			return dateFormat.parse(field.getText().trim());
		}
		catch (ParseException e)
		{
			throw new Exception("The " + name + " must be in the form " + dateFormat.toPattern() + ", such as "
					+ dateFormat.format(new Date()));
		}
	}

	private void ok()
	{
		try
		{
			if (sensorBox.getSelectedItem() == null)
				throw new Exception("There is no sensor to choose: no sensor has been named yet.");
			startDate = parse(startField, "start");
			stopDate = parse(stopField, "stop");
			// A stop equal to the start passes this check.
			if (stopDate.before(startDate))
				throw new Exception("The stop is before the start.");
			periodField.exceptionCheck("The plot period must be at least one minute.");
		}
		catch (Exception e)
		{
			Dialogs.showErrorDialog(this, "Open History", e.getMessage());
			return;
		}
		okSelected = true;
		setVisible(false);
	}

	public boolean wasOKSelected()
	{
		return okSelected;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Date getStopDate()
	{
		return stopDate;
	}

	public int getSelectedSensorAddress()
	{
		// This is valid after OK, because ok() refuses an empty list, so the selected name is a
		// key of the map.
		return sensors.get(sensorBox.getSelectedItem());
	}

	public long getPlotPeriodMS()
	{
		return periodField.getNumber() * 60000;
	}

	public String getHistoryLogFile()
	{
		// An empty text means the record log.
		return historyLogField.getText().trim();
	}
}
