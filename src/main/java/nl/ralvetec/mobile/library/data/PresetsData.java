/*
 * Fetches the user's presets from the user service.
 */
package nl.ralvetec.mobile.library.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import nl.ralvetec.mobile.library.models.PresetsModel;
import nl.ralvetec.mobile.library.models.ResponseModel;

public class PresetsData extends BaseData {

	/**
	 * Any failure is logged and yields null instead of an exception.
	 */
	public PresetsModel get() {
		PresetsModel model = null;
		try {
			String uri = "_IPADDRESS_/common.service/user.svc/presets";
			Type responseType = new TypeToken<ResponseModel<PresetsModel>>() {}.getType();
			model = getModel(uri, responseType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return model;
	}
}
