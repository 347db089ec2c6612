/*
 * Hosts one device maintenance editor screen: brushes, milk pump cartridge, shut-off sleeves or
 * teat liners, chosen by a menu id. The device and menu id come from the launch extras. When a
 * device task type is present, a Device is built from the id and name extras instead, and the task
 * type is mapped to a menu id. initialize then adds the matching fragment, sets the title and adds
 * cancel and save buttons. A save in the fragment ends the activity with RESULT_OK, and the liners
 * fragment can open a selection list whose result is routed back to it.
 */
package nl.ralvetec.mobile.astronaut;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import nl.ralvetec.mobile.astronaut.enums.LinerType;
import nl.ralvetec.mobile.astronaut.fragment.ActionBrushesFragment;
import nl.ralvetec.mobile.astronaut.fragment.ActionCardridgeFragment;
import nl.ralvetec.mobile.astronaut.fragment.ActionLinersFragment;
import nl.ralvetec.mobile.astronaut.fragment.ActionSleevesFragment;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.library.activity.BaseFragmentActivityV2;
import nl.ralvetec.mobile.library.activity.SelectionListActivity;
import nl.ralvetec.mobile.library.enums.DeviceTaskType;
import nl.ralvetec.mobile.library.fragment.BaseSavableFragmentV2;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

public class ActionActivity extends BaseFragmentActivityV2 implements BaseSavableFragmentV2.OnSavedListener,
		ActionLinersFragment.OnOpenLinerSelectionListener {

	/**
	 * Request code for the liner type selection list; onActivityResult uses it to route the chosen
	 * item to the liners fragment.
	 */
	public static final int REQUEST_CODE_SELECT_LINER = 1;

	Device mDevice;
	String mFragmentTag;
	/**
	 * R.id of a task menu item that picks which fragment initialize shows; 0 or any unlisted value
	 * shows none.
	 */
	int mMenuId;
	String mPerformanceLogKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (isFinishing()) {
			return;
		}

		mPerformanceLogKey = getString(R.string.ActionActivity_Title);

		mDevice = (Device) Extras.getSerializable("DEVICE");
		mMenuId = Extras.getInt("MENU", 0);

		// A positive task type overrides the DEVICE and MENU extras read above. A type that
		// matches none of the branches keeps the MENU value but still replaces the device.
		if (Extras.getInt("APP_EXTRA_DEVICE_TASK_TYPE", 0) > 0) {
			int taskType = Extras.getInt("APP_EXTRA_DEVICE_TASK_TYPE", 0);
			if (taskType > 0) {
				int deviceId = Extras.getInt("APP_EXTRA_DEVICEID", 0);
				String deviceName = Extras.getString("APP_EXTRA_DEVICE_NAME");

				mDevice = new Device();
				mDevice.id = deviceId;
				mDevice.name = deviceName;

				if (DeviceTaskType.REPLACE_LINERS_A3.getId() == taskType || DeviceTaskType.REPLACE_LINERS_A4.getId() == taskType) {
					mMenuId = R.id.task_menu_item_teat_liners;
				} else if (DeviceTaskType.REPLACE_CLEANING_BRUSHES_A3.getId() == taskType || DeviceTaskType.REPLACE_CLEANING_BRUSHES_A4.getId() == taskType) {
					mMenuId = R.id.task_menu_item_brushes;
				} else if (DeviceTaskType.REPLACE_SHUTOFF_SLEEVES_A4.getId() == taskType) {
					mMenuId = R.id.task_menu_item_shutoff_sleeves;
				} else if (DeviceTaskType.REPLACE_MILKPUMP_CARTRIDGE_A4.getId() == taskType) {
					mMenuId = R.id.task_menu_item_milkpump_cardridge;
				}
			}
		}

		initialize();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		mPerformanceLogKey = getString(R.string.ActionActivity_Title);

		// Unlike onCreate, the screen is rebuilt only when a positive task type is present;
		// otherwise the current fragment and fields stay unchanged.
		int taskType = Extras.getInt("APP_EXTRA_DEVICE_TASK_TYPE", 0);
		if (taskType > 0) {
			int deviceId = Extras.getInt("APP_EXTRA_DEVICEID", 0);
			String deviceName = Extras.getString("APP_EXTRA_DEVICE_NAME");

			mDevice = new Device();
			mDevice.id = deviceId;
			mDevice.name = deviceName;

			if (DeviceTaskType.REPLACE_LINERS_A3.getId() == taskType || DeviceTaskType.REPLACE_LINERS_A4.getId() == taskType) {
				mMenuId = R.id.task_menu_item_teat_liners;
			} else if (DeviceTaskType.REPLACE_CLEANING_BRUSHES_A3.getId() == taskType || DeviceTaskType.REPLACE_CLEANING_BRUSHES_A4.getId() == taskType) {
				mMenuId = R.id.task_menu_item_brushes;
			} else if (DeviceTaskType.REPLACE_SHUTOFF_SLEEVES_A4.getId() == taskType) {
				mMenuId = R.id.task_menu_item_shutoff_sleeves;
			} else if (DeviceTaskType.REPLACE_MILKPUMP_CARTRIDGE_A4.getId() == taskType) {
				mMenuId = R.id.task_menu_item_milkpump_cardridge;
			}

			initialize();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Reached only after onOpenLinerSelection; the liners fragment is looked up by its
				// tag and given the id of the chosen item.
				case REQUEST_CODE_SELECT_LINER: {
					SelectionItemModel selectedItem = (SelectionItemModel) data.getSerializableExtra("SELECTED_ITEM");

					ActionLinersFragment fragment = (ActionLinersFragment) getFragment(ActionLinersFragment.TAG);
					fragment.updateLinerType(selectedItem.getId());
					break;
				}
			}
		}
	}

	//
	// Initialize methods
	//

	private void initialize() {
		startPerformanceLog(mPerformanceLogKey);
		int title = 0;
		Bundle args = new Bundle();
		args.putSerializable("DEVICE", mDevice);

		// A menu id matching no case adds no fragment, leaves the title at 0 and leaves
		// mFragmentTag at its previous value, which is null on the first run.
		switch (mMenuId) {
			case R.id.task_menu_item_brushes: {
				mFragmentTag = ActionBrushesFragment.TAG;
				AstronautApplication.getInstance().trackEvent("RobotBrushes", "Open", 0);

				ActionBrushesFragment fragment = new ActionBrushesFragment();
				fragment.setArguments(args);
				addFragment(fragment, mFragmentTag);

				title = R.string.ViewController_Root_BrushesButton;

				break;
			}
			case R.id.task_menu_item_milkpump_cardridge: {
				mFragmentTag = ActionCardridgeFragment.TAG;
				AstronautApplication.getInstance().trackEvent("RobotCartridge", "Open", 0);

				ActionCardridgeFragment fragment = new ActionCardridgeFragment();
				fragment.setArguments(args);
				addFragment(fragment, mFragmentTag);

				title = R.string.ViewController_Root_MilkpumpCardridgeButton;

				break;
			}
			case R.id.task_menu_item_shutoff_sleeves: {
				mFragmentTag = ActionSleevesFragment.TAG;
				AstronautApplication.getInstance().trackEvent("RobotSleeves", "Open", 0);

				ActionSleevesFragment fragment = new ActionSleevesFragment();
				fragment.setArguments(args);
				addFragment(fragment, mFragmentTag);

				title = R.string.ViewController_Root_ShutoffSleevesButton;

				break;
			}
			case R.id.task_menu_item_teat_liners: {
				mFragmentTag = ActionLinersFragment.TAG;
				AstronautApplication.getInstance().trackEvent("RobotLiners", "Open", 0);

				ActionLinersFragment fragment = new ActionLinersFragment();
				fragment.setArguments(args);
				addFragment(fragment, mFragmentTag);

				title = R.string.ViewController_Root_TeatLinersButton;

				break;
			}
		}

		initializeNavigationBar(title);
	}

	private void initializeNavigationBar(int title) {
		// A title of 0 leaves the navigation bar title unchanged.
		if (title != 0) {
			getNavigationBar().getTitle().setText(title);
		}

		addCancelButton();
		// The save button is tied to the tag of the fragment just added, so this must run after
		// the switch in initialize sets mFragmentTag.
		addSaveButton(mFragmentTag);
	}

	//
	// BaseSavableFragmentV2.OnSavedListener implementation
	//

	@Override
	public void onSaved() {
		// Called by the hosted fragment after it saves; returns RESULT_OK to the activity that
		// started this one.
		setResult(RESULT_OK);
		finish();
	}

	//
	// ActionLinersFragment.OnOpenLinerSelectionListener implementation
	//

	@Override
	public void onOpenLinerSelection(int linerType) {
		ArrayList<SelectionItemModel> items = new ArrayList<>();
		// Both liner types are offered, and the one whose id equals linerType is marked selected;
		// an unknown id leaves both unselected.
		items.add(LinerType.SILICON.toSelectionItemModel(linerType == LinerType.SILICON.getId()));
		items.add(LinerType.RUBBER.toSelectionItemModel(linerType == LinerType.RUBBER.getId()));

		Intent intent = new Intent(this, SelectionListActivity.class);
		intent.putExtra("TITLE", getString(R.string.Liners_LinerType));
		intent.putExtra("SELECTION_ITEM_LIST", items);
		// The chosen item comes back in onActivityResult under REQUEST_CODE_SELECT_LINER as the
		// SELECTED_ITEM extra.
		startAnimatedActivityForResult(intent, REQUEST_CODE_SELECT_LINER, Animations.SLIDE_FROM_BOTTOM_IOS_STYLE);
	}

}
