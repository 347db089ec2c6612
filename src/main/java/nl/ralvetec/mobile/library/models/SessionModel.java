/*
 * Carries the time spent in a target application, serialised by Gson under the keys timespent and
 * targetapplication; the constructor fills both fields.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class SessionModel extends BaseModel {
	private static final long serialVersionUID = -6927633066945268396L;

	@SerializedName("timespent")
	public long TimeSpent;

	@SerializedName("targetapplication")
	public String TargetApplication;

	public SessionModel(String targetApplication, long timeSpent) {
		TargetApplication = targetApplication;
		TimeSpent = timeSpent;
	}
}
