package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

/**
 * Billing product. id and title stay null when absent from the JSON.
 */
public class InAppBillingProductModel extends BaseModel {

    private static final long serialVersionUID = -6425475931657775031L;

    /**
     * Gets or sets the unique ID for this item.
     */
    @SerializedName("id")
    public String id;
    /**
     * Gets or sets the item title.
     */
    @SerializedName("title")
    public String title;

}
