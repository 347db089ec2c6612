package nl.ralvetec.mobile.astronaut.fragment;

/**
 * Registers the replacement of the milk pump cartridge of a robot
 */
public class ActionCardridgeFragment extends BaseActionFragment {

    public static final String TAG = "TAG_ACTION_CARDRIDGE_FRAGMENT";

    @Override
    int getPartType() {
        // Part type sent for a cartridge change. Each subclass returns its own.
        return 5;
    }

}
