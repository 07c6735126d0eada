/*
 * Drives the running program through ProgramTest's helpers to check recording. The @Before method
 * takes a config from startServer and keeps its log file. Each test edits that config before
 * calling startProgram, so any setting change must come first. Tests cover naming new sensors, the
 * USB device menu, clearing and purging the log, and the power trigger command.
 */
package eowl.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eowl.ProgramTest;
import eowl.model.ControllerConfig;
import eowl.model.SensorData;
import eowl.view.InputSensorNameDialog;

import java.io.File;
import java.util.Date;

import javax.swing.JTextField;

import lib.io.FileIO;

import org.junit.Before;
import org.junit.Test;

public class RecordingTest extends ProgramTest
{
	private ControllerConfig config;
	private File log;

	@Before
	public void startTheServer() throws Exception
	{
		config = startServer();
		log = config.logFile;
	}

	@Test
	public void recordsNamesAndPlotsTheReadings() throws Exception
	{
		// An empty mapping leads to the name dialogs awaited below, first for sensor 1 and then
		// for sensor 2.
		config.sensorAddrNames = "";
		startProgram(config);
		InputSensorNameDialog dialog = waitFor(InputSensorNameDialog.class, "Sensor 1 found");
		// OK on an empty name must be refused and keep the same dialog open, so the name is typed
		// into that dialog next.
		click(dialog, "OK");
		waitFor(InputSensorNameDialog.class, "a name is needed");
		find(dialog, JTextField.class, "").setText("Kitchen");
		click(dialog, "OK");
		dialog = waitFor(InputSensorNameDialog.class, "Sensor 2 found");
		find(dialog, JTextField.class, "").setText("Garage");
		click(dialog, "OK");
		waitUntil("two lines in the chart", () -> chart(frame).getSeriesCount() == 2);

		assertTrue(text(frame).contains("Recording data from 2 sensors"));
		assertEquals("1=Kitchen,2=Garage", savedConfig().sensorAddrNames);
		assertEquals("Kitchen", FileIO.GetProperties(new File(home, "eowl.sensor_list.txt")).getProperty("1"));
		// The log's second line, index 1, is expected to hold sensor 2's reading of 5 amps.
		SensorData reading = new SensorData(FileIO.GetLines(log.getPath()).get(1));
		assertEquals(2, reading.getAddress());
		assertEquals(5, reading.getAmps(), 0);
	}

	@Test
	public void initialisesTheUSBConnectDevice() throws Exception
	{
		startProgram(config);
		menu("Init USB Connect");
		answer("successfully initialised", "OK");
		// Deleting sensors turns the next initialisation attempt into the not-found message.
		sensors.delete();
		menu("Init USB Connect");
		answer("No USB connect device found", "OK");
	}

	@Test
	public void clearsTheLogOnlyWhenTheUserAgrees() throws Exception
	{
		String reading = "9,1.0,CM160,0.5," + new Date();
		write(log, reading);
		startProgram(config);
		menu("Clear Log");
		answer("clear the log", "No");
		assertTrue(read(log).contains(reading));
		menu("Clear Log");
		answer("clear the log", "Yes");
		// The log is polled here because the clear after Yes may finish after answer returns.
		waitUntil("the log cleared", () -> !read(log).contains(reading));
		assertTrue(text(frame).contains("Cleared the record log"));
	}

	@Test
	public void runsTheTriggersCommandWithTheReadingsValues() throws Exception
	{
		File script = new File(home, "trigger.sh");
		File output = new File(home, "trigger.txt");
		write(script, "#!/bin/sh", "echo \"$@\" > " + output);
		script.setExecutable(true);
		config.maxPowerTriggerEnabled = true;
		config.maxPowerTriggerKWh = 4;
		// The script echoes its arguments into output, so the expected line gives $2, $3, $4 and
		// $7 as 1, 20.0, 4.6 and 4.0.
		config.maxPowerExtCmd = script + " $2 $3 $4 $7";
		startProgram(config);
		waitUntil("the trigger's command", () -> read(output).length() > 0);
		assertEquals("1 20.0 4.6 4.0\n", read(output));
	}

	@Test
	public void purgesTheRecordsOlderThanTheDaysKept() throws Exception
	{
		// These records are 8 and 6 days old, and only the first is expected to be purged; the
		// 1000L keeps the millisecond product in long.
		String old = "1,1.0,CM160,0.5," + new Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		String recent = "1,2.0,CM160,0.5," + new Date(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
		write(log, old, recent);
		startProgram(config);
		waitUntil("the old record removed", () -> !read(log).contains(old));
		assertTrue(read(log).startsWith(recent));
	}
}
