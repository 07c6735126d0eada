/*
 * Checks SensorData's comma-separated text form in two ways. A line goes through the controller's
 * log writer and is read back, and lines with a missing date, non-numeric amps or an unparseable
 * date are rejected.
 */
package eowl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eowl.controller.ElectricOWLController;

import java.io.File;
import java.util.Date;

import lib.io.FileIO;

import org.junit.Test;

public class SensorDataTest
{
	@Test
	public void readsBackTheLineThatTheControllerLogs() throws Exception
	{
		File log = File.createTempFile("eowl", ".log");
		// Only the name of the temp file is kept, so saveToLogFile starts from no file and the
		// written line is at index 0.
		log.delete();
		SensorData sensorData = new SensorData("7,12.5,CM160,3.25," + new Date(1700000000000L));
		new ElectricOWLController().saveToLogFile(sensorData, log);

		SensorData read = new SensorData(FileIO.GetLines(log.getPath()).get(0));
		assertEquals(7, read.getAddress());
		assertEquals(12.5, read.getAmps(), 0);
		assertEquals("CM160", read.getModel());
		assertEquals(3.25, read.getAccumulatedAmps(), 0);
		assertEquals(new Date(1700000000000L), read.getDate());
		// 12.5 A times 230 V over 1000 gives 2.875 kW, and 2.875 times 0.01 gives a cost of
		// 0.02875.
		assertEquals(2.875, read.getKW(230), 1e-9);
		assertEquals(0.02875, read.getCost(230, 0.01), 1e-9);
	}

	@Test
	public void refusesAMalformedLine()
	{
		String date = new Date().toString();
		for (String line : new String[] { "7,12.5,CM160,3.25", "7,lots,CM160,3.25," + date, "7,12.5,CM160,3.25,today" })
		{
			try
			{
				new SensorData(line);
				fail(line);
			}
			catch (SensorDataFormatException e)
			{
				// The exception message must quote the rejected line.
				assertTrue(e.getMessage().contains(line));
			}
		}
	}
}
