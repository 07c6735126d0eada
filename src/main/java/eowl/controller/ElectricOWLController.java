/*
 * Coordinates the application: the constructor loads saved settings, applies the look and feel,
 * optionally launches a local server process on a free port, builds the dialogs and starts the
 * poller that feeds readings back. Each batch of readings passed to record is appended to the log
 * file, named (asking the user the first time an address appears, then storing the name in both
 * the settings and a per-user sensor list) and plotted. Menu commands arrive through
 * actionPerformed, which edits settings, clears the log, opens history plots or initialises the
 * USB device, running the last two on their own threads. The settings object and the
 * sensorDetected flag are shared by all of these paths.
 */
package eowl.controller;

import eowl.model.ControllerConfig;
import eowl.model.SensorData;
import eowl.view.ElectricOWLFrame;
import eowl.view.InputSensorNameDialog;
import eowl.view.PlotFrame;
import eowl.view.SetupDialog;
import eowl.view.SetupPlotDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import lib.gui.Dialogs;
import lib.gui.UI;
import lib.io.FileIO;

public class ElectricOWLController implements ActionListener {
	public static double VERSION = 2.3;
	/**
	 * Name handed to ControllerConfig load and save; how it maps to storage is decided by
	 * ControllerConfig.
	 */
	public final static String CONTROLLER_CONFIG_FILE = "eowl.model.ControllerConfig";
	/**
	 * Resolved against the user's home directory in the constructor to give SensorListFile, a
	 * properties file mapping address strings to sensor names.
	 */
	public final static String SENSOR_LIST_FILE = "eowl.sensor_list.txt";
	private ControllerConfig controllerConfig;
	private ElectricOWLFrame electricOWLFrame;
	private ElectricOWLServerInterface electricOWLPoller;
	private Process owlServerProcess;
	/**
	 * Set by the first non-empty batch so the recording message is shown once; reset whenever all
	 * sensor names are cleared.
	 */
	private boolean sensorDetected = false;
	private SetupDialog setupDialog;
	private SetupPlotDialog setupPlotDialog;
	private InputSensorNameDialog inputSensorNameDialog;
	/**
	 * Static so GetSensorHashTable can read it; it stays null until a controller has been
	 * constructed.
	 */
	private static File SensorListFile;

	public ElectricOWLController() {
		controllerConfig = new ControllerConfig();
		// A failed load is ignored, leaving the values the ControllerConfig constructor set.
		try {
			controllerConfig.load(CONTROLLER_CONFIG_FILE);
		} catch (Exception ex) {
		}
		try {
			UIManager.LookAndFeelInfo[] lookAndFeels = UIManager
					.getInstalledLookAndFeels();
			// The stored index picks from the installed look-and-feels; an out-of-range index
			// throws, prints a stack trace and keeps the default look.
			UIManager.setLookAndFeel(lookAndFeels[controllerConfig.lookAndFeelIndex]
					.getClassName());
		} catch (Exception e) {
			e.printStackTrace();			
		}
		electricOWLFrame = new ElectricOWLFrame("Electric OWL (V" + VERSION + ")",
				this);
		if (controllerConfig.runLocalOWLServer) {
			try {
				// The port is written into the shared settings, so the poller created at the end
				// of the constructor receives it.
				controllerConfig.serverPort = getFreeTCPPort();
				info("Starting OWL server on TCP/IP port "
						+ controllerConfig.serverPort);
				owlServerProcess = Runtime.getRuntime()
						.exec("OwlServer.exe -q -p "
								+ controllerConfig.serverPort);
				// Pauses 500 ms after launching so the process has time to start before the poller
				// is created.
				Thread.sleep(500);
			} catch (Exception e) {
				error(e);
			}
		}
		setupDialog = new SetupDialog(electricOWLFrame);
		UI.CenterOnScreen(setupDialog);
		inputSensorNameDialog = new InputSensorNameDialog(electricOWLFrame);
		setupPlotDialog = new SetupPlotDialog(electricOWLFrame);
		final String userhome = System.getProperty("user.home");
		SensorListFile = new File(userhome, SENSOR_LIST_FILE);
		// Created after the server port and frame are in place, since it is given this controller
		// and the settings.
		electricOWLPoller = new ElectricOWLServerInterface(this, controllerConfig);
		electricOWLPoller.start();
	}
	/**
	 * Writes the exception class and each stack frame as ordinary status lines, then one
	 * persistent line with the message, or UNKNOWN ERROR when the message is null or empty.
	 */
	public void error(Exception e){
		electricOWLFrame.printStatus("Developer debugging information");
		electricOWLFrame.printStatus("Exception type: "+e.getClass());
		for(StackTraceElement s:e.getStackTrace()){
			electricOWLFrame.printStatus(s.toString());
		}
		String message = e.getLocalizedMessage();
		if(message != null && message.length()>0){
			electricOWLFrame.printStatusPersist("ERROR: "+message);
		}
		else {
			electricOWLFrame.printStatusPersist("UNKNOWN ERROR");
		}
	}
	
	public void info(String line){
		electricOWLFrame.printStatusPersist(line);
	}
	
	
	/**
	 * Binding to null lets the system choose an ephemeral port on any local address; the socket is
	 * closed at once so the server process can bind that port.
	 */
	public int getFreeTCPPort() throws IOException {
		int freePort;
		ServerSocket serverSocket = new ServerSocket();
		serverSocket.bind(null);
		if (serverSocket == null)
			return -1;
		freePort = serverSocket.getLocalPort();
		serverSocket.close();
		serverSocket = null;
		return freePort;
	}

	public void start() {
		electricOWLFrame.setVisible(true);
	}

	/**
	 * Kills the launched server process if there is one and clears the reference, so a second call
	 * does nothing.
	 */
	public void shutdown() {
		if (owlServerProcess != null)
			owlServerProcess.destroy();
		owlServerProcess = null;
	}

	/**
	 * An empty batch means no sensor has answered yet, so only a waiting message is posted; the
	 * first non-empty batch posts a one-time count, e.g. three readings give "Recording data from
	 * 3 sensors".
	 */
	public void record(Vector<SensorData> sensorDataList) {
			if (sensorDataList.size() == 0) {
				info("Checking for sensors, this may take a minute or two, please wait...");
			} else {
				if (!sensorDetected) {
					if (sensorDataList.size() == 1)
						info("Recording data from 1 sensor");
					else
							info("Recording data from "+sensorDataList.size()+" sensors");
				}
				sensorDetected = true;
			}
		for (SensorData sensorData : sensorDataList) {
			saveToLogFile(sensorData, controllerConfig.logFile);
			String sensorName = controllerConfig.getSensorName(sensorData
					.getAddress());
			// An address with no stored name waits on the naming dialog, then appends
			// "address=name" to the comma-separated list, e.g. "" becomes "12=Kitchen", then
			// "12=Kitchen,7=Oven", and saves both the sensor list and the settings.
			if (sensorName == null) {
				sensorName = getSensorNameInteractive(sensorData.getAddress());
				String separator = "";
				if (controllerConfig.sensorAddrNames.length() > 0)
					separator = ",";
				controllerConfig.sensorAddrNames	+= separator
													+ sensorData.getAddress() + "="
													+ sensorName;
				updateSensorList(sensorName, sensorData);
				SaveControllerConfig(controllerConfig);
			}
			electricOWLFrame.plotData(sensorName, sensorData,
					controllerConfig);
		}
	}
	

	/**
	 * Reads the sensor list, checks whether this address is already a key, then maps the address
	 * to the new name and writes the file back. If reading fails, the message is shown and a fresh
	 * property set holding only this entry is written.
	 */
	private void updateSensorList(String sensorName, SensorData sensorData) {
		Properties sensorProperties = new Properties();
		boolean addressFound = false;
		
		try {
			sensorProperties = FileIO.GetProperties(SensorListFile);
			Enumeration enumeration = sensorProperties.propertyNames();
			while (enumeration.hasMoreElements()) {
				String key = enumeration.nextElement().toString();
				// Each key is parsed as a decimal address; a non-numeric key raises
				// NumberFormatException out of this method.
				int sensorAddressFromFile = Integer.parseInt(key);
					if (sensorData.getAddress() == sensorAddressFromFile) {
						//Replace sensorName 
					addressFound = true;
					}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
			electricOWLFrame.printStatus(e1.getLocalizedMessage());
			
		}
		// Both branches leave the address mapped to the new name; they differ only in the status
		// message.
		if (addressFound){
			sensorProperties.remove(String.valueOf(sensorData.getAddress()));
			sensorProperties.put(String.valueOf(sensorData.getAddress()), sensorName);
			electricOWLFrame.printStatus("Replaced "+sensorName+" in the sensor list");
			
		}
		else{
			sensorProperties.put(String.valueOf(sensorData.getAddress()), sensorName);
			electricOWLFrame.printStatus("Added "+sensorName+" to the sensor list");
		}
		try {
			FileIO.SetProperties(sensorProperties, SensorListFile, "ElectricOWL Sensor Properties");
		} catch (IOException e) {
			e.printStackTrace();
			
		}
	}



	/**
	 * An empty file name turns logging off. Each reading is appended as one comma-separated line
	 * (address, amps, model, accumulated amps, date), and the writer is closed in finally on every
	 * call.
	 */
	public void saveToLogFile(SensorData sensorData, File logFile) {
		if (logFile.getName().length() > 0) {
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(new FileWriter(logFile.getAbsolutePath(),
						true));
				pw.println(sensorData.getAddress() 
						+ "," + sensorData.getAmps() 
						+ "," + sensorData.getModel()
						+ "," + sensorData.getAccumulatedAmps() + ","
						+ sensorData.getDate());
			} catch (Exception e) {
				error(e);
			} finally {
				if (pw != null)
					pw.close();
			}
		}
	}

	/**
	 * Static so it can be called without a controller instance; a failure is shown in a dialog
	 * with no parent instead of being thrown.
	 */
	public static void SaveControllerConfig(ControllerConfig controllerConfig) {
		try {
			controllerConfig.save(CONTROLLER_CONFIG_FILE);
		} catch (Exception ex) {
			Dialogs.showErrorDialog(null, "Error",
					"Unable to save the settings: " + ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Shows the naming dialog for this address and returns the name it holds afterwards; record
	 * stores that value for the address.
	 */
	public String getSensorNameInteractive(int sensorAddress) {
		inputSensorNameDialog.setSensorAddress(sensorAddress);
		inputSensorNameDialog.setVisible(true);
		return inputSensorNameDialog.getSensorName();
	}

	
	/**
	 * Commands are matched by exact text and checked in turn; handlers run on the event thread
	 * unless they start their own thread.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit")) {
			shutdown();
			System.exit(0);
		}
		if (e.getActionCommand().equals("Setup")) {
			setupDialog.setControllerConfig(controllerConfig);
			setupDialog.setVisible(true);
			if (setupDialog.OKSelected()) {
				// The length is taken before the dialog's values are applied, so clearing every
				// name can be detected and the plot's sensors reset.
				int initialSensorNamesLength = controllerConfig.sensorAddrNames
						.length();
				controllerConfig = setupDialog.getControllerConfig(controllerConfig);
				//If user just deleted all names
				if (initialSensorNamesLength > 0
						&& controllerConfig.sensorAddrNames.length() == 0) {
					this.sensorDetected = false;
					this.electricOWLFrame.initSensors();
				}
				SaveControllerConfig(controllerConfig);
			}
		}
		if (e.getActionCommand().equals("Open History")) {
			setupPlotDialog.setAvailableSensors(GetSensorHashTable());
			setupPlotDialog.setVisible(true);
			if (setupPlotDialog.wasOKSelected()) {
				// Runs on its own thread so loading history does not hold up the event thread; it
				// reads the dates, period, sensor and optional log file from the dialog after it
				// has closed.
				class PlotThread extends Thread {
					public void run() {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"HH:mm yyyy-MMM-dd");
						Date startDate = setupPlotDialog.getStartDate();
						Date stopDate = setupPlotDialog.getStopDate();
						String startDateString = simpleDateFormat
								.format(startDate);
						String stopDateString = simpleDateFormat
								.format(stopDate);
						String title = "History (" + startDateString
								+ " until " + stopDateString + ")";
						final PlotFrame plotFrame = new PlotFrame(
								electricOWLFrame, controllerConfig, title,
								electricOWLFrame.getWidth(), electricOWLFrame
										.getHeight());
						int sensorAddress = setupPlotDialog
								.getSelectedSensorAddress();
						File historyLogFile = null;
						// An empty path leaves historyLogFile null for the poller's plot call.
						if (setupPlotDialog.getHistoryLogFile().length() > 0) {
							historyLogFile = new File(setupPlotDialog
									.getHistoryLogFile());
						}
						electricOWLPoller.plot(setupPlotDialog.getStartDate(),
								setupPlotDialog.getStopDate(),
								setupPlotDialog.getPlotPeriodMS(),
								sensorAddress, plotFrame, historyLogFile);
					}
				}
				new PlotThread().start();
			}
		}
		if (e.getActionCommand().equals("Clear Log")) {
			int response = Dialogs.showYesNoDialog(electricOWLFrame,
					"Clear log",
					"Are you sure that you wish to clear the log ?");
			if (response == JOptionPane.YES_OPTION) {
				electricOWLPoller.clearLog();
			}
		}
		if (e.getActionCommand().equals("Init USB Connect")) {
			// Initialisation runs on its own thread; on failure the user sees the exception
			// message, or a generic one when it is null, and the details go to the status area.
			class InitUSBConnectThread extends Thread {
				public void run() {
					if (electricOWLPoller != null) {
						try {
							electricOWLPoller.initUSBConnect();
							JOptionPane
									.showMessageDialog(electricOWLFrame,
											"USB connect device successfully initialised.");
						} catch (Exception e) {
							String em = e.getLocalizedMessage();
							if (em == null)
								JOptionPane
										.showMessageDialog(electricOWLFrame,
												"Unable to initialise the USB connect device.",
												"Error",
												JOptionPane.ERROR_MESSAGE);
							else
								JOptionPane.showMessageDialog(
										electricOWLFrame, em, "Error",
										JOptionPane.ERROR_MESSAGE);
							error(e);
						}
					}
				}
			}
			new InitUSBConnectThread().start();
		}
		// Clears the names in memory only; the settings are not saved here and the sensor list
		// file keeps its entries.
		if(e.getActionCommand().equals("Init Sensor List")){
			controllerConfig.sensorAddrNames = "";
			this.sensorDetected = false;
			this.electricOWLFrame.initSensors();
		}
	}
	
	/**
	 * Inverts the sensor list to name then address, e.g. entry 12=Kitchen becomes Kitchen to 12;
	 * two addresses sharing a name keep whichever is enumerated last, and a read failure returns
	 * an empty table.
	 */
	public static Hashtable<String, Integer> GetSensorHashTable(){
		Hashtable<String, Integer> hashTable = new Hashtable<String, Integer>();
		try{
			Properties sensorProperties = FileIO.GetProperties(SensorListFile);
			Enumeration enumeration = sensorProperties.propertyNames();
			while(enumeration.hasMoreElements()){
				String sensorAddressString = enumeration.nextElement().toString();
				int sensorAddress = Integer.parseInt(sensorAddressString);
				String sensorName = sensorProperties.getProperty(String.valueOf(sensorAddress));
				hashTable.put(sensorName,sensorAddress);
			}
			return hashTable;
		}catch(IOException e){
		}
		return hashTable;
	}
}
