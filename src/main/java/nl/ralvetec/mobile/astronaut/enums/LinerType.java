/*
 * Robot liner types, each with a numeric id and a string resource for its display name; fromId
 * maps an id back to a constant, and toSelectionItemModel turns a constant into a selectable list
 * entry.
 */
package nl.ralvetec.mobile.astronaut.enums;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

/**
 * The liner types a robot's teat liners can be replaced with
 */
public enum LinerType {
    SILICON(1, R.string.Liners_Silicone),
    RUBBER(2, R.string.Liners_Rubber);

    int mId;
    int mNameId;

    LinerType(int id, int nameId) {
        mId = id;
        mNameId = nameId;
    }

    /**
     * Only ids 1 and 2 give a constant; any other id gives null, so callers that read the result
     * must check it first.
     */
    public static LinerType fromId(int id) {
        switch (id) {
            case 1:
                return SILICON;
            case 2:
                return RUBBER;
            default:
                return null;
        }
    }

    public int getId() {
        return mId;
    }

    public int getNameId() {
        return mNameId;
    }

    public SelectionItemModel toSelectionItemModel(boolean selected) {
        // The name is resolved through the application instance, so this works only once the
        // application has been created.
        return new SelectionItemModel(mId, T4CBaseApplication.getInstance().getString(mNameId), selected);
    }
}
