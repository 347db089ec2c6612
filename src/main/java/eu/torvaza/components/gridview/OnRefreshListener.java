/*
 * Callback run once each time a grid refresh starts, receiving the last update date.
 */
package eu.torvaza.components.gridview;

import java.util.Date;
import java.util.EventListener;

public interface OnRefreshListener extends EventListener {
    void onRefresh(Date lastUpdate);
}
