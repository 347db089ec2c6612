/*
 * One purchase entry, mapped by Gson from the JSON keys key and value.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class InAppBillingPurchasedModel extends BaseModel {
    private static final long serialVersionUID = 7393176628668350678L;

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;
}
