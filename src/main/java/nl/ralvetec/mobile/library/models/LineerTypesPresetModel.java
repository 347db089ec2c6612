/*
 * Preset with an integer maxmilking added; if the JSON key is missing the value stays 0.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

public class LineerTypesPresetModel extends PresetModel {
    private static final long serialVersionUID = 4221725313695483041L;
    @SerializedName("maxmilking")
    public int maxmilking;

}
