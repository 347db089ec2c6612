/*
 * Gson-mapped slide menu entry with a name, icon URL, per-platform handler and download URL,
 * launch arguments, version code and number, a registration flag, id, order, action and creation
 * time, all as public fields with no logic.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

public class SlideMenuModel {

    @SerializedName("name")
    public String
            Name;
    @SerializedName("iconurl")
    public String
            IconUrl;
    @SerializedName("ioshandler")
    public String
            iOSHandler;
    @SerializedName("iosdownloadurl")
    public String
            iOSDownloadUrl;
    /**
     * This JSON key uses mixed case, unlike the lowercase keys around it, and Gson matches names
     * case-sensitively, so the payload must spell it exactly this way.
     */
    @SerializedName("AndroidDownloadUrl")
    public String
            androiddownloadurl;
    @SerializedName("androidhandler")
    public String
            AndroidHandler;
    @SerializedName("launchargs")
    public String
            LaunchArgs;
    @SerializedName("vcode")
    public String
            VersionCode;
    @SerializedName("vnumber")
    public int
            VersionNumber;
    @SerializedName("registered")
    public boolean
            Registered;
    @SerializedName("id")
    public int
            Id;
    @SerializedName("order")
    public int
            Order;
    @SerializedName("action")
    public String
            Action;
    @SerializedName("createdon")
    public String
            CreatedOn;

}
