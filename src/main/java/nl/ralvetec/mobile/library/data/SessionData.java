/*
 * Reports an application session to the analysis service. send reads and clears the cached session
 * start on a background thread, then saves a session only if a start had been recorded.
 */
package nl.ralvetec.mobile.library.data;

import android.os.AsyncTask;

import eu.torvaza.exceptions.SerializationException;

import java.util.Date;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.models.SessionModel;

public class SessionData extends BaseData {
	public SessionData() {

	}

	public void send() {
		send(null);
	}

	/**
	 * Does nothing without an authenticated user; targetApplication may be null, as the
	 * no-argument overload passes.
	 */
	public void send(final String targetApplication) {
		if (T4CBaseApplication.getInstance().getAuthenticatedUser() == null) {
			return;
		}

		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// get the started session
				Date started = Caching.getSessionStartDate();
				// clear the values
				Caching.clearSession();
				// The session is cleared before this check, so a second send with no new start
				// saves nothing.
				if (started != null) {
					try {
						// save the session
						SessionModel session = new SessionModel(targetApplication, 1L);
						SessionData data = new SessionData();
						data.save(session);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		};
		t.execute();
	}

	public void save(SessionModel model) throws Exception {
		String uri = "_IPADDRESS_/common.service/analysis.svc/application/session";
		String json = null;
		try {
			json = new String(model.toJson());
		}
		catch(Exception e) {
			// Any serialization failure is replaced by a SerializationException, so the request is
			// never sent.
			throw new SerializationException();
		}
		post(uri, json);
	}
}
