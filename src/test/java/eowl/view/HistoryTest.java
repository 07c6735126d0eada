/*
 * Tests the history plot. The @Before step writes a sensor list naming addresses 1 and 2, starts
 * the program showing amps, and opens the plot setup dialog, whose fields each test fills in by
 * label. One test checks that one sensor's readings are averaged into fixed periods between start
 * and stop. The other checks that a bad date is refused and the dialog stays open.
 */
package eowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eowl.ProgramTest;
import eowl.model.ControllerConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.jfree.data.time.TimeSeries;
import org.junit.Before;
import org.junit.Test;

public class HistoryTest extends ProgramTest
{
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm yyyy-MMM-dd");
	private SetupPlotDialog dialog;

	@Before
	public void openHistory() throws Exception
	{
		write(new File(home, "eowl.sensor_list.txt"), "1=Kitchen", "2=Garage");
		ControllerConfig config = startServer();
		config.viewAmps = true;
		config.viewkWh = false;
		startProgram(config);
		menu("Open History");
		dialog = waitFor(SetupPlotDialog.class, "");
	}

	private void set(String label, String text)
	{
		((JTextField) field(dialog, label)).setText(text);
	}

	private String reading(long start, int minutes, String addressAndAmps)
	{
		// Builds a log line for the given address and amps, timed the given number of minutes
		// after start, with accumulated amps fixed at 0.0.
		return addressAndAmps + ",CM160,0.0," + new Date(start + minutes * 60000L);
	}

	@Test
	public void plotsTheSensorsAveragesOverEachPeriodOfTheSpan() throws Exception
	{
		long start = dateFormat.parse("12:00 2026-Mar-10").getTime();
		File history = new File(home, "history.log");
		// Only Kitchen readings inside 12:00 to 13:00 should count. The line a day early, the
		// sensor 2 line and the one at 13:01 are left out, and garbage is the one skipped line.
		write(history, reading(start, -1440, "1,50"), reading(start, 1, "1,10"), reading(start, 2, "1,20"),
				reading(start, 3, "2,99"), "garbage", reading(start, 12, "1,30"), reading(start, 61, "1,40"));
		((JComboBox<?>) field(dialog, "Sensor")).setSelectedItem("Kitchen");
		set("Start", "12:00 2026-Mar-10");
		set("Stop", "13:00 2026-Mar-10");
		set("Plot period", "10");
		set("History log file", history.getPath());
		click(dialog, "OK");

		TimeSeries series = chart(waitFor(PlotFrame.class, "")).getSeries(0);
		assertEquals("Kitchen", series.getKey());
		assertEquals(2, series.getItemCount());
		// With 10-minute periods, 10 and 20 at minutes 1 and 2 average to 15 in the period
		// beginning at start. The 30 at minute 12 falls in the next period, giving two items.
		assertEquals(15, series.getValue(0).doubleValue(), 0);
		assertEquals(start, series.getTimePeriod(0).getFirstMillisecond());
		assertEquals(30, series.getValue(1).doubleValue(), 0);
		assertTrue(text(frame).contains("Skipped 1 malformed lines"));
	}

	@Test
	public void refusesADateThatDoesNotParse() throws Exception
	{
		set("Start", "yesterday");
		click(dialog, "OK");
		answer("start must be in the form HH:mm yyyy-MMM-dd", "OK");
		assertTrue(dialog.isShowing());
	}
}
