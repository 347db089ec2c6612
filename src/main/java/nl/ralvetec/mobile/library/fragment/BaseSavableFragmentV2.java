/*
 * Base for fragments that save their content: the host activity must implement OnSavedListener,
 * and subclasses implement save and can reach the listener's onSaved through getOnSavedListener.
 */
package nl.ralvetec.mobile.library.fragment;

import android.app.Activity;

public abstract class BaseSavableFragmentV2 extends BaseFragmentV2 {
	
	public interface OnSavedListener {
		public abstract void onSaved();
	}	

	private OnSavedListener mOnSavedListener;
	
///////////////////////////////////////////////////////////////////////////
// LIFECYCLE
///////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Attaching to an activity that does not implement the interface throws, so the listener
		// is never null once onAttach has returned.
		if (activity instanceof OnSavedListener) {
			mOnSavedListener = (OnSavedListener)activity;
		} else {
			throw new ClassCastException(activity.toString() + " must implement OnSavedListener");
		}
	}
	
///////////////////////////////////////////////////////////////////////////
// PROPERTIES
///////////////////////////////////////////////////////////////////////////
	
	public OnSavedListener getOnSavedListener() {
		return mOnSavedListener;
	}
	
///////////////////////////////////////////////////////////////////////////
// METHODS
///////////////////////////////////////////////////////////////////////////
		
	public abstract void save();

}
