/*
 * Base of the program tests. Before each test it points user.home at a new temporary folder,
 * writes a two-sensor file and deletes any saved controller config. A test then saves a config,
 * runs Main.main and waits for the main frame. Helpers find windows and components by the text
 * they show, poll every 100 ms, and click through the event thread. After each test the server
 * process is destroyed and every window disposed.
 */
package eowl;

import static org.junit.Assert.fail;

import eowl.controller.ElectricOWLController;
import eowl.model.ControllerConfig;
import eowl.view.ElectricOWLFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Before;

/**
 * Runs the program as Main starts it, in a home folder of its own, against the OWL server
 * stand-in, and works its windows as a user would.
 */
public abstract class ProgramTest
{
	protected File home;
	protected File sensors;
	protected Process server;
	protected ElectricOWLFrame frame;

	@Before
	public void makeHome() throws Exception
	{
		home = Files.createTempDirectory("eowl").toFile();
		// This is set before the program starts, so whatever it resolves from user.home lands in
		// this test's folder.
		System.setProperty("user.home", home.getPath());
		sensors = new File(home, "sensors.txt");
		// Each line is "address,amps,model". The file's path reaches the server through
		// OWL_SENSORS.
		write(sensors, "1,20,CM160", "2,5,CM160");
		new File(ElectricOWLController.CONTROLLER_CONFIG_FILE).delete();
	}

	@After
	public void stop()
	{
		// server stays null in tests that never call startServer.
		if (server != null)
			server.destroy();
		for (Window window : Window.getWindows())
			window.dispose();
	}

	protected static void write(File file, String... lines) throws IOException
	{
		Files.write(file.toPath(), Arrays.asList(lines));
	}

	protected static String read(File file) throws IOException
	{
		return file.isFile() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	/**
	 * Starts the stand-in on a free port.
	 * @return a config that reaches it, with the two sensors named
	 */
	protected ControllerConfig startServer() throws Exception
	{
		// Port 0 lets the system choose a free port. The socket is closed again so the server
		// process can bind to it.
		ServerSocket socket = new ServerSocket(0);
		final int port = socket.getLocalPort();
		socket.close();
		ProcessBuilder processBuilder = new ProcessBuilder("../stubs/OwlServer.exe", "-q", "-p", "" + port);
		processBuilder.environment().put("OWL_SENSORS", sensors.getPath());
		server = processBuilder.inheritIO().start();
		// The server counts as ready once a connection to its port succeeds.
		waitUntil("the stand-in", () -> {
			try (Socket probe = new Socket("127.0.0.1", port))
			{
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		});
		ControllerConfig config = new ControllerConfig();
		config.serverPort = port;
		config.sensorAddrNames = "1=Kitchen,2=Garage";
		return config;
	}

	protected void startProgram(ControllerConfig config) throws Exception
	{
		// The config is saved before Main.main runs, so the program starts with these settings.
		config.save(ElectricOWLController.CONTROLLER_CONFIG_FILE);
		Main.main(new String[0]);
		frame = waitFor(ElectricOWLFrame.class, "");
	}

	protected static ControllerConfig savedConfig() throws Exception
	{
		ControllerConfig config = new ControllerConfig();
		config.load(ElectricOWLController.CONTROLLER_CONFIG_FILE);
		return config;
	}

	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception
	{
		// 300 tries at 100 ms each gives up after about 30 seconds.
		for (int i = 0; i < 300; i++)
		{
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		fail("Timed out waiting for " + what);
	}

	protected static <T extends Window> T showing(Class<T> type, String text)
	{
		for (Window window : Window.getWindows())
		{
			// isShowing skips hidden dialogs that stay alive for reuse. An empty text matches any
			// window.
			if (type.isInstance(window) && window.isShowing() && text(window).contains(text))
				return type.cast(window);
		}
		return null;
	}

	protected static <T extends Window> T waitFor(Class<T> type, String text) throws Exception
	{
		waitUntil(type.getSimpleName() + " showing " + text, () -> showing(type, text) != null);
		// showing runs again here, so a window that closes in between yields null.
		return showing(type, text);
	}

	/**
	 * @return the texts of the labels, buttons and text components in it, a line each
	 */
	protected static String text(Component component)
	{
		String text = "";
		// The checks are separate ifs, and a container's own text comes before its children's. An
		// empty component still adds its line break.
		if (component instanceof JLabel)
			text = ((JLabel) component).getText() + "\n";
		if (component instanceof AbstractButton)
			text = ((AbstractButton) component).getText() + "\n";
		if (component instanceof JTextComponent)
			text = ((JTextComponent) component).getText() + "\n";
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
				text += text(child);
		}
		return text;
	}

	protected static <T extends Component> T find(Component component, Class<T> type, String text)
	{
		// The match is a prefix of the component's whole text, including that of its children.
		if (type.isInstance(component) && text(component).startsWith(text))
			return type.cast(component);
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * @return the field of the label that starts with the text
	 */
	protected static Component field(Container container, String label)
	{
		return find(container, JLabel.class, label).getLabelFor();
	}

	protected static void click(Container container, String buttonText)
	{
		// The added line break makes the match cover the whole button text, so "OK" does not match
		// a button whose text only starts with "OK".
		AbstractButton button = find(container, AbstractButton.class, buttonText + "\n");
		// The click goes through invokeLater, so a modal dialog it opens does not block the test
		// thread.
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/**
	 * Waits for the dialog that shows the text, clicks its button and waits until it closes.
	 */
	protected static void answer(String text, String buttonText) throws Exception
	{
		JDialog dialog = waitFor(JDialog.class, text);
		click(dialog, buttonText);
		waitUntil("the dialog closed", () -> !dialog.isShowing());
	}

	protected void menu(String command)
	{
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
		{
			for (Component item : frame.getJMenuBar().getMenu(i).getMenuComponents())
			{
				// The item text is matched exactly, and every matching item is clicked.
				if (((JMenuItem) item).getText().equals(command))
					SwingUtilities.invokeLater(() -> ((JMenuItem) item).doClick());
			}
		}
	}

	protected static TimeSeriesCollection chart(Window window)
	{
		// This takes the first ChartPanel found in the window and assumes its dataset is a
		// TimeSeriesCollection.
		return (TimeSeriesCollection) find(window, ChartPanel.class, "").getChart().getXYPlot().getDataset();
	}
}
