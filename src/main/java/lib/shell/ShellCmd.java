package lib.shell;

import java.lang.ProcessBuilder.Redirect;

/**
 * Runs a system command, waits for it and keeps its standard output.
 */
public class ShellCmd
{
    private String stdOut = "";

    /**
     * @throws Exception when the command cannot start or exits with a non-zero code
     */
    public void runSysCmd(String[] cmd) throws Exception
    {
        String cmdString = String.join(" ", cmd);
        Process process;
        try {
            // Standard error goes straight to this process's, so it never has to be drained here.
            process = new ProcessBuilder(cmd).redirectError(Redirect.INHERIT).start();
        } catch (Exception e) {
            // Start failures, such as a program not found, carry the full command line.
            throw new Exception("Unable to start the command (" + cmdString + "): " + e.getLocalizedMessage());
        }
        // All of standard output is read before waitFor, so the child cannot block on a full pipe.
        // It is decoded with the default charset.
        stdOut = new String(process.getInputStream().readAllBytes()).trim();
        int exitCode = process.waitFor();
        if (exitCode != 0)
            throw new Exception("The command (" + cmdString + ") failed with exit code " + exitCode);
    }

    public String getStdOut()
    {
        return stdOut;
    }
}
