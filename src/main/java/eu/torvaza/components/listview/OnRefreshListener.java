/*
 * Callback interface whose single method receives the last refresh date.
 */
package eu.torvaza.components.listview;

import java.util.Date;
import java.util.EventListener;

public interface OnRefreshListener extends EventListener {
    public void onRefresh(Date lastRefreshDate);
}
