/*
 * Callback that receives the column and row of a grid page once its slide-in animation ends.
 */
package eu.torvaza.viewflipper;

import java.util.EventListener;

public interface OnViewActivatedListener extends EventListener {
	abstract void onViewActivated(int col, int row);
}
