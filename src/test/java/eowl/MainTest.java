/*
 * Runs the whole program and checks the main window. It tests the title, the menu items in order
 * (the File menu's, then the Sensors menu's) with the controller as each item's listener, and the
 * message shown when the local server cannot be started.
 */
package eowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eowl.controller.ElectricOWLController;
import eowl.model.ControllerConfig;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.Test;

public class MainTest extends ProgramTest
{
	@Test
	public void showsTheMainWindowWithTheControllersCommands() throws Exception
	{
		startProgram(new ControllerConfig());
		assertEquals("Electric OWL (V2.3)", frame.getTitle());
		List<String> commands = new ArrayList<String>();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
		{
			for (Component item : frame.getJMenuBar().getMenu(i).getMenuComponents())
			{
				commands.add(((JMenuItem) item).getActionCommand());
				// Only the first listener is checked, and it must be the controller for every
				// item.
				assertTrue(((JMenuItem) item).getActionListeners()[0] instanceof ElectricOWLController);
			}
		}
		assertEquals(Arrays.asList("Setup", "Open History", "Clear Log", "Exit", "Init USB Connect",
				"Init Sensor List"), commands);
	}

	@Test
	public void saysWhyTheLocalServerDidNotStart() throws Exception
	{
		// OwlServer.exe is not on the tests' PATH.
		ControllerConfig config = new ControllerConfig();
		config.runLocalOWLServer = true;
		startProgram(config);
		// text(frame) gathers the status area's text, which is where the start error is printed.
		assertTrue(text(frame).contains("ERROR: Cannot run program \"OwlServer.exe\""));
	}
}
