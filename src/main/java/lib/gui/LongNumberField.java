/*
 * Text field for whole numbers in base 2, 8, 10 or 16 that reverts bad input and tints its
 * background when the value falls outside inclusive limits. Each key release parses the text
 * through getNumber, which puts back the last accepted text if parsing fails, and keyReleased then
 * records the text now shown as accepted. Limit changes, colour changes, focus loss, layout passes
 * and setNumber all recolour through setBackGroundColour. That method also reads getNumber, so
 * unparseable text is reverted on those paths too.
 */
package lib.gui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class LongNumberField extends JTextField implements KeyListener, FocusListener 
{
	/**
	 * Last text accepted by keyReleased, empty at first; getNumber restores it when the current
	 * text will not parse.
	 */
	private String saveText="";
	
	private long highLimit = Long.MAX_VALUE;
	private long lowLimit = Long.MIN_VALUE;
	
	private int	radix;
	
	private	Color	withinLimitsColor;
	private	Color	outsideLimitsColor;
	
	/**
	 * The radix is assigned first because the limit setters below build the tooltip and parse the
	 * text with it.
	 */
	public LongNumberField(int radix, long lowLimit, long highLimit)
	{
		super();
		
		this.radix = radix;
		
		addKeyListener(this);
		setColumns(15);
		addFocusListener(this);
		
		// Zero parses in every supported radix, so the first recolour has a valid number.
		setText("0");
		
       withinLimitsColor = Color.WHITE;
       outsideLimitsColor = Color.RED;

       int rgb = outsideLimitsColor.getRGB();
       
       outsideLimitsColor = Color.getHSBColor(rgb, 0.25F, 1.0F);
       
       setToolTipText("Enter any value you wish here.");
       
       // These replace the generic tooltip set above with one naming the radix and both limits.
       setMin(lowLimit);
       setMax(highLimit);
	}
	
	public LongNumberField(int radix)
	{
		this(radix, Long.MIN_VALUE, Long.MAX_VALUE);
	}
	
	public LongNumberField()
	{
		this(10, Long.MIN_VALUE, Long.MAX_VALUE);
	}
	
	private void setToolTip()
	{		
		String minStr = "";
		String maxStr = "";
		
		String valueType = "";
		
		// Limits are written in the field's own radix, e.g. hexadecimal limits 0 and 255 show as 0
		// to ff.
		switch(radix)
		{
		case 2:
			minStr = Long.toString(lowLimit, 2);
			maxStr = Long.toString(highLimit, 2);
			valueType = "binary";
			break;
			
		case 8:
			minStr = Long.toString(lowLimit, 8);
			maxStr = Long.toString(highLimit, 8);
			valueType = "octal";
			break;
			
		case 10:
			minStr = Long.toString(lowLimit);
			maxStr = Long.toString(highLimit);
			valueType = "decimal";
			break;
			
		case 16:
			minStr = Long.toString(lowLimit, 16);
			maxStr = Long.toString(highLimit, 16);
			valueType = "hexadecimal";
			break;
		}
		
		setToolTipText("Enter a " + valueType + " value, from " + minStr + " to " + maxStr + ".");
	}
	
	public void setMax(long highLimit)
	{
		this.highLimit = highLimit;
		setBackGroundColour();
		setToolTip();
	}
	
	public void setMin(long lowLimit)
	{
		this.lowLimit = lowLimit;
		setBackGroundColour();
		setToolTipText("Max value = " + highLimit + ", Min value = " + lowLimit);
		setToolTip();
	}
	
	public void setWithinLimitsColor(Color withinLimitsColor)
	{
		this.withinLimitsColor = withinLimitsColor;
		setBackGroundColour();
	}
	
	public void setOutsideLimitsColor(Color outsideLimitsColor)
	{
		this.outsideLimitsColor = outsideLimitsColor;
		setBackGroundColour();
	}
	
	public long getMax()
	{
		return highLimit;
	}
	
	public long getMin()
	{
		return lowLimit;
	}
	
	public Color getWithinLimitsColor()
	{
		return withinLimitsColor;	
	}
	
	public Color getOutsideLimitsColor()
	{
		return outsideLimitsColor;
	}
	
	private	void setBackGroundColour()
	{
		long	number;
		
		number = getNumber();

		// Unparseable or empty text counts as 0 here, so with limits 1 to 10 an empty field takes
		// the outside colour.
		if (number > highLimit | number < lowLimit)
		{
			setBackground(outsideLimitsColor);
		}
		else
		{
			setBackground(withinLimitsColor);
		}
	}
	
	/**
	 * Recolours on every layout pass before the normal layout runs.
	 */
	public void doLayout()
	{
		setBackGroundColour();
		super.doLayout();
	}
	
	public synchronized void focusLost( FocusEvent e )
	{
		setBackGroundColour();
	}

	public void focusGained( FocusEvent e )
    {		
	}
	
	/**
	 * Returns 0 when parsing fails; empty text is left empty, any other bad text such as "1g" in
	 * radix 16 is replaced by saveText.
	 */
	public long     getNumber()
	{
		long    number = 0;
		
		try
		{			
			number = Long.parseLong(getText(), radix);
		}
		catch(Exception e)
		{
			try
			{
                if ( getText().length() > 0 )
                {
                    setText( saveText );
                }
			}
			catch(Exception e1)
			{}
		}
		return(number);
	}

	
	/**
	 * Out-of-range values are clamped by calling again with the limit, e.g. limits 0 to 100 and
	 * 150 give the text "100".
	 */
	public void setNumber(long num)
	{	
		if(num < lowLimit)
		{
			setNumber(lowLimit);
		}
		else if(num > highLimit)
		{
			setNumber( highLimit );
		}
		else
		{
			String str = "";
			
			if ( radix == 2 )
			   {
			   str = Long.toString(num, 2);
			   }
			
			if ( radix == 8 )
			   {
			   str = Long.toString(num, 8);
			   }
			   
			
			if ( radix == 10 )
			   {
			   str = Long.toString(num);
			   }
            
            if ( radix == 16 )
                {
                str = Long.toString( num, 16 );
                }
           
            setText( str );
		}
        
		setBackGroundColour();
	}
	
	
	public synchronized void keyReleased( KeyEvent e )
	{
		try
		{
            // Empty text or a lone minus sign is not parsed, so the user can start typing a
            // negative number without it being reverted.
            if ( ( getText().length() > 0 ) && ( getText().compareTo( "-" ) != 0 ) )
            {
                getNumber();
            }
		}
		catch(NumberFormatException ex)
		{
			setText( saveText );
		}
			
		// Whatever text stands now, accepted or just restored, becomes the fallback for the next
		// bad keystroke.
		saveText = getText();
		setBackGroundColour();
	}

	public void keyTyped( KeyEvent e )
	{
    }
	
	public void keyPressed( KeyEvent e )
	{
	}
    	
	/**
	 * True when the number is within the limits. Named apart from Component.isValid, which layout
	 * code calls for the layout state.
	 */
	public boolean isWithinLimits()
	{
		// Unparseable text counts as 0 and is reverted as a side effect.
		long num = getNumber();
    	
		if( num < lowLimit | num > highLimit )
		{
			return	false;
		}
		
		return	true;
	}
    	
	/**
	 * Throws a plain Exception carrying the caller's message when the value is outside the limits.
	 */
	public void exceptionCheck( String errorMessage ) throws Exception
	{
		if( isWithinLimits() == false )
		{
			throw new Exception( errorMessage );
		}
	}
}
