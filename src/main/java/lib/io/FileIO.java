/*
 * Static helpers for asking, through dialogs, whether a file may be written, and for reading and
 * writing `Properties` files and line-based text files. Each read or write method opens its stream
 * inside `try` and closes it in `finally`, ignoring any exception from `close`, so an
 * `IOException` from opening, loading or writing still reaches the caller. `OkToWriteFile` may
 * delete the file before returning true, but it returns nothing that says whether the user chose
 * overwrite or append.
 */
package lib.io;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import lib.gui.Dialogs;

public class FileIO {

      /**
       * True when no regular file exists, when the file was deleted after an overwrite answer, or
       * when the user agreed to append. A non-writable file is reported as a delete failure
       * without any question. Refusing both questions returns false with no error dialog.
       */
      public static boolean OkToWriteFile(Frame frame, File theFile) {
	  boolean okToWriteFile = false;
          boolean failedToEraseFile = false;
	  if (theFile.isFile()) {
	      if(theFile.canWrite()) { 
                  int response = Dialogs.showYesNoDialog(frame, "Warning", theFile.getAbsolutePath() + " file exists.\nDo you wish to overwrite this file ?");
                  if(response == JOptionPane.YES_OPTION) {
                      // The result of `delete` is ignored; the `isFile` check below decides
                      // whether the delete worked.
                      theFile.delete();
                      if(!theFile.isFile()) { 
                              okToWriteFile = true;
                      } else {
                              failedToEraseFile = true;
                      }   
                  } else {
                      response = Dialogs.showYesNoDialog(frame, "Warning", theFile.getAbsolutePath() + " file exists.\nDo you wish to append to this file ?");
                      if (response == JOptionPane.YES_OPTION) {
                          okToWriteFile = true;
                      }
                  }
              } else {
                  failedToEraseFile = true;
              }
              if (failedToEraseFile) {
                  Dialogs.showErrorDialog(frame, "Error", "Failed to delete the " + theFile.getAbsolutePath() + " file.");	                        
              }
	  } else {
	      okToWriteFile = true;
	  }
	  return okToWriteFile; 
      }
      
      //<editor-fold defaultstate="collapsed" desc="Properties">
      public static Properties GetProperties(File file) throws IOException {
	  InputStream is = null;
	  Properties properties = new Properties();
	  try {
              is = new FileInputStream(file);
              properties.load(is); // load the properties file. If the iputstream is null a NullPointerException is thrown
	    } finally {
	      // If the `FileInputStream` constructor threw, `is` is still null, so the
	      // `NullPointerException` here is swallowed and the open failure propagates instead.
	      try { is.close(); } catch (Exception e) {}
	    }
	
	  return properties; 
      }
      
      public static void SetProperties(Properties properties, File file,  String comments) throws IOException {
	    OutputStream os = null;
	    try {
	      // Opening without an append flag truncates an existing file before the properties are
	      // stored.
	      os = new FileOutputStream(file);
	      properties.store(os, comments);  // if the outputstream is null a NullPointerException is thrown
	    } finally {
	      try { os.close(); } catch (Exception e) {}
	    }	
      }
      //</editor-fold>
      
      //<editor-fold defaultstate="collapsed" desc="Text File">
      public static Vector<String> GetLines(String filename) throws IOException {
	Vector<String> lines = new Vector<String>(0,1);  // Do not increase Capacity. Increase by 1 at a time if expanding
	BufferedReader br = null;
	    try {
		br = new BufferedReader(new FileReader(filename));
		String line = null;
	        // `readLine` strips the line terminators; an empty file yields an empty vector.
	        while ((line = br.readLine()) != null) {
		    lines.addElement(line);                   
	        }
	    } finally {
	      try { br.close(); } catch (Exception e) {}
	    }
	return lines;
      }


        public static void SetLines(String filename, Vector<String> lines, boolean append) throws IOException {
	    BufferedWriter bw = null;
	    try {
                // With `append` false an existing file is truncated; with true the lines go after
                // its current end.
                bw = new BufferedWriter(new FileWriter(filename, append));
                for (String line : lines) {
                    bw.write(line);
                    // Writes the platform line separator, so a file read by `GetLines` and written
                    // back may change its line endings.
                    bw.newLine();
                }
            } finally {
                try { bw.close(); } catch (Exception e) {}
            }
	}
        //</editor-fold>
}
