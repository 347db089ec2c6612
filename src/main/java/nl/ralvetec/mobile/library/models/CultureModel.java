/*
 * Culture preset with only the id and name it inherits from PresetModel.
 */
package nl.ralvetec.mobile.library.models;

public class CultureModel extends PresetModel {
	private static final long serialVersionUID = -3060110944174750470L;
}
