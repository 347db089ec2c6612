package eu.torvaza.components.progressdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import eu.torvaza.common.R;

/**
 * Progress dialog that is reused by the library and may be reused by the client implementation
 * Has one TextView that accept strings passed from the library and the client
 * while the progress dialog is visible
 */
public class ProgressDialogComponent extends Dialog {

	// context
	private Context mContext;
	// TextView to hold the progress messages; it must be visible
	// while and only while the progress dialog is visible
	private TextView mText;

	/**
	 * The content view has to be set before any findViewById call. Otherwise the progress text
	 * lookup finds nothing.
	 */
	public ProgressDialogComponent(Context context) {
		super(context, R.style.progress_dialog_transparent);
		this.setContentView(R.layout.progress_dialog_component);

		// context
		mContext = context;
		
		mText = (TextView) findViewById(R.id.progress_text);

		// The dialog cannot be cancelled, so touches outside it do nothing and a plain back press
		// does not close it. onBackPressed handles back instead.
		this.setCancelable(false);
	}

	/**
	 * Sets the progress message to the TextView held as member identifier and
	 * if the passed text is empty text view disappears from the layout.
	 * 
	 * @param text
	 *            Input string to show as a message to the user
	 */
	public void setText(String text) {
		mText.setText(text);

		// A null or empty message removes the text view from the layout, so an empty string adds
		// no blank line.
		mText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The dialog is closed here because super alone does not close a non-cancellable dialog.
		// The owning activity is then finished, which needs the context to be an Activity.
		dismiss();
		
		((Activity) mContext).finish();
	}
}
