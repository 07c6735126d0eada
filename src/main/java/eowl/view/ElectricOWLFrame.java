package eowl.view;

import eowl.model.ControllerConfig;
import eowl.model.SensorData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

import lib.shell.Executioner;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * The main window: the controller's commands in its menu, a live chart of the sensors' readings
 * and the status area under it.
 */
public class ElectricOWLFrame extends JFrame
{
	/**
	 * The first entry of each row is the menu's title, the rest its items. Each item's text is the
	 * action command the listener gets.
	 */
	private static final String[][] MENUS = { { "File", "Setup", "Open History", "Clear Log", "Exit" },
			{ "Sensors", "Init USB Connect", "Init Sensor List" } };
	private TimeSeriesCollection dataset = new TimeSeriesCollection();
	private ValueAxis valueAxis;
	private JTextArea statusArea = new JTextArea(8, 60);
	private JLabel statusLine = new JLabel(" ");

	public ElectricOWLFrame(String title, final ActionListener actionListener)
	{
		super(title);
		JMenuBar menuBar = new JMenuBar();
		for (String[] items : MENUS)
		{
			JMenu menu = menuBar.add(new JMenu(items[0]));
			for (int i = 1; i < items.length; i++)
				menu.add(new JMenuItem(items[i])).addActionListener(actionListener);
		}
		setJMenuBar(menuBar);
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, "Time", "", dataset);
		valueAxis = chart.getXYPlot().getRangeAxis();
		add(new ChartPanel(chart));
		statusArea.setEditable(false);
		((DefaultCaret) statusArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.add(new JScrollPane(statusArea));
		statusPanel.add(statusLine, BorderLayout.SOUTH);
		add(statusPanel, BorderLayout.SOUTH);
		// Closing the window sends "Exit" to the listener instead of closing, so the controller
		// decides what happens.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				actionListener.actionPerformed(new ActionEvent(ElectricOWLFrame.this, ActionEvent.ACTION_PERFORMED, "Exit"));
			}
		});
		pack();
	}

	/**
	 * Appends on the caller's thread, as the text area locks its own text: appending on the event
	 * thread deadlocks with the main thread while that one shows the window.
	 */
	public void printStatus(String line)
	{
		statusArea.append(line + "\n");
	}

	/**
	 * Also keeps the line on show until the next persistent one.
	 */
	public void printStatusPersist(String line)
	{
		printStatus(line);
		statusLine.setText(line);
	}

	/**
	 * Adds the reading to the sensor's line in the chart, and runs the external command when the
	 * power is over the trigger's limit.
	 */
	public void plotData(final String sensorName, final SensorData sensorData, final ControllerConfig config)
	{
		// Checked on every reading, so each reading over the limit starts the command again.
		if (config.maxPowerTriggerEnabled && sensorData.getKW(config.voltage) > config.maxPowerTriggerKWh)
			new Executioner(this, sensorName, sensorData, config).start();
		// Worked out on the caller's thread from this config, then handed to the event thread.
		final String unitLabel = GetUnitLabel(config);
		final double value = GetPlotValue(sensorData, config);
		SwingUtilities.invokeLater(() -> {
			// Points of another unit are not kept on the new axis
			if (!unitLabel.equals(valueAxis.getLabel()))
				dataset.removeAllSeries();
			valueAxis.setLabel(unitLabel);
			TimeSeries series = dataset.getSeries(sensorName);
			if (series == null)
			{
				series = new TimeSeries(sensorName);
				dataset.addSeries(series);
			}
			// Set on every point, so a changed plot age applies to the existing series. For
			// example, 600 s keeps 600,000 ms of points.
			series.setMaximumItemAge(config.maxPlotAgeSecs * 1000);
			// addOrUpdate replaces a point at the same millisecond, where add would throw on the
			// duplicate.
			series.addOrUpdate(new Millisecond(sensorData.getDate()), value);
		});
	}

	public void initSensors()
	{
		// Runs on the event thread, like plotData's chart changes, so the two stay in order.
		SwingUtilities.invokeLater(() -> dataset.removeAllSeries());
	}

	/**
	 * The value that the live and the history plots show for a reading, after the view settings.
	 */
	public static double GetPlotValue(SensorData sensorData, ControllerConfig config)
	{
		double value = config.viewkWh ? sensorData.getAccumulatedAmps() : sensorData.getAmps();
		// viewCost wins over viewAmps. viewkWh only chooses accumulated amp-hours over amps.
		if (config.viewAmps && !config.viewCost)
			return value;
		// For example, 10 A at 230 V is 2.3 kW; at 0.2 per kWh that costs 0.46 per hour.
		value = value * config.voltage / 1000;
		return config.viewCost ? value * config.costPerkWh : value;
	}

	public static String GetUnitLabel(ControllerConfig config)
	{
		// The branches match GetPlotValue's. plotData compares this label to tell that the unit
		// changed.
		if (config.viewCost)
			return config.viewkWh ? "Cost (" + config.currencyString + ")" : "Cost (" + config.currencyString + " per hour)";
		if (config.viewAmps)
			return config.viewkWh ? "Charge (Ah)" : "Current (A)";
		return config.viewkWh ? "Energy (kWh)" : "Power (kW)";
	}
}
