/*
 * A model type that adds no fields to BaseModel.
 */
package nl.ralvetec.mobile.library.models;

import eu.torvaza.models.BaseModel;

public class AppExtrasDataModel extends BaseModel {
	private static final long serialVersionUID = 2964783338710500949L;
}
