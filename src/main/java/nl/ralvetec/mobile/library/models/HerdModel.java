/*
 * Herd preset with only the inherited id and name.
 */
package nl.ralvetec.mobile.library.models;

public class HerdModel extends PresetModel {
	private static final long serialVersionUID = -5569679822359435240L;
}
