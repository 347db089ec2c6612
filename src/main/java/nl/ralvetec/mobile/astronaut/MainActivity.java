package nl.ralvetec.mobile.astronaut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.components.picker.OnSelectedListener;
import eu.torvaza.components.picker.PickerComponent;
import eu.torvaza.utils.Version;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.astronaut.adapter.BarnPickerAdapter;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.fragment.RobotListFragment;
import nl.ralvetec.mobile.astronaut.model.Barn;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.astronaut.model.DeviceType;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseFragmentActivityV2;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;

public class MainActivity extends BaseFragmentActivityV2 implements RobotListFragment.OnBarnRefreshListener, RobotListFragment.OnDeviceSelectListener {

	PickerComponent mBarnPicker;
	/**
	 * Holds the first barn chosen by checkBulkTank; the older loading path uses a local variable
	 * instead.
	 */
	Barn barn;
	/**
	 * Set once a redirect has started, so onResume does not build the navigation bar or load data
	 * on an activity that is finishing. Nothing here clears it again.
	 */
	boolean mIsOnNewIntent;
	/**
	 * Lets the single-device shortcut fire once per activity instance. onResume reloads on every
	 * return, so without this flag coming back from the robot screen would open it again.
	 */
	boolean mIsFirstTime = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AstronautApplication.getInstance().trackScreenView("System");
		if (isFinishing()) {
			return;
		}

		setContentView(R.layout.main_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A non-empty id extra targets one robot directly. Only the id is set on a new Device, and
		// RobotActionActivity loads the rest. A non-numeric id makes parseInt throw.
		if (!TextUtils.isEmpty(Extras.getString("id"))) {
			mIsOnNewIntent = true;

			Device device = new Device();
			device.id = Integer.parseInt(Extras.getString("id"));
			Intent intent = new Intent(this, RobotActionActivity.class);

			// The optional type is forwarded as an int; RobotActionActivity uses it to select the
			// graphs tab and scroll to that chart.
			if (!TextUtils.isEmpty(Extras.getString("type")))
				intent.putExtra("type", Integer.parseInt(Extras.getString("type")));

			intent.putExtra("DEVICE", device);

			startAnimatedActivity(intent);

			// remove the current activity
			finish();
		}

		// A positive task type forwards every current extra, unchanged, to ActionActivity.
		if (Extras.getInt("APP_EXTRA_DEVICE_TASK_TYPE", 0) > 0) {
			mIsOnNewIntent = true;

			Intent intent = new Intent(this, ActionActivity.class);
			intent.putExtras(Extras);
			startAnimatedActivity(intent);
			finish();
		}

		if (!mIsOnNewIntent) {
			initializeNavigationBar();
			loadData();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Same routing as in onResume, but for an intent delivered to an existing instance, so the
		// new intent's extras are read rather than Extras.
		if (intent.getExtras() != null) {
			if (!TextUtils.isEmpty(intent.getExtras().getString("id"))) {
				mIsOnNewIntent = true;

				Device device = new Device();

				device.id = Integer.parseInt(intent.getExtras().getString("id"));
				Intent robotIntent = new Intent(this, RobotActionActivity.class);

				if (!TextUtils.isEmpty(intent.getExtras().getString("type")))
					robotIntent.putExtra("type", Integer.parseInt(intent.getExtras().getString("type")));

				robotIntent.putExtra("DEVICE", device);

				startAnimatedActivity(robotIntent);

				// remove the current activity
				finish();
			}
		}

		if (intent.getExtras() != null) {
			if (intent.getExtras().getInt("APP_EXTRA_DEVICE_TASK_TYPE", 0) > 0) {
				// The incoming intent is retargeted with setClass, so all of its extras travel on
				// to ActionActivity.
				intent.setClass(this, ActionActivity.class);
				startAnimatedActivity(intent);
				finish();
			}
		}
	}

	private void initializeNavigationBar() {
		// title
		getNavigationBar().getTitle().setText(getString(R.string.DeviceCard_DeviceListViewController_Title));

		// IS_DONE_BUTTON replaces the menu button with a button that only closes this screen.
		if (Extras.getBoolean("IS_DONE_BUTTON")) {
			addDoneButton();
		} else {
			addMenuButtonToNavigationBar(findViewById(R.id.main_activity_container));
		}
	}

	private void addDoneButton() {
		Button btnDone = addLeftButtonToNavigationBar(R.string.Common_Cancel);
		btnDone.setText(getString(R.string.Common_Done));

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});
	}

	// /////////////////////////////////////////////////////////////////////////
	// Barn Picker
	// /////////////////////////////////////////////////////////////////////////

	private void initializeBarnPicker(List<Barn> list) {
		BarnPickerAdapter adapter = new BarnPickerAdapter(MainActivity.this, list);

		getBarnPicker().setAdapters(adapter);
		// Choosing a row hands that barn to the list fragment; nothing is fetched again.
		getBarnPicker().setOnSelectedListener(new OnSelectedListener() {
			@Override
			public void onSelect(int row, Object... items) {
				Barn barn = (Barn) items[0];
				getRobotListFragment().update(barn);
			}
		});

		// This button only opens the picker. The loaders call this method only when there is more
		// than one barn, so single-barn users never see it.
		ImageButton barnButton = addRightImageButtonToNavigationBar(R.drawable.ic_barn_selector);
		barnButton.setContentDescription(getString(R.string.DeviceCard_Barns));
		barnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBarnPicker().show();
			}
		});
	}

	private void loadData() {
		// The progress indicator is hidden only inside the response handlers; on the newer path
		// that happens in checkBulkTank's response.
		showProgress();

		// Getting barns and devices
		if (new Version(T4CBaseApplication.getInstance().getAuthenticatedUser().T4CVersion).compareTo(new Version("3.3.1.0")) >= 0) {
			getDataQueue().getList(Urls.DEVICE_LIST_URL, new TypeToken<ResponseListModel<Barn>>() {
			}.getType(), new Response.Listener<List<Barn>>() {
				@Override
				public void onResponse(List<Barn> list) {
					checkBulkTank(list);
				}
			});
		} else {
			getDataQueue().getList(Urls.DEVICE_LIST_URL, new TypeToken<ResponseListModel<Barn>>() {
			}.getType(), new Response.Listener<List<Barn>>() {
				@Override
				public void onResponse(List<Barn> list) {

					hideProgress();
					// A null or empty list leaves the fragment as it was.
					if (list != null && list.size() > 0) {

						if (list.size() > 1) {
							initializeBarnPicker(list);
						}

						// The first barn is shown by default; the picker, when present, switches
						// to another barn later.
						Barn barn = list.get(0);
						getRobotListFragment().update(barn);

						// If the user just has One barn (list.size() == 1) with one Robot type( barn.deviceTypes.size() == 1) and just one device(barn.deviceTypes.get(0).devices.size() == 1)

						if (mIsFirstTime && list.size() == 1 && barn.deviceTypes.size() == 1 && barn.deviceTypes.get(0).devices.size() == 1) {
							Device device = barn.deviceTypes.get(0).devices.get(0);
							onDeviceSelect(device);
							mIsFirstTime = false;
						}
					}
				}
			});
		}
	}

	/**
	 * Posts the bulk tank check and then finishes what loadData started. When the server answers
	 * true, one DeviceType object holding a device with id -1 is inserted at the front of every
	 * barn's types, so it heads each list and onDeviceSelect can recognise it. A null answer is
	 * treated as false.
	 */
	protected void checkBulkTank(final List<Barn> list) {
		getDataQueue().post(Urls.CHECK_BULKTANK_URL, null, new TypeToken<ResponseModel<Boolean>>() {
		}.getType(), new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Boolean isBulkTankActive) {
				if (isBulkTankActive != null && isBulkTankActive) {
					Device bulkTankDevice = new Device();
					bulkTankDevice.id = -1;
					bulkTankDevice.name = "Bulk Tank";
					DeviceType deviceType = new DeviceType();
					deviceType.name = "Bulk Tank";
					deviceType.devices = new ArrayList<Device>();
					deviceType.devices.add(bulkTankDevice);
					if (list != null) {
						for (Barn barn : list) {
							barn.deviceTypes.add(0, deviceType);
						}
					}
				}

				hideProgress();
				if (list != null && list.size() > 0) {

					if (list.size() > 1) {
						initializeBarnPicker(list);
					}
					barn = list.get(0);
					// If the user just has One barn (list.size() == 1) with one Robot type( barn.deviceTypes.size() == 1) and just one device(barn.deviceTypes.get(0).devices.size() == 1)
					if (mIsFirstTime && list.size() == 1 && barn.deviceTypes.size() == 1 && barn.deviceTypes.get(0).devices.size() == 1) {
						Device device = barn.deviceTypes.get(0).devices.get(0);
						onDeviceSelect(device);
						mIsFirstTime = false;
					}

					if (barn != null) {
						getRobotListFragment().update(barn);
					}
				}

			}
		});
	}

	private RobotListFragment getRobotListFragment() {
		return (RobotListFragment) getFragment(R.id.robot_list_fragment);
	}

	/**
	 * Created lazily by addPicker and then reused, so repeated loads reset the adapter of one
	 * picker rather than adding another picker.
	 */
	private PickerComponent getBarnPicker() {
		if (mBarnPicker == null) {
			mBarnPicker = addPicker();
		}
		return mBarnPicker;
	}

	/**
	 * On newer servers the passed barns are ignored, and the full fetch plus bulk tank cycle runs
	 * again without showing progress. On older servers only the picker's rows are replaced with
	 * the given barns.
	 */
	@Override
	public void onBarnRefresh(List<Barn> barns) {
		// Getting barns and devices

		if (new Version(T4CBaseApplication.getInstance().getAuthenticatedUser().T4CVersion).compareTo(new Version("3.3.1.0")) >= 0) {
			getDataQueue().getList(Urls.DEVICE_LIST_URL, new TypeToken<ResponseListModel<Barn>>() {
			}.getType(), new Response.Listener<List<Barn>>() {
				@Override
				public void onResponse(List<Barn> list) {
					checkBulkTank(list);
				}
			});
		} else {
			BarnPickerAdapter adapter = new BarnPickerAdapter(MainActivity.this, barns);
			getBarnPicker().setAdapters(adapter);
		}

	}

	@Override
	public void onDeviceSelect(Device device) {
		// Id -1 marks the bulk tank entry built in checkBulkTank and opens its own screen with no
		// extras. Every other device is passed along as DEVICE.
		if (device.id == -1) {
			startAnimatedActivity(new Intent(getApplicationContext(), BulkTankInfoActivity.class));
		} else {
			Intent intent = new Intent(this, RobotActionActivity.class);
			intent.putExtra("DEVICE", device);
			startAnimatedActivity(intent);
		}

	}
}
