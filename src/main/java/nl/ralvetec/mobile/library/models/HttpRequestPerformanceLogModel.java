/*
 * Timing record for one HTTP request: the URL plus start and end times for the request, server
 * processing and data deserialization.
 */
package nl.ralvetec.mobile.library.models;

import java.io.Serializable;

public final class HttpRequestPerformanceLogModel implements Serializable, Cloneable {
	private static final long serialVersionUID = 5629016596858811039L;

	public String Url;
	public long RequestStartTime;
	public long RequestEndTime;
	public long ServerProcessStartTime;
	public long ServerProcessEndTime;
	public long DataDeserializeStartTime;
	public long DataDeserializeEndTime;

	/**
	 * Builds a new instance and copies each field instead of calling super.clone(), so it does not
	 * throw despite the declaration; the Url reference is shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		HttpRequestPerformanceLogModel result = new HttpRequestPerformanceLogModel();
		result.Url = this.Url;
		result.RequestStartTime = this.RequestStartTime;
		result.RequestEndTime = this.RequestEndTime;
		result.ServerProcessStartTime = this.ServerProcessStartTime;
		result.ServerProcessEndTime = this.ServerProcessEndTime;
		result.DataDeserializeStartTime = this.DataDeserializeStartTime;
		result.DataDeserializeEndTime = this.DataDeserializeEndTime;

		return result;
	}
}
