/*
 * Shows the failed-milkings screen for one device. The Device passed in the DEVICE extra supplies
 * the back-button label and is handed to the fragment declared in the layout. A right-hand button
 * that opens an SOP appears only when the launching intent carried SOP_ID. A performance log keyed
 * by the localized title starts just before the fragment is updated.
 */
package nl.ralvetec.mobile.astronaut;

import android.os.Bundle;
import android.view.View;

import nl.ralvetec.mobile.astronaut.fragment.FailedCowsFragment;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.library.activity.BaseFragmentActivityV2;
import nl.ralvetec.mobile.library.utils.AppUtils;

public class FailedCowsActivity extends BaseFragmentActivityV2 {

	Device mDevice;

	String mPerformanceLogKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AstronautApplication.getInstance().trackScreenView("RobotFailedMilkings");
		// The base activity can already be finishing after super.onCreate; returning here skips
		// the layout and all reads of the extras.
		if (isFinishing()) {
			return;
		}

		mPerformanceLogKey = getString(R.string.FailedCowsActivity_Title);

		setContentView(R.layout.failed_cows_activity);
		initialize();
	}

	private void initialize() {
		Device device = (Device) Extras.getSerializable("DEVICE");
		getNavigationBar().getTitle().setText(R.string.FailedCows_nav_title);

		addBackButtonToNavigationBar(device.name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FailedCowsActivity.this.finish();
			}
		});

		if (Extras.containsKey("SOP_ID")) {
			addRightButtonToNavigationBar(R.string.FailedCows_RightButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fallback of getInt is not reached at setup time, because the button
					// exists only when containsKey found SOP_ID.
					AppUtils.openSOP(FailedCowsActivity.this, Extras.getInt("SOP_ID", 12));
				}
			});

		}

		startPerformanceLog(mPerformanceLogKey);
		((FailedCowsFragment) getFragment(R.id.failed_cows_fragment)).update(device);
	}

}
