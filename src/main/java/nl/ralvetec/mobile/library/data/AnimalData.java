/*
 * Fetches the animal list from the common service: getList builds the animals URL and a Gson list
 * type, then hands both to the inherited getModelList.
 */
package nl.ralvetec.mobile.library.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;

public class AnimalData extends BaseData {

	public List<AnimalModel> getList() throws Exception {
		String url = "_IPADDRESS_/common.service/user.svc/animals";
		Type type = new TypeToken<ResponseListModel<AnimalModel>>() {}.getType();
		return super.getModelList(url, type);
	}

}
