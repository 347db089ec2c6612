/*
 * A serializable value range with an RGB colour, which BaseModel can write as JSON.
 */
package eu.torvaza.models;

public class BarModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public double Min;
    public double Max;
    public int Red;
    public int Green;
    public int Blue;
}
