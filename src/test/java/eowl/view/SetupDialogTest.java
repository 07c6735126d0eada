/*
 * Tests the setup dialog against a running program. @Before starts it without the kWh view and
 * waits until both sensors appear in the chart, so readings exist, then opens Setup. Tests cover
 * applying and saving changed values, refusing bad input while the saved config is kept, and
 * asking for sensor names again when the mapping is emptied.
 */
package eowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eowl.ProgramTest;
import eowl.model.ControllerConfig;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeries;
import org.junit.Before;
import org.junit.Test;

public class SetupDialogTest extends ProgramTest
{
	private SetupDialog dialog;

	@Before
	public void openSetup() throws Exception
	{
		ControllerConfig config = startServer();
		config.viewkWh = false;
		startProgram(config);
		waitUntil("the first readings", () -> chart(frame).getSeriesCount() == 2);
		menu("Setup");
		dialog = waitFor(SetupDialog.class, "");
	}

	private void set(String label, String text)
	{
		((JTextField) field(dialog, label)).setText(text);
	}

	@Test
	public void okAppliesAndSavesTheSettings() throws Exception
	{
		assertEquals("230.0", ((JTextField) field(dialog, "Voltage")).getText());
		set("Voltage", "110");
		set("Sensor names", "1=Oven,2=Garage");
		((JCheckBox) field(dialog, "View amps")).setSelected(true);
		click(dialog, "OK");
		waitUntil("the oven in amps", () -> chart(frame).getSeries("Oven") != null);

		TimeSeries oven = chart(frame).getSeries("Oven");
		// Finding the series under the new name Oven shows the rename took effect, and its last
		// value of 20.0 is in amps.
		assertEquals(20.0, oven.getValue(oven.getItemCount() - 1).doubleValue(), 0);
		assertEquals("Current (A)", find(frame, ChartPanel.class, "").getChart().getXYPlot().getRangeAxis().getLabel());
		ControllerConfig saved = savedConfig();
		assertEquals(110, saved.voltage, 0);
		assertTrue(saved.viewAmps);
		assertEquals("1=Oven,2=Garage", saved.sensorAddrNames);
	}

	@Test
	public void refusesAFieldOutOfRangeOrNotANumber() throws Exception
	{
		set("Server port", "70000");
		click(dialog, "OK");
		// The port is put back to a valid value so the next OK gets as far as the voltage check.
		answer("server port must be from 1 to 65535", "OK");
		set("Server port", "12745");
		set("Voltage", "abc");
		click(dialog, "OK");
		answer("voltage is not a number", "OK");
		assertTrue(dialog.isShowing());
		click(dialog, "Cancel");
		waitUntil("the dialog closed", () -> !dialog.isShowing());
		// Cancel after the refused OKs leaves the saved voltage at the 230 the dialog showed.
		assertEquals(230, savedConfig().voltage, 0);
	}

	@Test
	public void emptyingTheNamesAsksThemAgain() throws Exception
	{
		set("Sensor names", "");
		click(dialog, "OK");
		InputSensorNameDialog nameDialog = waitFor(InputSensorNameDialog.class, "Sensor 1 found");
		// With the names emptied, the chart holds no series until the sensors are named again.
		assertEquals(0, chart(frame).getSeriesCount());
		find(nameDialog, JTextField.class, "").setText("Oven");
		click(nameDialog, "OK");
		nameDialog = waitFor(InputSensorNameDialog.class, "Sensor 2 found");
		find(nameDialog, JTextField.class, "").setText("Garage");
		click(nameDialog, "OK");
		waitUntil("the names saved", () -> savedConfig().sensorAddrNames.equals("1=Oven,2=Garage"));
	}
}
