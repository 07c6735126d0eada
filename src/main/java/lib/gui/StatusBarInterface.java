package lib.gui;

/**
 * Output sink for status messages, with a persistent variant.
 */
public interface StatusBarInterface
{
	/**
	 * 
	 * @param s - the string to display
	 */
	public void println(String s);
	
	/**
	 * 
	 * @param s - this string is displayed persistently
	 */
	public void println_persistent(String s);
}
