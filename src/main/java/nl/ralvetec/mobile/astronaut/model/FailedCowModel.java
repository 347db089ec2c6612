/*
 * Describes a cow with failed milkings: name, user number, failure count, last reason and a
 * last-milking flag. Its getters turn null or empty strings into empty strings and turn the flag
 * into localised yes or no text for display.
 */
package nl.ralvetec.mobile.astronaut.model;

import android.text.TextUtils;

import eu.torvaza.models.BaseModel;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;

public class FailedCowModel extends BaseModel {
	private static final long serialVersionUID = -8616436459959421042L;
	public String animalname;
	public String usernumber;
	public boolean lastmilking;
	public int id;
	public int count;
	public String lastreason;
	/**
	 * Static, so every instance shares one pair of strings, loaded from resources by the first
	 * constructor call that finds yes empty.
	 */
	private static String yes, no;

	public FailedCowModel() {
		// Requires T4CBaseApplication.onCreate to have run, because getInstance returns null
		// before that; once yes is set, later constructors skip the resource lookup.
		if (TextUtils.isEmpty(yes)) {
			yes = T4CBaseApplication.getInstance().getResources().getString(R.string.FailedCows_lastmilking_yes);
			no = T4CBaseApplication.getInstance().getResources().getString(R.string.FailedCows_lastmilking_no);
		}
	}

	public String getLastMilking() {
		return lastmilking ? yes : no;
	}

	public String getUsernumber() {
		if (TextUtils.isEmpty(usernumber))
			return "";
		return usernumber;
	}

	public String getCowName() {
		if (TextUtils.isEmpty(animalname))
			return "";
		return animalname;
	}

	public String getCountAsString() {
		// A count of 3 gives the text "3".
		return String.valueOf(count);
	}

	public String getLastReason() {
		if (TextUtils.isEmpty(lastreason))
			return "";
		return lastreason;
	}
}
