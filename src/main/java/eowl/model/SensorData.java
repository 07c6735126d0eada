package eowl.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One reading of one sensor. It is made from a line "address,amps,model,accumulatedAmps,date", the
 * form in which the OWL server sends it and the record log keeps it; the date is in the form of
 * Date.toString().
 */
public class SensorData
{
	private int address;
	private double amps;
	private String model;
	private double accumulatedAmps;
	private Date date;

	public SensorData(String line) throws SensorDataFormatException
	{
		// split drops trailing empty fields, so a line ending in "," comes out short and is
		// refused.
		String[] fields = line.split(",");
		try
		{
			// Exactly five fields. An extra comma anywhere makes the line malformed.
			if (fields.length != 5)
				throw new IllegalArgumentException();
			// Integer.parseInt does not skip spaces, hence the trim. Double.parseDouble skips them
			// itself.
			address = Integer.parseInt(fields[0].trim());
			amps = Double.parseDouble(fields[1]);
			model = fields[2].trim();
			accumulatedAmps = Double.parseDouble(fields[3]);
			// Locale.US, so the English day and month names of Date.toString() parse whatever the
			// default locale is.
			date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(fields[4].trim());
		}
		catch (IllegalArgumentException | ParseException e)
		{
			throw new SensorDataFormatException("Malformed sensor data: " + line);
		}
	}

	public int getAddress()
	{
		return address;
	}

	public double getAmps()
	{
		return amps;
	}

	public String getModel()
	{
		return model;
	}

	/**
	 * @return amp-hours since the OWL server started
	 */
	public double getAccumulatedAmps()
	{
		return accumulatedAmps;
	}

	public Date getDate()
	{
		return date;
	}

	public String getDateString()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public double getKW(double voltage)
	{
		// For example, 10 A at 230 V gives 10 * 230 / 1000 = 2.3 kW.
		return amps * voltage / 1000;
	}

	/**
	 * @return the cost of an hour at this power
	 */
	public double getCost(double voltage, double costPerkWh)
	{
		return getKW(voltage) * costPerkWh;
	}
}
