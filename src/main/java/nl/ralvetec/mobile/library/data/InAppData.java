/*
 * Talks to the user service for in-app billing: one call fetches the product list and another
 * posts a purchase and returns the server's yes or no.
 */
package nl.ralvetec.mobile.library.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import nl.ralvetec.mobile.library.models.InAppBillingProductModel;
import nl.ralvetec.mobile.library.models.InAppBillingPurchasedModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;

public class InAppData extends BaseData {

	public InAppData() {
		
	}
	
	public List<InAppBillingProductModel> getInAppProductList() throws Exception {
		String uri = "_IPADDRESS_/common.service/user.svc/product/list";
		Type responseType = new TypeToken<ResponseListModel<InAppBillingProductModel>>() {}.getType();
		return super.getModelList(uri, responseType);
	}
	

	/**
	 * Serializes the purchase with Gson and sends it as the request body; the result is cast to
	 * Boolean and then unboxed, so the service must return a non-null value.
	 */
	public boolean performItemPurchase(InAppBillingPurchasedModel purchase)
			throws Exception {

		String uri = "_IPADDRESS_/common.service/user.svc/purchase";
		Type responseType = new TypeToken<ResponseModel<Boolean>>() {
		}.getType();
		Gson gson = new Gson();
		return (Boolean) super.getModel(uri, gson.toJson(purchase),
				responseType);
	}
}
