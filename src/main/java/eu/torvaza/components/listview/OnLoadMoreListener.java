/*
 * Callback interface with one no-argument load-more method.
 */
package eu.torvaza.components.listview;

import java.util.EventListener;

public interface OnLoadMoreListener extends EventListener {
	public void onLoadMore();
}
