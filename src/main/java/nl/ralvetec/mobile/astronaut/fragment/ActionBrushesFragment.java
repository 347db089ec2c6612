package nl.ralvetec.mobile.astronaut.fragment;

/**
 * Registers the replacement of the brushes of a robot
 */
public class ActionBrushesFragment extends BaseActionFragment {

    public static final String TAG = "TAG_ACTION_BRUSHES_FRAGMENT";

    @Override
    int getPartType() {
        // Part type sent for a brushes change. Each subclass returns its own.
        return 3;
    }

}
