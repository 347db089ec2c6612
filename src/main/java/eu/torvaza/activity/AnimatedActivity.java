package eu.torvaza.activity;

import android.content.Intent;

import eu.torvaza.common.R;

/**
 * Starts activities with a slide animation and plays the reverse animation when finishing.
 * Animation types: 0 none, 1 from left, 2 from right, 3 from top, 4 from bottom, 5 from bottom (iOS style),
 * 6 to bottom (iOS style); any other type slides from the right.
 */
public abstract class AnimatedActivity extends BaseActivity {

    private static final String ANIMATION_TYPE = "ANIMATION_TYPE";

    public void startAnimatedActivity(Intent intent, int animationType) {
        startAnimatedActivityForResult(intent, -1, animationType);
    }

    public void startAnimatedActivityForResult(Intent intent, int requestCode, int animationType) {
        intent.putExtra(ANIMATION_TYPE, animationType);

        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }

        int[] animations = getAnimations(animationType);
        overridePendingTransition(animations[0], animations[1]);
    }

    @Override
    public void finish() {
        super.finish();

        if (Extras != null && Extras.containsKey(ANIMATION_TYPE)) {
            int[] animations = getAnimations(getReverseAnimationType(Extras.getInt(ANIMATION_TYPE)));
            overridePendingTransition(animations[0], animations[1]);
        }
    }

    private static int getReverseAnimationType(int animationType) {
        switch (animationType) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 3:
                return 4;
            case 4:
                return 3;
            case 5:
                return 6;
            case 6:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * @return the enter and exit animation of the animation type
     */
    private static int[] getAnimations(int animationType) {
        switch (animationType) {
            case 0:
                return new int[] { 0, 0 };
            case 1:
                return new int[] { R.anim.slide_left_in, R.anim.slide_right_out };
            case 3:
                return new int[] { R.anim.slide_top_in, R.anim.slide_bottom_out };
            case 4:
                return new int[] { R.anim.slide_bottom_in, R.anim.slide_top_out };
            case 5:
                return new int[] { R.anim.slide_bottom_in, 0 };
            case 6:
                return new int[] { 0, R.anim.slide_bottom_out };
            default:
                return new int[] { R.anim.slide_right_in, R.anim.slide_left_out };
        }
    }
}
