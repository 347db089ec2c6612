/*
 * Callback that receives the column and row of a grid page as its slide-in animation starts.
 */
package eu.torvaza.viewflipper;

import java.util.EventListener;

public interface OnViewActivatingListener extends EventListener {

	abstract void onViewActivating(int col, int row);
}
