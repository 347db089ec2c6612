package nl.ralvetec.mobile.astronaut.fragment;

/**
 * Registers the replacement of the shut-off sleeves of a robot
 */
public class ActionSleevesFragment extends BaseActionFragment {

    public static final String TAG = "TAG_ACTION_SLEEVES_FRAGMENT";

    @Override
    int getPartType() {
        // Part type sent for a sleeves change. Each subclass returns its own.
        return 4;
    }

}
