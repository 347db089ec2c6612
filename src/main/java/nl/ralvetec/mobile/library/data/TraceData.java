/*
 * Converts a trace model to JSON text, where a serialization failure is ignored and leaves the
 * text empty.
 */
package nl.ralvetec.mobile.library.data;

import android.text.TextUtils;

import nl.ralvetec.mobile.library.models.TraceModel;

public class TraceData extends BaseData {
	public TraceData() {
		
	}
	
	public void save(TraceModel trace) throws Exception {
		
		String json = "";
		
		try {
			json = new String(trace.toJson());
		} catch (Exception e) {
			
		}
		if (!TextUtils.isEmpty(json)) {
		}
		
	}
}
