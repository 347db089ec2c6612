package nl.ralvetec.mobile.library.menu;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.device.DeviceData;
import nl.ralvetec.mobile.library.models.ResponseListModel;

/**
 * Loads the app menu for this device.
 */
public class AppMenuData extends BaseData {
	/**
	 * Fetch the menu data from server
	 * 
	 * @return the menu sections, or null when fetching failed
	 */
	public List<AppMenuDataSectionModel> get() {
		// Any failure yields null, so callers must handle a null list.
		List<AppMenuDataSectionModel> model = null;

		try {
			model = super.getModelList(String.format("_IPADDRESS_/common.service/appmenu.svc/list/%s", DeviceData.getDeviceId()), new TypeToken<ResponseListModel<AppMenuDataSectionModel>>() {}.getType());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return model;
	}
}
