/*
 * Checked exception for sensor data that does not have the expected format.
 */
package eowl.model;

import java.io.IOException;

public class SensorDataFormatException extends IOException
{ 
    public SensorDataFormatException( String message )
    {
        super( message );
    }
}
