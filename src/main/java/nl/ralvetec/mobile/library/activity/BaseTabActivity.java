/*
 * Base for screens that show each tab's content as an embedded activity inside a TabHost. onCreate
 * keeps the saved state. getTabHost lazily finds the TabHost (android.R.id.tabhost) and, on first
 * use, creates a LocalActivityManager from that saved state and wires it into the host. This means
 * the content view must contain the tab host before getTabHost or addTab is first called.
 * Subclasses build their screen in onCreateEx and add tabs with addTab. resumeTab forwards resume
 * to the embedded activities, and the tab-activity getters need the manager to exist already.
 */
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.Serializable;

import nl.ralvetec.mobile.library.R;

public abstract class BaseTabActivity extends BaseActivity implements Serializable {
    private static final long serialVersionUID = -24322750682560534L;
    TabHost mTabHost;
    /**
     * Created by getTabHost, so it is null until then, and getTabActivity or getCurrentTabActivity
     * would throw before it exists.
     */
    public LocalActivityManager mLocalActivityManager;

    Bundle mSavedInstanceState;


    public BaseTabActivity() {
    }

    @Override
    abstract protected void onCreateEx(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    public TabHost getTabHost() {
        if (mTabHost == null)
            mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        if (mLocalActivityManager == null) {
            mLocalActivityManager = new LocalActivityManager(this, true);
            mLocalActivityManager.dispatchCreate(mSavedInstanceState);
            // The nested getTabHost call returns mTabHost directly because the manager is already
            // assigned, so setup runs only once.
            getTabHost().setup(mLocalActivityManager);
        }

        return mTabHost;
    }

    protected void addTab(String tag, String title, int iconResId, Intent intent) {
        // Passes this activity to the tab's activity as a Serializable extra, which is why the
        // class implements Serializable.
        intent.putExtra("ACTIVITY_CONTAINER", this);
        // Inflated against the tab widget for its layout params but not attached, because addTab
        // attaches the indicator itself.
        View tab = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabHost().getTabWidget(), false);
        ((TextView) tab.findViewById(R.id.title)).setText(title);
        ((ImageView) tab.findViewById(R.id.icon)).setImageResource(iconResId);

        TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tag);
        tabSpec.setIndicator(tab);
        tabSpec.setContent(intent);
        getTabHost().addTab(tabSpec);
    }

    protected void resumeTab() {
        if (mLocalActivityManager != null) {
            mLocalActivityManager.dispatchResume();
        }
    }

    protected Activity getTabActivity(String tabId) {
        return mLocalActivityManager.getActivity(tabId);
    }

    protected Activity getCurrentTabActivity() {
        return mLocalActivityManager.getCurrentActivity();
    }
}
