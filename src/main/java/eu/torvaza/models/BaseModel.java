/*
 * Base of serializable models; toJson writes the object's fields using the shared date format.
 */
package eu.torvaza.models;

import eu.torvaza.gson.GsonHelper;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String toJson() {
        return new GsonHelper().Create().toJson(this);
    }
}
