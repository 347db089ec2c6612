/*
 * Times named activities in a static map keyed by log name, shared across the whole process. A log
 * must be started before end or addHttpRequestPerformance affect it; calls for unknown names do
 * nothing.
 */
package nl.ralvetec.mobile.library.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import nl.ralvetec.mobile.library.models.HttpRequestPerformanceLogModel;
import nl.ralvetec.mobile.library.models.PerformanceLogModel;

public class PerformanceLogData {
	public static HashMap<String, PerformanceLogModel> PerformanceLogs = new HashMap<String, PerformanceLogModel>();
	
	/**
	 * Reusing a name keeps the same model but gives it a new random Key and start time and
	 * replaces its HTTP list, so earlier request entries for that name are discarded.
	 */
	public static void start(String logName) {
		PerformanceLogModel performanceLog = null;
		if (!PerformanceLogs.containsKey(logName)) {
			performanceLog = new PerformanceLogModel();
			PerformanceLogs.put(logName, performanceLog);
		}
		else {
			performanceLog = PerformanceLogs.get(logName);
		}
		
		performanceLog.Key = UUID.randomUUID();
		performanceLog.Name = logName;
		// EndTime is not reset here, so a restarted log keeps the previous end time until end is
		// called again.
		performanceLog.StartTime = System.currentTimeMillis();
		
		performanceLog.HttpPerformances = new ArrayList<HttpRequestPerformanceLogModel>();
	}
	
	public static void end(String logName) {
		if (PerformanceLogs.containsKey(logName)) {
			PerformanceLogModel performanceLog = PerformanceLogs.get(logName);
			performanceLog.EndTime = System.currentTimeMillis();
		}
	}

	public static void addHttpRequestPerformance(String logName, HttpRequestPerformanceLogModel httpRequestPerformance) {
		if (PerformanceLogs.containsKey(logName)) {
			PerformanceLogModel performanceLog = PerformanceLogs.get(logName);
			performanceLog.HttpPerformances.add(httpRequestPerformance);
		}
	}

	/**
	 * Removes every log, so later end and add calls are ignored until start runs again.
	 */
	public static void clear() {
		PerformanceLogs.clear();
	}
}
