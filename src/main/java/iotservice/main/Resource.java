/*
 * Folder prefix joined to resource file names, as CustMenu does.
 */
package iotservice.main;

/**
 * Where the program's images and menu files are: the res folder under the work home, set at start.
 */
public class Resource {
	public static String resFold = "res/";
}
