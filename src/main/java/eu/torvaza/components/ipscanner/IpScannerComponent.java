/*
 * Compound view that inflates ip_scanner_component into itself and exposes one status text view
 * and one progress bar. Each setter looks its child up by id on first use and caches it.
 */
package eu.torvaza.components.ipscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.torvaza.common.R;

public class IpScannerComponent extends LinearLayout {
    Context mContext;
    ProgressBar mProgress;
    TextView mStatus;
    
    /**
     * This is the only constructor, taking attributes, so the view is meant to be created through
     * layout inflation.
     */
    public IpScannerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children are attached directly to this LinearLayout, which becomes their parent.
        inflater.inflate(R.layout.ip_scanner_component, this);
        this.requestLayout();
    }
    
    public void setStatus(String status) {
        // The lookup runs only once. The inflated layout must contain this id, or setText fails on
        // null.
        if (mStatus == null) {
            mStatus = (TextView) findViewById(R.id.ip_scanner_component_status);
        }
        mStatus.setText(status);
    }
    
    public void setProgress(int value) {
        if (mProgress == null) {
            mProgress = (ProgressBar) findViewById(R.id.ip_scanner_component_progress);
        }
        mProgress.setProgress(value);
    }

    public void setMax(int max) {
        // setMax and setProgress share the same cached bar, so either one may perform the first
        // lookup.
        if (mProgress == null) {
            mProgress = (ProgressBar) findViewById(R.id.ip_scanner_component_progress);
        }
        mProgress.setMax(max);
    }
}
