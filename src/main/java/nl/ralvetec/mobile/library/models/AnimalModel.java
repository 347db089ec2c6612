/*
 * Holds one animal as Gson reads it from the keys id, un and name. Animals sort by Id.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class AnimalModel extends BaseModel implements Comparable<AnimalModel> {
    private static final long serialVersionUID = -2902142033098361305L;

    @SerializedName("id")
    public int Id;

    @SerializedName("un")
    public int UserNumber;

    @SerializedName("name")
    public String name;

    public AnimalModel() {

    }

    /**
     * Leaves name null, so search and list rows fall back to the user number.
     */
    public AnimalModel(final int stationId, final int userNumber) {
        Id = stationId;
        UserNumber = userNumber;
    }

    public AnimalModel(final int stationId, final int userNumber, final String _name) {
        Id = stationId;
        UserNumber = userNumber;
        name = _name;
    }

    /**
     * Ascending by Id alone: Id 3 against 7 gives -1, and equal Ids give 0 even when user numbers
     * differ. The explicit comparisons avoid the overflow that subtraction could cause.
     */
    @Override
    public int compareTo(AnimalModel another) {
        return Id < another.Id ? -1 : Id > another.Id ? 1 : 0;
    }
}
