/*
 * Callback interface reporting whether validation passed, as one boolean.
 */
package eu.torvaza.activity;

import java.util.EventListener;

public interface OnValidationListener extends EventListener {
	public void onValidation(boolean isValid);
}
