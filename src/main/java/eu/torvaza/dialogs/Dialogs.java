/*
 * Shows app dialogs: a self-closing notice, modal messages with up to three buttons, and a
 * password prompt that opens an activity. On API 17 and later, modal messages go through a static
 * queue of message texts and builders. Only the head of that queue is on screen. Its dismiss
 * listener removes it and shows the next one. A message whose text is already queued is not added
 * again. On older APIs each message is shown at once.
 */
package eu.torvaza.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import eu.torvaza.BaseApplication;
import eu.torvaza.common.R;
import eu.torvaza.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Dialogs {
	/**
	 * mMessages and mBuilders are parallel lists: index i of each belongs to the same pending
	 * dialog, and index 0 is the one on screen while mIsAnyDialogActive is true.
	 */
	private static List<String> mMessages;
	private static List<AlertDialog.Builder> mBuilders;
	/**
	 * Set when the queue head is shown and cleared by hideSync, so at most one queued dialog is
	 * visible at a time.
	 */
	private static boolean mIsAnyDialogActive = false;

	/**
	 * Bypasses the queue. The dialog is cancelable so the user can close it early, and a Timer
	 * dismisses it after 2000 ms. Cancelling the timer inside run lets its thread end after this
	 * single task.
	 */
	public static void ShowToast(Context context, String title, String msg) {

		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		alertBuilder.setCancelable(true);

		final AlertDialog dialog = alertBuilder.create();
		dialog.show();

		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				dialog.dismiss();
				t.cancel();
			}
		}, 2000);
	}

	public static void ShowError(Context context, String msg) {
		ShowError(context, msg, null);
	}

	/**
	 * The title is read from the app's string resources through the application singleton, so only
	 * the text and the listener vary.
	 */
	public static void ShowError(Context context, String msg, DialogInterface.OnClickListener onClick) {
		ShowMessage(context, BaseApplication.getInstance().getApplicationContext().getString(R.string.dialog_error_title), msg, onClick);
	}

	public static void ShowMessage(Context context, String title, String msg) {
		ShowMessage(context, title, msg, null);
	}

	/**
	 * Yes/no variant: the neutral slot gets empty text and a null listener, so only the positive
	 * and negative buttons appear.
	 */
	public static void ShowMessage(Context context, String title, String msg, DialogInterface.OnClickListener onOk_Click,
			DialogInterface.OnClickListener onCancel_Click) {

		ShowMessage(context, title, msg, BaseApplication.getInstance().getApplicationContext().getString(R.string.dialog_yes_button), onOk_Click,
				"", null,
						BaseApplication.getInstance().getApplicationContext().getString(R.string.dialog_no_button), onCancel_Click);
	}

	/**
	 * Single OK button. If onClick is null, the default no-op listener below still adds an OK
	 * button. Any exception is only printed.
	 */
	public static void ShowMessage(Context context, String title, String msg, DialogInterface.OnClickListener onClick) {
		try {
			ShowMessage(context, title, msg, BaseApplication.getInstance().getApplicationContext().getString(R.string.dialog_ok_button), onClick, null, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is not cancelable, so one of its buttons is the only way to close it.
	 */
	public static void ShowMessage(Context context, String title, String msg, String btn1Text, DialogInterface.OnClickListener btn1Click, String btn2Text,
			DialogInterface.OnClickListener btn2Click, String btn3Text, DialogInterface.OnClickListener btn3Click) {
		
		try {

			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

			alertBuilder.setTitle(title);
			alertBuilder.setMessage(msg);
			alertBuilder.setCancelable(false);

			// A button is added only when both its text and its listener are given. For example,
			// text "Retry" with a null listener is dropped.
			if (!TextUtils.isEmpty(btn1Text) && btn1Click != null)
				alertBuilder.setPositiveButton(btn1Text, btn1Click);
			if (!TextUtils.isEmpty(btn2Text) && btn2Click != null)
				alertBuilder.setNeutralButton(btn2Text, btn2Click);
			if (!TextUtils.isEmpty(btn3Text) && btn3Click != null)
				alertBuilder.setNegativeButton(btn3Text, btn3Click);

			// With no listener at all, the dialog would have no button and could not be closed.
			// This adds btn1Text as a positive button that does nothing but dismiss.
			if (btn1Click == null && btn2Click == null && btn3Click == null) {
				alertBuilder.setPositiveButton(btn1Text, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			}

			// The cast requires context to be an Activity. Any other Context throws a
			// ClassCastException, which the catch below prints, and no dialog is shown.
			if(((Activity)context).isFinishing())
		    {
		        // not safe to show dialog now!
				return;
		    }
			// AlertDialog.Builder.setOnDismissListener and Activity.isDestroyed both need API 17,
			// so queueing is only possible from there. Older devices show each dialog at once, and
			// several may stack.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// show dialog after last
				show_APIGT17(msg, alertBuilder);
			} else {
				// show dialog normal
				show_APILT17(alertBuilder);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Asks for a password in a non-cancelable dialog and opens activityToStart only when the typed
	 * text matches.
	 */
	public static void ShowPasswordDialog(final Context context, final Class<?> activityToStart, final String password) {
		final Dialog dialog = new Dialog(context);

		dialog.setTitle(BaseApplication.getInstance().getApplicationContext().getString(R.string.dialog_password_title));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_password);

		final TextView passwordView = (TextView) dialog.findViewById(R.id.dialog_password_value);
		final Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);

		((Button) dialog.findViewById(R.id.dialog_password_ok_button)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exact, case-sensitive string comparison against the expected password.
				if (passwordView.getText().toString().equals(password)) {
					dialog.dismiss();

					Intent i = new Intent(context, activityToStart);
					// With NO_HISTORY, the started activity is not kept in the back stack once the
					// user leaves it.
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					context.startActivity(i);
				} else {
					// On a wrong entry the field is cleared and shaken, and the dialog stays open
					// for another try.
					passwordView.setText("");
					passwordView.startAnimation(shakeAnimation);
				}
			}
		});

		((Button) dialog.findViewById(R.id.dialog_password_cancel_button)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Both lists are created lazily on first use and live for the whole process.
	 */
	private static List<String> getMessages(){
		if(mMessages == null)
			mMessages = new ArrayList<String>();
		
		return mMessages;
	}
	private static List<AlertDialog.Builder> getBuilders(){
		if(mBuilders == null)
			mBuilders = new ArrayList<AlertDialog.Builder>();
		
		return mBuilders;
	}

	/**
	 * Queues by message text. For example, with "A" on screen, a call with "B" adds B and waits. A
	 * second "A" is not added. Dismissing A runs hideSync, which removes A and shows B.
	 */
	private static void show_APIGT17(String msg, AlertDialog.Builder builder) {
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideSync();
			}
		});
		
		LogHelper.d("TEST", "msg: " + msg);
		
		showSync(); // first drops the dialog of an activity that is gone, so that its message can show again
		if(!getMessages().contains(msg)){
			
			LogHelper.d("TEST", "not exists");
			
			getMessages().add(msg);
			getBuilders().add(builder);
		}
		else
		{
			LogHelper.d("TEST", "exists");
		}
		
		// Shows the new head only if no queued dialog is currently active. Otherwise the entry
		// waits for the dismiss listener.
		showSync();
	}
	
	private static void show_APILT17(AlertDialog.Builder builder) {
		
		builder.show();	
		
		
	}
	
	/**
	 * Expects the head builder's context to wrap an Activity, because its base context is cast to
	 * Activity to check isDestroyed.
	 */
	private static void showSync()
	{
		if (getBuilders().size() > 0 && ((Activity) ((ContextWrapper) getBuilders().get(0).getContext()).getBaseContext()).isDestroyed()) {
			hideSync(); // its activity is gone: the dialog can't show, nor will its dismiss listener fire
			return;
		}
		if(! mIsAnyDialogActive){
			if(getBuilders().size() > 0){
				// The head is shown but not removed. It leaves the lists only when its dismiss
				// listener calls hideSync.
				getBuilders().get(0).show();
				mIsAnyDialogActive = true;
			}
		}
	}
	
	/**
	 * Removes index 0 from both lists together, keeping them aligned, then calls showSync. That
	 * call may return here again, so a run of heads whose activities are destroyed is dropped one
	 * by one until a live dialog shows or the queue empties.
	 */
	private static void hideSync()
	{
		getMessages().remove(0);
		getBuilders().remove(0);
		mIsAnyDialogActive = false;
		
		showSync();
	}
}
