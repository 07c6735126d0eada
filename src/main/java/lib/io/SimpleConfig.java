package lib.io;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Keeps the public fields of a subclass (boolean, int, long, double, String and File) in a
 * properties file. A field missing from the file keeps its default.
 */
public class SimpleConfig
{
	public void load(String fileName) throws Exception
	{
		Properties properties = FileIO.GetProperties(new File(fileName));
		// getFields sees only public fields, inherited ones included.
		for (Field field : getClass().getFields())
		{
			String value = properties.getProperty(field.getName());
			Class<?> type = field.getType();
			// A key missing from the file leaves the field's default.
			if (value == null)
				continue;
			// Boolean.parseBoolean gives false for any text but "true" in any case. A bad number
			// throws, and the fields set so far keep their new values.
			if (type == boolean.class)
				field.setBoolean(this, Boolean.parseBoolean(value));
			else if (type == int.class)
				field.setInt(this, Integer.parseInt(value));
			else if (type == long.class)
				field.setLong(this, Long.parseLong(value));
			else if (type == double.class)
				field.setDouble(this, Double.parseDouble(value));
			else if (type == File.class)
				field.set(this, new File(value));
			else if (type == String.class)
				field.set(this, value);
		}
	}

	public void save(String fileName) throws Exception
	{
		Properties properties = new Properties();
		for (Field field : getClass().getFields())
		{
			// A File is saved as its path, which load turns back into a File.
			properties.setProperty(field.getName(), String.valueOf(field.get(this)));
		}
		FileIO.SetProperties(properties, new File(fileName), getClass().getName());
	}
}
