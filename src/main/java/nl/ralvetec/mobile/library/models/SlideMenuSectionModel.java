/*
 * Named section of the slide menu, whose items Gson reads from the data key as a list of
 * SlideMenuModel.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlideMenuSectionModel {

    @SerializedName("name")
    public String
            Name;
    @SerializedName("data")
    public List<SlideMenuModel>
            MenuItems;
}
