package eu.torvaza.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {

    // the T4C json date time format
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public Gson Create() {
        return new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    }
}
