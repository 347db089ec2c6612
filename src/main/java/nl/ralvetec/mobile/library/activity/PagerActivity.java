/*
 * Base class for pager screens that checks for a login before building the screen. onCreate calls
 * the subclass's onCreateEx only when the application has an authenticated user or the subclass
 * implements DontNeedAuthenticatedUser. Otherwise it opens the login screen, asking for auto-login
 * when T4CUserManager still holds a stored user. onResume checks the stored user again and then
 * starts a caching session.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Intent;
import android.os.Bundle;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.user.T4CUserManager;
import nl.ralvetec.mobile.library.utils.AppUtils;

//Pager Activity
public abstract class PagerActivity extends eu.torvaza.activity.PagerActivity
{
	//------------------------- Initialization --------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (T4CBaseApplication.getInstance().getAuthenticatedUser() == null)
		{
			if (!(this instanceof DontNeedAuthenticatedUser))
			{
				//Go to login
				Intent intent = new Intent(this, BaseLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (T4CUserManager.getUser() != null)
				{
					// AUTO_LOGIN is set only when there is a stored user to log in with.
					intent.putExtra("AUTO_LOGIN", true);
				}
				startActivity(intent);
				finish();
			}
			else
			{
				// Marked screens build their content without a user and skip the language change
				// done below.
				onCreateEx(savedInstanceState);
			}
		}
		else
		{
			//Change language
			AppUtils.changeLanguage(this);
			
			onCreateEx(savedInstanceState);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Marked screens skip both user checks but still start the caching session.
		if (!(this instanceof DontNeedAuthenticatedUser))
		{
			AuthenticatedUserModel user = T4CUserManager.getUser();
			if (user == null)
			{
				//Go to login list
				Intent intent = new Intent(this, BaseLoginListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else
			{
				// If the stored user and the application's authenticated user have different
				// UserIds, login runs again with AUTO_LOGIN; with no authenticated user, the
				// comparison is skipped.
				if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null && user.UserId.intValue() != T4CBaseApplication.getInstance().getAuthenticatedUser().UserId.intValue())
				{
					//Go to login
					Intent intent = new Intent(this, BaseLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("AUTO_LOGIN", true);
					startActivity(intent);
					finish();
				}
			}			
		}
		
		Caching.startSession();
	}
	
	/**
	 * Subclasses build their screen here; onCreate calls it only after the login check passes.
	 */
	protected abstract void onCreateEx(Bundle savedInstanceState);
}
