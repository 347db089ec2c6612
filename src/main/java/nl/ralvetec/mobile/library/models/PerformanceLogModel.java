/*
 * Named timing record with a UUID key, start and end times, and the HTTP request timings gathered
 * under it.
 */
package nl.ralvetec.mobile.library.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public final class PerformanceLogModel implements Serializable {
	private static final long serialVersionUID = -8232093257068973121L;

	public UUID Key;
	public String Name;
	public long StartTime;
	public long EndTime;
	
	public ArrayList<HttpRequestPerformanceLogModel> HttpPerformances;
}
