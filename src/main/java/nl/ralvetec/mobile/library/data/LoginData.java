/*
 * Wraps the user service's login calls: signing in with a LoginModel, and reading or trimming the
 * list of users known for a server.
 */
package nl.ralvetec.mobile.library.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.models.LoginListModel;
import nl.ralvetec.mobile.library.models.LoginModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;

public class LoginData extends BaseData {

	public LoginData() {
		
	}
	
	public AuthenticatedUserModel get(LoginModel model) throws Exception {
		String uri = "_IPADDRESS_/common.service/user.svc/login";
		Type responseType = new TypeToken<ResponseModel<AuthenticatedUserModel>>() {}.getType();
		AuthenticatedUserModel user = getModel(uri, model, responseType);
		// A returned user whose UserId is 0 is turned into null, so callers get null both for no
		// user and for a failed login.
		if (user != null && user.UserId == 0) {
			user = null;
		}
		return user;
	}
	
	public List<LoginListModel> getList(String server) throws Exception {
		// The server string is placed into the path as it is, so "s1" gives ".../loginusers/s1".
		String uri = String.format("_IPADDRESS_/common.service/user.svc/loginusers/%s", server);
		Type responseType = new TypeToken<ResponseListModel<LoginListModel>>() {}.getType();
		return super.getModelList(uri, responseType);
	}
	
	/**
	 * For server "s1" and user 42 the path ends in "/loginusers/remove/s1/42"; the response is the
	 * list after the removal.
	 */
	public List<LoginListModel> removeUserFromList(String server, int userId) throws Exception {
		String uri = String.format("_IPADDRESS_/common.service/user.svc/loginusers/remove/%s/%s", server, userId);
		Type responseType = new TypeToken<ResponseListModel<LoginListModel>>() {}.getType();
		return super.getModelList(uri, responseType);
	}
	
}
