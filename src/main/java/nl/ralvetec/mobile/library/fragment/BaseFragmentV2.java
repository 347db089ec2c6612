/*
 * Base fragment that gives subclasses an Arguments bundle that is never null after onCreate, a
 * request helper created on first use and cancelled in onDestroy, one reusable progress dialog,
 * and timing calls passed through to PerformanceLogData.
 */
package nl.ralvetec.mobile.library.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import eu.torvaza.components.progressdialog.ProgressDialogComponent;

import nl.ralvetec.mobile.library.data.BaseVolleyData;
import nl.ralvetec.mobile.library.data.PerformanceLogData;

public abstract class BaseFragmentV2 extends Fragment {

	private BaseVolleyData mBaseVolleyData;
	private ProgressDialogComponent mProgressDialog;

	protected Bundle Arguments;		

///////////////////////////////////////////////////////////////////////////
// OVERRIDES
///////////////////////////////////////////////////////////////////////////
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// When the fragment was created without arguments, an empty bundle is used, so subclasses
    	// can read keys without a null check.
    	Arguments = getArguments();
        
        if (Arguments == null)
        		Arguments = new Bundle();    		
    }	
	
	@Override
	public void onDestroy() {
		// The helper exists only if getDataQueue was called at least once.
		if (mBaseVolleyData != null) {
			mBaseVolleyData.cancelAll();
		}		
		
		super.onDestroy();
	}
	    
///////////////////////////////////////////////////////////////////////////
// METHODS
///////////////////////////////////////////////////////////////////////////
	
	public void showProgress() {
		showProgress(null);
	}
	
	/**
	 * One dialog is reused for the fragment's lifetime: the text is replaced on every call, but
	 * show runs only when the dialog is hidden. Any exception, for example when there is no
	 * activity, is ignored.
	 */
	public void showProgress(String text) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialogComponent(getActivity());
			}
			
			mProgressDialog.setText(text);
			
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		} catch (Exception e) {}
	}
	
	public void hideProgress() {
		try {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}	
		} catch (Exception e) {}
	}	
	
	/**
	 * The helper is created once per fragment on first call and bound to the activity that is
	 * current at that moment.
	 */
	protected BaseVolleyData getDataQueue() {
		if (mBaseVolleyData == null) {
			mBaseVolleyData = new BaseVolleyData(getActivity());
		}

		return mBaseVolleyData;		
	}
	
	protected void startPerformanceLog(String text) {
		PerformanceLogData.start(text);
	}
	
	protected void finishPerformanceLog(String text) {
		PerformanceLogData.end(text);
	}

}
