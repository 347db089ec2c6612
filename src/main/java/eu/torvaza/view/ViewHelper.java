package eu.torvaza.view;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import eu.torvaza.adapters.SpinnerAdapter;
import eu.torvaza.device.DeviceData;
import eu.torvaza.models.SpinnerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Class contains useful methods for specific views.
 * Extend it to add your own helper method for the view.
 */

public class ViewHelper {
	/**
	 * Read once when the class loads, so a density change while the process is running is not
	 * picked up.
	 */
	private static final float mScreenDensity = new DeviceData().getScreenDensity();

	/**
	 * Sets list of items in spinner and initializes spinner.
	 * @param spinner Spinner where you want to set a list of items
	 * @param listItems List of items initialize
	 */
	public static void setSpinnerList(Spinner spinner, List<SpinnerModel> listItems) {
		// A null list becomes an empty one, so the adapter always gets a list and the spinner just
		// shows no items.
		if(listItems == null)
			listItems = new ArrayList<SpinnerModel>();

		SpinnerAdapter adapter = new SpinnerAdapter(spinner.getContext(), listItems);

		spinner.setAdapter(adapter);
	}

	/**
	 * Selects the spinner item with the specific id.
	 * @param spinner Spinner whose item is to be selected
	 * @param spinnerId Id which identifies the item to be selected
	 */
	public static void setSpinnerSelected(Spinner spinner, int spinnerId) {
		int maxPosition = spinner.getCount();

		for(int i = 0; i < maxPosition; i++) {
			SpinnerModel currentItem = (SpinnerModel) spinner.getItemAtPosition(i);
			// Every item must be a SpinnerModel. The first item with a matching Id wins; if none
			// matches, the current selection is left unchanged.
			if (currentItem.Id == spinnerId) {
				spinner.setSelection(i, true);
				return;
			}
		}
	}

	/**
	 * Method sets caret position to the end of EditText.
	 * @param editText EditText where the caret is to be set to the end
	 */
	public static void setCaretPositionToEnd(EditText editText) {
		// The caret goes after the last character; for empty text that is position 0.
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Converts default image view size to a size (if possible) closest to installed device size.<br>
	 * It implements the formula: <b>[Size in Pixels] = [Size in DP] * [Screen Density]</b>
	 * @param imageView The ImageView to scale
	 * @param defaultWidth Default width of image set at development time to be scaled to installed device
	 * @param defaultHeight Default height of image set at development time to be scaled to installed device
	 */
	public static void scaleImageViewByScreenDensity(ImageView imageView, int defaultWidth, int defaultHeight) {
		// Example: 48 dp at density 2.0 gives 96 px. The cast truncates, so 25 dp at density 1.5
		// gives 37, not 38.
		imageView.getLayoutParams().width = (int)(defaultWidth * ViewHelper.mScreenDensity);
       	imageView.getLayoutParams().height = (int)(defaultHeight * ViewHelper.mScreenDensity);
       	imageView.requestLayout();
	}
}
