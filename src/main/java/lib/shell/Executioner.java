/*
 * A thread that turns the configured external command template into an argument array, filling
 * numbered placeholders from the current sensor reading and the controller settings, then runs it
 * with `ShellCmd` and reports progress on the frame's status line. All parsing happens in the
 * constructor; `run` only executes. When no command is configured, `cmdArray` stays null and `run`
 * returns at once.
 */
package lib.shell;

import eowl.model.ControllerConfig;
import eowl.model.SensorData;
import eowl.view.ElectricOWLFrame;

import java.util.StringTokenizer;
import java.util.Vector;

import lib.gui.Dialogs;

public class Executioner extends Thread
{
    private ElectricOWLFrame electricOWLFrame;
    private String cmdString;
    private String[] cmdArray;
    public Executioner(ElectricOWLFrame electricOWLFrame, String sensorName, SensorData sensorData, ControllerConfig controllerConfig) {
        this.electricOWLFrame = electricOWLFrame;
        // The template is split on "$". The first token, trimmed, is kept as given; each later
        // token must be 1 to 8. For example, "notify.sh $3 $4" gives tokens "notify.sh", "3" and
        // "4", and these become the program name, the amps and the kW.
        if ((controllerConfig.maxPowerExtCmd!=null) && (controllerConfig.maxPowerExtCmd.length()!=0)) {
            Vector<String> args = new Vector<String>();
            StringTokenizer strTok = new StringTokenizer(controllerConfig.maxPowerExtCmd, "$");
            String t;
            boolean firstArg = true;
            while(strTok.hasMoreElements()) {
                t = strTok.nextToken().trim();
                if (!firstArg) {
                    // An unknown token only triggers a status message and is still added to the
                    // arguments unchanged.
                    if (t.equals("1")) t = sensorData.getDateString(); else 
                    if (t.equals("2")) t = sensorData.getAddress() + ""; else 
                    if (t.equals("3")) t = sensorData.getAmps() + ""; else 
                    if (t.equals("4")) t = sensorData.getKW(controllerConfig.voltage) + ""; else 
                    if (t.equals("5")) t = sensorData.getCost(controllerConfig.voltage, controllerConfig.costPerkWh) + ""; else
                    if (t.equals("6")) t = controllerConfig.logFile.getAbsolutePath() + ""; else
                    if (t.equals("7")) t = controllerConfig.maxPowerTriggerKWh + ""; else
                    if (t.equals("8")) t = controllerConfig.currencyString +""; else
                    this.electricOWLFrame.printStatus("External command is invalid: " + t + " is not a valid argument in (" + controllerConfig.maxPowerExtCmd + "). $1-$8 are valid.");
                }
                firstArg = false;
                args.add(t);
            }
            // This happens only when the template holds nothing but "$" separators; `cmdArray`
            // then becomes a zero-length array, not null.
            if (args.size()==0) this.electricOWLFrame.printStatus("Not external command found to execute.");
            cmdArray = new String[args.size()];
            int index = 0;
            StringBuffer cmdStringBuffer = new StringBuffer();
            for (String arg: args) {
                cmdArray[index] = arg;
                cmdStringBuffer.append(arg + " ");
                index++;
            }
            // `cmdString` joins the arguments with spaces and is used only in status messages;
            // execution uses `cmdArray`, so an argument containing spaces stays a single argument.
            cmdString = cmdStringBuffer.toString().trim();  
        }
    }

    public void run() { 
        
        // Sanity Check
	if (cmdArray == null) return;
        
        ShellCmd sc = new ShellCmd();
        
        try {
            this.electricOWLFrame.printStatus("Started External command: " + cmdString);
            
            sc.runSysCmd(cmdArray);

            this.electricOWLFrame.printStatus("External command completed: " + cmdString);
            // Standard output is shown only after the command has completed, in a single status
            // message.
            this.electricOWLFrame.printStatus(sc.getStdOut());
        
        } catch (Exception ex) {
            String message = "Failed to execute external shell command";
            if (ex.getLocalizedMessage() != null) {
		// The fixed text above is kept when the exception message is null or empty.
		if (ex.getLocalizedMessage().length() > 0)  message = ex.getLocalizedMessage();
            }
            // Failures go to a modal error dialog instead of the status line used on success.
            Dialogs.showErrorDialog(this.electricOWLFrame, "Error", message); 
        }
    }
}
