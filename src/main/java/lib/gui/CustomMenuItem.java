package lib.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JMenuItem;

/**
 * Attempting to solve problem of how to make a menu item easily changeable depending on circumstances.
 * This class solves the problem by allowing a menu name, the callback class and the callback function
 * to get defined easily at run time. Uses java reflection to work.
 * We can do things like add menu items, delete menu items, alter menu items. Any kind!
 * 
 */
public class CustomMenuItem implements ActionListener
{
    private JMenuItem menuItem;
    private Object execObject;
    private String execMethodName;
    
    /**
     * The menu text is fixed here; the target object and method name can be swapped later through
     * the setters.
     */
    public CustomMenuItem(String menuText, Object execObject, String execMethodName)
    {
    	menuItem = new JMenuItem( menuText );
    	menuItem.setHorizontalTextPosition( JMenuItem.RIGHT );
    	menuItem.addActionListener( this );
    	
    	setExecObject(execObject);
    	setExecMethodName(execMethodName);
    }
    
    /**
     * Set the name of this menu item
     * @param menuText - the text to be used for the menu item
     */
    public void setMenuText(String menuText)
    {
    	menuItem.setText(menuText);
    }
    
    /**
     * Set the object we are to call to perform this menu item
     * @param execObject - the object to call
     */
    public void setExecObject(Object execObject)
    {
    	this.execObject = execObject;
    }
    
    /**
     * Set the method of the object we are to call to perform this menu item
     * i.e The method name of the execObject
     * @param execMethodName - the method name
     */
    public void setExecMethodName(String execMethodName)
    {
    	this.execMethodName = execMethodName;
    }
    
    /**
     * Get the name of this menu item
     * @return this object's menu item name
     */
    public String getMenuText()
    {
    	return menuItem.getText();
    }
    
    /**
     * Get the object we call to perform this menu item
     * @return the object that is called
     */
    public Object getExecObject()
    {
    	return execObject;
    }
    
    /**
     * Get the method name of the object that is called to perform this menu item
     * @return this object's class method name
     */
    public String getExecMethodName()
    {
    	return execMethodName;
    }

    /**
     * Get the containing JMenuItem
     * 
     * @return JMenuItem
     */
    public JMenuItem getMenuItem()
    {
    	return menuItem;
    }
    
    @SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e)
	{
        try
        {
        	// A null execObject throws here and is likewise only printed, so the menu item
        	// silently does nothing.
        	Class c = execObject.getClass();

        	// Only a public no-argument method is found by getMethod; any other signature makes
        	// this throw, and the catch below only prints it.
        	Method stepMethod = c.getMethod(execMethodName, null);
        	stepMethod.invoke(execObject, null);
		}
        catch(Exception ex)
        {
		    ex.printStackTrace();
		}
	}
}
