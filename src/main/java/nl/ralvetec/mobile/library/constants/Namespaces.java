/*
 * Package names of four sibling apps, in the same dotted form whose last segment
 * Directories.getAppDirectoryName turns into a folder name.
 */
package nl.ralvetec.mobile.library.constants;

public class Namespaces {

	public static final String CowLocator = "nl.ralvetec.mobile.cowlocator";
	public static final String SOP = "nl.ralvetec.mobile.sop";
	public static final String InfoCard = "nl.ralvetec.mobile.infocard";
	public static final String Astronaut = "nl.ralvetec.mobile.astronaut";

}
