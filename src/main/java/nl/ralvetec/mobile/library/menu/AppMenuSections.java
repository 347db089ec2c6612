/*
 * Enumerates the app menu sections, starting with None.
 */
package nl.ralvetec.mobile.library.menu;

public enum AppMenuSections {
	None,
	Search,
	Profile,
	Application,
	LelyApplications,
	System
}
