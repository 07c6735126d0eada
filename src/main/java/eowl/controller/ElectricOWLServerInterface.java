package eowl.controller;

import eowl.model.ControllerConfig;
import eowl.model.SensorData;
import eowl.model.SensorDataFormatException;
import eowl.view.ElectricOWLFrame;
import eowl.view.PlotFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import lib.io.FileIO;

/**
 * Polls the OWL server for the sensors' readings and hands them to the controller; also keeps the
 * record log and reads it back for the history plot. The server takes one request a connection:
 * "READ" is answered by a line a sensor in the record log's form, "INIT" by "OK" or by "ERROR "
 * and a message.
 */
public class ElectricOWLServerInterface extends Thread
{
	public static final int POLL_PERIOD_MS = 3000;
	private ElectricOWLController controller;
	private ControllerConfig controllerConfig;

	public ElectricOWLServerInterface(ElectricOWLController controller, ControllerConfig controllerConfig)
	{
		this.controller = controller;
		this.controllerConfig = controllerConfig;
		// Daemon, so that this polling loop alone does not keep the JVM running once the rest of
		// the program has ended.
		setDaemon(true);
	}

	private Vector<String> request(String request) throws IOException
	{
		Vector<String> lines = new Vector<String>();
		// Each request opens its own connection, because the server answers one request per
		// connection.
		try (Socket socket = new Socket(controllerConfig.serverAddress, controllerConfig.serverPort))
		{
			// A server that stays silent for 10 s raises SocketTimeoutException, an IOException,
			// instead of holding the poll forever.
			socket.setSoTimeout(10000);
			// Autoflush is on, so println sends the request at once, before the reply is read.
			new PrintWriter(socket.getOutputStream(), true).println(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Reads until the server closes the connection. An empty reply gives an empty Vector,
			// not an exception.
			for (String line = in.readLine(); line != null; line = in.readLine())
				lines.add(line);
		}
		return lines;
	}

	public void run()
	{
		// Runs once, when the thread starts, before the first poll.
		purgeLog();
		while (true)
		{
			try
			{
				Vector<SensorData> sensorDataList = new Vector<SensorData>();
				// A malformed line is reported and skipped alone; the other lines of the reply are
				// still recorded.
				for (String line : request("READ"))
				{
					try
					{
						sensorDataList.add(new SensorData(line));
					}
					catch (SensorDataFormatException e)
					{
						controller.info(e.getMessage());
					}
				}
				controller.record(sensorDataList);
			}
			catch (IOException e)
			{
				// A failed poll does not end the loop; the next try comes after the usual sleep.
				controller.info("Unable to read the OWL server at " + controllerConfig.serverAddress + ":"
						+ controllerConfig.serverPort + ": " + e.getLocalizedMessage());
			}
			try
			{
				// The wait counts from the end of one poll, so polls come every 3 s plus the time
				// the request takes.
				sleep(POLL_PERIOD_MS);
			}
			catch (InterruptedException e)
			{
				// An interrupt is the only way out of the loop and ends the thread.
				return;
			}
		}
	}

	/**
	 * Removes the records older than logFileDays from the record log.
	 */
	private void purgeLog()
	{
		File logFile = controllerConfig.logFile;
		// A log file with an empty name, or one that does not exist yet, has nothing to purge.
		if (logFile.getName().length() == 0 || !logFile.isFile())
			return;
		Date oldest = new Date(System.currentTimeMillis() - controllerConfig.logFileDays * 24 * 3600 * 1000);
		try
		{
			Vector<String> lines = FileIO.GetLines(logFile.getPath());
			Vector<String> kept = new Vector<String>();
			for (String line : lines)
			{
				try
				{
					// Lines that cannot be parsed are kept, not purged.
					if (new SensorData(line).getDate().before(oldest))
						continue;
				}
				catch (SensorDataFormatException e)
				{
				}
				kept.add(line);
			}
			// The file is rewritten only when at least one record went.
			if (kept.size() < lines.size())
			{
				FileIO.SetLines(logFile.getPath(), kept, false);
				controller.info("Removed " + (lines.size() - kept.size()) + " records older than "
						+ controllerConfig.logFileDays + " days from " + logFile);
			}
		}
		catch (IOException e)
		{
			controller.error(e);
		}
	}

	public void clearLog()
	{
		try
		{
			FileIO.SetLines(controllerConfig.logFile.getPath(), new Vector<String>(), false);
			controller.info("Cleared the record log " + controllerConfig.logFile);
		}
		catch (IOException e)
		{
			controller.error(e);
		}
	}

	/**
	 * @throws Exception with the server's message when it fails
	 */
	public void initUSBConnect() throws Exception
	{
		Vector<String> answer = request("INIT");
		// An empty answer throws an Exception with no message.
		if (answer.size() == 0)
			throw new Exception();
		if (!answer.get(0).equals("OK"))
			throw new Exception(answer.get(0).replaceFirst("^ERROR ", ""));
	}

	/**
	 * Plots the average of the sensor's readings over each plot period from start to stop, read
	 * from historyLogFile, or from the record log when it is null.
	 */
	public void plot(Date start, Date stop, long plotPeriodMS, int sensorAddress, PlotFrame plotFrame,
			File historyLogFile)
	{
		File file = historyLogFile == null ? controllerConfig.logFile : historyLogFile;
		Vector<String> lines;
		try
		{
			lines = FileIO.GetLines(file.getPath());
		}
		catch (IOException e)
		{
			controller.error(e);
			return;
		}
		// period number from the start: the sum and the count of its values
		TreeMap<Long, double[]> periods = new TreeMap<Long, double[]>();
		int malformedLines = 0;
		for (String line : lines)
		{
			try
			{
				SensorData sensorData = new SensorData(line);
				Date date = sensorData.getDate();
				// Both start and stop are inclusive.
				if (sensorData.getAddress() != sensorAddress || date.before(start) || date.after(stop))
					continue;
				// Whole periods from start. For example, with start 12:00 and a 10 min period, a
				// reading at 12:25 gives (25 * 60000) / 600000 = 2.
				double[] sum = periods.computeIfAbsent((date.getTime() - start.getTime()) / plotPeriodMS,
						k -> new double[2]);
				sum[0] += ElectricOWLFrame.GetPlotValue(sensorData, controllerConfig);
				sum[1]++;
			}
			catch (SensorDataFormatException e)
			{
				malformedLines++;
			}
		}
		if (malformedLines > 0)
			controller.info("Skipped " + malformedLines + " malformed lines in " + file);
		// With no points, no window is shown.
		if (periods.isEmpty())
		{
			controller.info("No readings of sensor " + sensorAddress + " in " + file + " for that time");
			return;
		}
		String sensorName = "Sensor " + sensorAddress;
		// Reverse lookup of the address. If several names share it, the last one met wins; with
		// none, "Sensor N" is kept.
		for (Map.Entry<String, Integer> sensor : ElectricOWLController.GetSensorHashTable().entrySet())
		{
			if (sensor.getValue() == sensorAddress)
				sensorName = sensor.getKey();
		}
		// The TreeMap gives the periods in time order. A period with no readings gets no point.
		for (Map.Entry<Long, double[]> period : periods.entrySet())
		{
			// Each point sits at its period's start and holds the mean: sum / count, where count
			// is at least 1.
			plotFrame.plot(sensorName, new Date(start.getTime() + period.getKey() * plotPeriodMS),
					period.getValue()[0] / period.getValue()[1]);
		}
		plotFrame.setVisible(true);
	}
}
