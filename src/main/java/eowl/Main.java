/*
 * Builds the controller and shows its window; also prints prefixed debug lines to standard output.
 */
package eowl;

import eowl.controller.ElectricOWLController;

public class Main {
	
	public static void main(String[] args) {
		ElectricOWLController electricOWLController = new ElectricOWLController();
		electricOWLController.start();
	}
	
	public static void Debug(String m){
		System.out.println("DEBUG: "+m);
	}
}
