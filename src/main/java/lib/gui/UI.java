/*
 * Static helpers for placing windows: centring a component over its parent or on the screen, and
 * walking up the container chain to the nearest enclosing Frame. Positions come from the
 * components' current sizes, so a component should be sized before it is centred.
 */
package lib.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;

public class UI 
{
	/**
	 * Default vertical spacing
	 */
	static public final int VSPACE = 5;
	
	/**
	 * Default horizontal spacing
	 */
	static public final int HSPACE = 5;
		
	static public void CenterInParent( Component parentComponent, Component currentComponent )
	{
		Point parentComponentLocation = parentComponent.getLocation();

		Dimension parentComponentSize = parentComponent.getSize();

		// Parent at x 100 and 800 wide with a child 200 wide gives 400 - 100 + 100 = 400; a child
		// wider than a parent near the left edge goes negative and is clamped to 0.
		int XPos = ( parentComponentSize.width / 2 ) - ( currentComponent.getSize().width / 2 ) + parentComponentLocation.x;
		
		if (XPos < 0)
			XPos = 0;

		int YPos = ( parentComponentSize.height / 2 ) - ( currentComponent.getSize().height / 2 ) + parentComponentLocation.y;
		
		if (YPos < 0)
			YPos = 0;

		currentComponent.setLocation( XPos, YPos );
	}
	
	static public void CenterOnScreen( Component currentComponent )
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int DlgHeigth = currentComponent.getSize().height ;
		int DlgWidth = currentComponent.getSize().width ;

		// Capping an oversized dimension keeps the origin at 0 instead of negative, e.g. a
		// 1200-high dialog on a 1080-high screen gets y 0.
		if ( DlgHeigth > screenSize.height )    DlgHeigth = screenSize.height;
		if ( DlgWidth > screenSize.width )      DlgWidth = screenSize.width;

		currentComponent.setLocation( ( screenSize.width - DlgWidth ) / 2, ( screenSize.height - DlgHeigth ) / 2 );
		
	}
	
	/**
	 * The given component itself is never tested, since the loop calls getParent first; returns
	 * null when no ancestor is a Frame.
	 */
	static public Frame GetParentFrame( Component orgComponent )
	{
		Component	component = orgComponent;
	
		while(true)
		{
			component = component.getParent();
			if ( component == null )
				return null;

			if ( component instanceof Frame )
			{
				return (Frame)component;
			}
		}
	}
}
