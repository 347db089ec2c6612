/*
 * Fetches help content from the service's help endpoint and returns it as a HelpModel, with any
 * request or parse failure passed on as an exception.
 */
package nl.ralvetec.mobile.library.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import nl.ralvetec.mobile.library.models.HelpModel;
import nl.ralvetec.mobile.library.models.ResponseModel;

public class HelpData extends BaseData {

	public HelpData() {
		
	}
	
	public HelpModel get() throws Exception {
		String uri = "_IPADDRESS_/sop.service/sop.svc/sop/help";
		Type responseType = new TypeToken<ResponseModel<HelpModel>>() {}.getType();
		return getModel(uri, responseType);
	}

	
}
