/*
 * Fetches the list of roles from the user service as RoleModel objects.
 */
package nl.ralvetec.mobile.library.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.RoleModel;

public class RoleListData extends BaseData {
	public RoleListData() {}
	public List<RoleModel> getList() throws Exception {
		String uri = "_IPADDRESS_/common.service/user.svc/roles";
		Type responseType = new TypeToken<ResponseListModel<RoleModel>>() {}.getType();
		return super.getModelList(uri, responseType);
	}
}
