/*
 * Shows one robot's details on three tabs (info, graphs, alarms) together with a menu of
 * maintenance actions. The Device from the DEVICE extra sets the title and the tabs. loadPresets
 * then fetches the device's preset, which supplies its type, address, name and SOP. The response
 * rebuilds the action menu and pushes the updated device into all three tab fragments. Each action
 * opens ActionActivity for a result, and an OK result triggers another preset load. An optional
 * type extra jumps straight to a chart on the graphs tab.
 */
package nl.ralvetec.mobile.astronaut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.components.tabwidget.SingleTabWidget;

import nl.ralvetec.mobile.astronaut.component.ActionMenuItem;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.enums.DeviceType;
import nl.ralvetec.mobile.astronaut.fragment.tabs.ChartGraphFragment;
import nl.ralvetec.mobile.astronaut.fragment.tabs.InfoFragment;
import nl.ralvetec.mobile.astronaut.fragment.tabs.RobotAlarmsFragment;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.astronaut.model.DevicePresetModel;
import nl.ralvetec.mobile.library.activity.BaseFragmentActivityV2;
import nl.ralvetec.mobile.library.models.ResponseModel;

public class RobotActionActivity extends BaseFragmentActivityV2 implements InfoFragment.OnFailedCowsClickListener {

	SingleTabWidget mTabWidget;

	Device mDevice;
	/**
	 * Request code shared by all four action screens; onActivityResult reloads presets only for
	 * this code together with RESULT_OK.
	 */
	private final int REQUEST_CODE_ACTION = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}

		setContentView(R.layout.robot_action_activity);
		initialize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ACTION) {
			loadPresets();
		}
	}

	private void initialize() {
		// Until presets arrive, only the fields of the passed Device are known. After
		// MainActivity's direct launch that can be just the id, so the name stays unset until the
		// preset supplies devname.
		mDevice = (Device) Extras.getSerializable("DEVICE");
		getNavigationBar().getTitle().setText(mDevice.name);
		addBackButtonToNavigationBar(R.string.DeviceCard_DeviceListViewController_Title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView name = (TextView) findViewById(R.id.info1_value);
		name.setText(mDevice.getName());

		// The tabs must exist before loadPresets runs, because its response looks up all three
		// fragments by tag.
		initializeTabs();

		loadPresets();

		// A type extra means the launch names a target chart. A Cancel button is added and the
		// graphs tab (index 1) is selected. The listener is then called directly, so that fragment
		// is shown and tracked, and finally the chart scrolls to that type.
		if (Extras.getInt("type", -1) != -1) {
			addBackButtonToNavigationBar(R.string.Common_Cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RobotActionActivity.this.finish();
				}
			});
			mTabWidget.setCurrentTab(1);
			onTabChangedListener.onTabChanged(1);
			((ChartGraphFragment) getFragment(TAG_CHART_GRAPH_FRAGMENT)).scrollTo(Extras.getInt("type", -1));
		}

	}

	/**
	 * Runs after each preset load, so the listeners are reattached and visibility is recomputed
	 * whenever the preset changes. Each item opens ActionActivity for a result, passing the robot
	 * and its own menu id as MENU.
	 */
	public void initializeActionMenu() {

		ActionMenuItem teatLiners = (ActionMenuItem) findViewById(R.id.task_menu_item_teat_liners);
		teatLiners.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AstronautApplication.getInstance().trackEvent("RobotLiners", "Open", 0);
				Intent intent = new Intent(RobotActionActivity.this, ActionActivity.class);
				intent.putExtra("DEVICE", mDevice); // pass the selected robot to the new screen
				intent.putExtra("MENU", R.id.task_menu_item_teat_liners);
				startAnimatedActivityForResult(intent, REQUEST_CODE_ACTION, Animations.SLIDE_FROM_BOTTOM_IOS_STYLE);
			}
		});

		ActionMenuItem brushes = (ActionMenuItem) findViewById(R.id.task_menu_item_brushes);
		brushes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AstronautApplication.getInstance().trackEvent("RobotBrushes", "Open", 0);
				Intent intent = new Intent(RobotActionActivity.this, ActionActivity.class);
				intent.putExtra("DEVICE", mDevice); // pass the selected robot to the new screen
				intent.putExtra("MENU", R.id.task_menu_item_brushes);
				startAnimatedActivityForResult(intent, REQUEST_CODE_ACTION, Animations.SLIDE_FROM_BOTTOM_IOS_STYLE);
			}
		});

		ActionMenuItem shutoffSleeves = (ActionMenuItem) findViewById(R.id.task_menu_item_shutoff_sleeves);
		shutoffSleeves.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AstronautApplication.getInstance().trackEvent("RobotSleeves", "Open", 0);
				Intent intent = new Intent(RobotActionActivity.this, ActionActivity.class);
				intent.putExtra("DEVICE", mDevice); // pass the selected robot to the new screen
				intent.putExtra("MENU", R.id.task_menu_item_shutoff_sleeves);
				startAnimatedActivityForResult(intent, REQUEST_CODE_ACTION, Animations.SLIDE_FROM_BOTTOM_IOS_STYLE);
			}
		});

		ActionMenuItem milkpumptardridge = (ActionMenuItem) findViewById(R.id.task_menu_item_milkpump_cardridge);
		milkpumptardridge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AstronautApplication.getInstance().trackEvent("RobotCartridge", "Open", 0);
				Intent intent = new Intent(RobotActionActivity.this, ActionActivity.class);
				intent.putExtra("DEVICE", mDevice); // pass the selected robot to the new screen
				intent.putExtra("MENU", R.id.task_menu_item_milkpump_cardridge);
				startAnimatedActivityForResult(intent, REQUEST_CODE_ACTION, Animations.SLIDE_FROM_BOTTOM_IOS_STYLE);
			}
		});

		// hide sleeves and cartridge for A3, cartridge for A5
		if (mDevice.Preset != null && mDevice.Preset.typeid != 0) {
			// Visibility changes only once a preset with a non-zero type id is known; until then
			// the layout's own visibility stands. INVISIBLE keeps the space of hidden items, so
			// the remaining items do not shift. A4 shows all four.
			teatLiners.setVisibility(View.VISIBLE);
			brushes.setVisibility(View.VISIBLE);
			shutoffSleeves.setVisibility(View.VISIBLE);
			milkpumptardridge.setVisibility(View.VISIBLE);

			if (DeviceType.ASTRONAUT_A3.getId() == mDevice.Preset.typeid) {
				shutoffSleeves.setVisibility(View.INVISIBLE);
				milkpumptardridge.setVisibility(View.INVISIBLE);
			} else if (DeviceType.ASTRONAUT_A4.getId() == mDevice.Preset.typeid) {
				// Nothing at the moment
			} else if (DeviceType.ASTRONAUT_A5.getId() == mDevice.Preset.typeid) {
				milkpumptardridge.setVisibility(View.INVISIBLE);
			}

		}

	}

	// /////////////////////////////////////////////////////////////////////////
	// Fragments
	// /////////////////////////////////////////////////////////////////////////

	private final String TAG_INFO_FRAGMENT = "TAG_INFO_FRAGMENT";
	/**
	 * Tags under which each tab fragment is added and found again; loadPresets and the chart
	 * scroll rely on these same tags.
	 */
	private final String TAG_ROBOT_ALARMS_FRAGMENT = "TAG_ROBOT_ALARMS_FRAGMENT";
	private final String TAG_CHART_GRAPH_FRAGMENT = "TAG_CHART_GRAPH_FRAGMENT";

	/**
	 * All three fragments are added up front, in the order alarms, graphs, info, so every later
	 * getFragment lookup by tag finds one. The starting tab is then shown through the listener.
	 */
	private void initializeTabs() {
		mTabWidget = (SingleTabWidget) findViewById(R.id.tabs);
		mTabWidget.setLayout(R.layout.single_tab_indicator);
		mTabWidget.addTab(R.drawable.tab_info_selector, getString(R.string.Tabs_info));
		mTabWidget.addTab(R.drawable.tab_graphs_selector, getString(R.string.Tabs_graphs));
		mTabWidget.addTab(R.drawable.tab_robot_alarms_selector, getString(R.string.Alarms_Tab_Alarms));

		addRobotAlarmsFragment();

		addGraphChartFragment();

		addInfoFragment();

		mTabWidget.setOnTabChangedListener(onTabChangedListener);
		int tab = 0;
		// The null check guards the string comparisons. Any other status, including null, starts
		// on the info tab (index 0).
		if (mDevice.robotstatus != null && (mDevice.robotstatus.equals("1") || mDevice.robotstatus.equals("5"))) {
			tab = 2;
		} else {
			tab = 0;
		}
		// Select the alarms tab for robot status 1 or 5
		mTabWidget.setSelectedTab(tab);
		mTabWidget.setCurrentTab(tab);
		onTabChangedListener.onTabChanged(tab);
	}

	/**
	 * Maps a tab index to a fragment and an analytics event: 0 is info, 1 is graphs and 2 is
	 * alarms. Any other index does nothing.
	 */
	SingleTabWidget.OnTabChangedListener onTabChangedListener = new SingleTabWidget.OnTabChangedListener() {
		@Override
		public void onTabChanged(int index) {
			switch (index) {
			case 0:
				addInfoFragment();
				AstronautApplication.getInstance().trackEvent("Tabbar", "Robot", 0);
				break;
			case 1:
				addGraphChartFragment();
				AstronautApplication.getInstance().trackEvent("Tabbar", "RobotGraph", 0);
				break;
			case 2:
				addRobotAlarmsFragment();
				AstronautApplication.getInstance().trackEvent("Tabbar", "RobotAlarm", 0);
				break;
			}
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	// End fragments
	// /////////////////////////////////////////////////////////////////////////

	private void loadPresets() {

		showProgress();

		// The device id fills the format slot of the preset URL.
		getDataQueue().get(String.format(Urls.DEVICE_PRESET_URL, mDevice.id), new TypeToken<ResponseModel<DevicePresetModel>>() {
		}.getType(), new Response.Listener<DevicePresetModel>() {
			@Override
			public void onResponse(DevicePresetModel presets) {
				hideProgress();
				// A null preset only hides the progress indicator; the menu, fragments and title
				// keep their earlier state.
				if (presets != null) {
					// The preset is stored on the shared mDevice, so the same object reaches the
					// fragments, the action screens and onFailedCowsClick.
					mDevice.Preset = presets;
					mDevice.address = presets.address;
					getAddressTextView().setText(String.valueOf(presets.address));

					initializeActionMenu();

					if (mDevice != null) {
						((InfoFragment) getFragment(TAG_INFO_FRAGMENT)).update(mDevice);
						((ChartGraphFragment) getFragment(TAG_CHART_GRAPH_FRAGMENT)).update(mDevice);
						((RobotAlarmsFragment) getFragment(TAG_ROBOT_ALARMS_FRAGMENT)).update(mDevice);
					}

					// A preset name replaces the passed name in the device, the title and the info
					// row; a null devname keeps the old name.
					if (mDevice.Preset.devname != null) {
						mDevice.name = mDevice.Preset.devname;
						getNavigationBar().getTitle().setText(mDevice.Preset.devname);
						((TextView) findViewById(R.id.info1_value)).setText(mDevice.Preset.devname);
					}
				}
			}
		});
	}

	/**
	 * Each tab fragment is created once and then found by tag on later tab changes, so switching
	 * tabs reuses it.
	 */
	private void addInfoFragment() {
		Fragment fragment = getFragment(TAG_INFO_FRAGMENT);
		if (fragment != null) {
			showFragment(fragment);
		} else {
			addFragment(new InfoFragment(), TAG_INFO_FRAGMENT);
		}
	}

	private void addGraphChartFragment() {
		Fragment fragment = getFragment(TAG_CHART_GRAPH_FRAGMENT);
		if (fragment != null) {
			showFragment(fragment);
		} else {
			addFragment(new ChartGraphFragment(), TAG_CHART_GRAPH_FRAGMENT);
		}
	}

	private void addRobotAlarmsFragment() {
		Fragment fragment = getFragment(TAG_ROBOT_ALARMS_FRAGMENT);
		if (fragment != null) {
			showFragment(fragment);
		} else {
			addFragment(new RobotAlarmsFragment(), TAG_ROBOT_ALARMS_FRAGMENT);
		}
	}

	private TextView getAddressTextView() {
		return (TextView) findViewById(R.id.info2_value);
	}

	/**
	 * Reads mDevice.Preset, so this relies on presets having loaded. SOP_ID is added only when the
	 * preset has one, and that is what makes FailedCowsActivity show its SOP button.
	 */
	@Override
	public void onFailedCowsClick(Device robot) {
		Intent intent = new Intent(RobotActionActivity.this, FailedCowsActivity.class);
		if (mDevice.Preset.sopid != null) {
			intent.putExtra("SOP_ID", mDevice.Preset.sopid.intValue());
		}
		intent.putExtra("DEVICE", robot);
		startAnimatedActivity(intent);
	}

}
