package eowl.model;

import java.io.File;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import lib.io.SimpleConfig;

/**
 * Runtime settings for the GUI, its connection, display units, logging and the max-power trigger.
 */
public class ControllerConfig extends SimpleConfig
{
	/**
	 * OWL Connection config. Whether to run a local OWL server.
	 */
	public boolean runLocalOWLServer = false;
	
	/**
	 * The TCP address to connect our GUI to. This may be a local or
     * remote server.
     *  
	 */
	public String serverAddress = "127.0.0.1";
	
	/**
	 * TCP port to connect to
     * 	 
	 */
	public int serverPort = 12745;
	
	/**
	 * List of sensor addresses and their associated names
	 * <sensor number=name,sensor number=name, ...>
	 * example: <10=Kitchen,11=Garage>
	 * 
	 */
	public String sensorAddrNames = "";

	/**
	 * The supply voltage 
	 */
	public double voltage = 230;
	
	/**
	 * Display of power in amps or kW
	 */
	public boolean viewAmps = false;
	
	/**
	 * Display of power or energy
	 */	
	public boolean viewkWh = true;
	
	/**
	 * View usage in units or by cost
	 */
	public boolean viewCost = false;
	
	/**
	 * The tariff rate of power
	 */
	public double costPerkWh = 0.010;
	
	/**
	 * The maximum time frame for the plotting (seconds)
	 */
	public long maxPlotAgeSecs = 600;
	
    public String currencyString = "\u00a3";
    
    /**
     * The look and feel used by the GUI, as an index.
     */
    public int lookAndFeelIndex = 0;
    
    /**
     * The name of the record log file
     */
    public File logFile = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "electric_owl.log");
    
    /**
     * The age in days to delete records more than in the record log
     */
    public long logFileDays = 7;
    
    /**
     * Enable max power external trigger
     */
    public boolean maxPowerTriggerEnabled = false;
    
    /**
     * maximum power measurement that triggers external command (kWh)
     */
    public double maxPowerTriggerKWh = 15;
    
    /**
     * Specified command to execute when max power is reached
     */
    public String maxPowerExtCmd = "";
    
	/**
	 * Get the sensor name that matches to given address
	 * @param sensorAddress - address for name lookup
	 * @return sensor name, or null if not found
	 */
	public String getSensorName(int sensorAddress)
	{
		// Parses sensorAddrNames as comma-separated "address=name" pairs; any pair not splitting
		// into exactly two tokens is skipped. An empty string yields no pairs, so the result is
		// null.
		Scanner keyValuePair = new Scanner(sensorAddrNames).useDelimiter(",");
		
		while (keyValuePair.hasNext() )
		{
			StringTokenizer strTok = new StringTokenizer(keyValuePair.next(), "=");
			
			if (strTok.countTokens() == 2)
			{					
				String addressString = strTok.nextToken();
				String name = strTok.nextToken();	
				
				// Compares as text, so "010" does not match address 10 and whitespace around the
				// address prevents a match.
				if (addressString.equals(Integer.toString(sensorAddress)) )
					return name;				
			}	
		}
		// Also reached when the same address appears twice; the first matching pair wins.
		return null;
	}
	
	/**
	 * Get all the sensor names in the current configuration
	 * @return String array containing all the sensor names
	 */
	public String[] getSensorNames()
	{
		// Names come back in the order they appear in sensorAddrNames, duplicates included; the
		// address token is not checked, so names with non-numeric addresses are still listed.
		Vector<String> nameList = new Vector<String>();
		Scanner keyValuePair = new Scanner(sensorAddrNames).useDelimiter(",");
		while (keyValuePair.hasNext() )
		{
			StringTokenizer strTok = new StringTokenizer(keyValuePair.next(), "=");
			
			if (strTok.countTokens() == 2)
			{					
				// we are not interested in the sensor address
				strTok.nextToken();
				String name = strTok.nextToken();
				
				nameList.add(name);
			}
		}
		String[] nameArray = new String[nameList.size()];
		for (int i=0; i < nameList.size(); i++)
		{
			nameArray[i] = nameList.get(i);
		}
		return nameArray;
	}
	
	/**
	 * Get a hashtable representation of the sensor address/name associations
	 * @return hashtable in form of (name, sensor address)
	 */
	public Hashtable<String, Integer> getSensorTables()
	{
		// Keyed by name, so a repeated name keeps only the address from its last pair.
		Hashtable<String, Integer> sensorTable = new Hashtable<String, Integer>();

		Scanner keyValuePair = new Scanner(sensorAddrNames).useDelimiter(",");
		
		while (keyValuePair.hasNext() )
		{
			StringTokenizer strTok = new StringTokenizer(keyValuePair.next(), "=");
			
			if (strTok.countTokens() == 2)
			{					
				try 
				{
					// A non-numeric address only prints a stack trace and drops that pair; the
					// rest are still parsed.
					int address = Integer.parseInt(strTok.nextToken());
					String name = strTok.nextToken();
					
					sensorTable.put(name, address);
									
				} 
				catch (NumberFormatException e) 
				{					
					e.printStackTrace();
				}
			}
		}
		
		return sensorTable;
	}
}
