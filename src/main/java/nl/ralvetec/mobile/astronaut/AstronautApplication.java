/*
 * Sets up the app at process start: registers its identifier, installs a default uncaught
 * exception handler, names MainActivity as home and tracks the app under "System".
 */
package nl.ralvetec.mobile.astronaut;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import eu.torvaza.exceptions.UnhandledExceptionHandler;

public class AstronautApplication extends T4CBaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		setAppIdentifier(BuildConfig.APPLICATION_ID);
		Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler());
		setHomeActivityClass(MainActivity.class);
		trackApp("System");
	}
}
