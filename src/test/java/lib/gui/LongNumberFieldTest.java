/*
 * Checks that a LongNumberField built with -300 and 300 gives back -255 unchanged in radix 2, 8
 * and 16.
 */
package lib.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LongNumberFieldTest
{
	@Test
	public void keepsANegativeNumberInEachRadix()
	{
		for (int radix : new int[] { 2, 8, 16 })
		{
			LongNumberField field = new LongNumberField(radix, -300, 300);
			field.setNumber(-255);
			assertEquals(-255, field.getNumber());
		}
	}
}
