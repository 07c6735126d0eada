/*
 * A history chart window with a single time series.
 */
package eowl.view;

import eowl.model.ControllerConfig;

import java.util.Date;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * A window with the history chart of one sensor.
 */
public class PlotFrame extends JFrame
{
	private TimeSeriesCollection dataset = new TimeSeriesCollection();

	public PlotFrame(ElectricOWLFrame electricOWLFrame, ControllerConfig controllerConfig, String title, int width,
			int height)
	{
		super(title);
		add(new ChartPanel(ChartFactory.createTimeSeriesChart(null, "Time",
				ElectricOWLFrame.GetUnitLabel(controllerConfig), dataset)));
		setSize(width, height);
		// The frame opens at the main window's position, and closing it disposes only this frame.
		setLocation(electricOWLFrame.getLocation());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void plot(String sensorName, Date date, double value)
	{
		// The first call creates the series under its sensor name. Later calls add to series 0
		// whatever name they pass, and a point at an existing millisecond replaces the old value.
		if (dataset.getSeriesCount() == 0)
			dataset.addSeries(new TimeSeries(sensorName));
		dataset.getSeries(0).addOrUpdate(new Millisecond(date), value);
	}
}
