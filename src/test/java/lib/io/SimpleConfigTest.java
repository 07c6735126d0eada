/*
 * Round-trips a ControllerConfig through a properties file, covering boolean, numeric, String and
 * File fields.
 */
package lib.io;

import static org.junit.Assert.assertEquals;

import eowl.model.ControllerConfig;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class SimpleConfigTest
{
	@Test
	public void keepsEveryFieldTypeAndDefaultsAMissingOne() throws Exception
	{
		File file = File.createTempFile("eowl", ".properties");
		ControllerConfig config = new ControllerConfig();
		config.runLocalOWLServer = true;
		config.serverPort = 4000;
		config.maxPlotAgeSecs = 60;
		config.voltage = 110.5;
		config.sensorAddrNames = "10=Kitchen,11=Garage";
		config.logFile = new File("/var/log/owl.log");
		config.save(file.getPath());

		Properties properties = FileIO.GetProperties(file);
		// Removing the costPerkWh key checks that load keeps a fresh config's value, 0.010, when
		// the key is absent.
		properties.remove("costPerkWh");
		FileIO.SetProperties(properties, file, null);
		ControllerConfig loaded = new ControllerConfig();
		loaded.load(file.getPath());
		assertEquals(true, loaded.runLocalOWLServer);
		assertEquals(4000, loaded.serverPort);
		assertEquals(60, loaded.maxPlotAgeSecs);
		assertEquals(110.5, loaded.voltage, 0);
		assertEquals("10=Kitchen,11=Garage", loaded.sensorAddrNames);
		assertEquals(new File("/var/log/owl.log"), loaded.logFile);
		assertEquals(0.010, loaded.costPerkWh, 0);
	}
}
