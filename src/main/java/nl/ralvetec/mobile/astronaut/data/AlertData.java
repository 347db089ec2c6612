/*
 * Builds the alarms URL from the given address and passes it, with the list response type, to the
 * base class, which returns the AlertModel list.
 */
package nl.ralvetec.mobile.astronaut.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.model.AlertModel;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.models.ResponseListModel;

public class AlertData extends BaseData {

	public List<AlertModel> getRobotAlertList(int address) throws Exception {
		String url = String.format(Urls.TAB_ROBOT_ALARMS_URL, address);
		Type type = new TypeToken<ResponseListModel<AlertModel>>() {}.getType();
		return super.getModelList(url, type);
	}

}
