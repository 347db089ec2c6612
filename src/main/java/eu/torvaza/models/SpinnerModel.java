/*
 * An id and display text pair; toString returns the text, so anything that renders items through
 * toString shows it.
 */
package eu.torvaza.models;

public class SpinnerModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int Id;
    public String Value;

    public SpinnerModel(int id, String value) {
        Id = id;
        Value = value;
    }

    @Override
    public String toString() {
        return Value;
    }
}
