/*
 * Model type with no fields or methods of its own beyond a serialVersionUID.
 */
package nl.ralvetec.mobile.library.models;

import eu.torvaza.models.BaseModel;

public class UserModel extends BaseModel {

	private static final long serialVersionUID = -7504502467594939710L;
}
