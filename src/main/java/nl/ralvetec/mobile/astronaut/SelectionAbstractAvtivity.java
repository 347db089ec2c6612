/*
 * Abstract activity that re-declares BaseActivity's onCreateEx as abstract. Every concrete
 * subclass must therefore implement it along with the view holder, listener, data, title and
 * adapter hooks.
 */
package nl.ralvetec.mobile.astronaut;

import android.os.Bundle;

import nl.ralvetec.mobile.library.activity.BaseActivity;

public abstract class SelectionAbstractAvtivity extends BaseActivity {

	public abstract void initializeViewHolder();

	public abstract void setListeners();

	public abstract void getData();

	public abstract void setTitle(String title);

	public abstract void setAdapter();

	@Override
	protected abstract void onCreateEx(Bundle savedInstanceState);

}
