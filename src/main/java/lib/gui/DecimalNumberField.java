/*
 * Base-ten LongNumberField, optionally bounded by given low and high limits.
 */
package lib.gui;

public class DecimalNumberField extends LongNumberField 
{
	public DecimalNumberField()
	{
		super(10);
	}
	
	public DecimalNumberField(long lowLimit, long highLimit)
	{
		super(10, lowLimit, highLimit);
	}
}
