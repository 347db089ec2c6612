package eu.torvaza.components.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.torvaza.BaseApplication;
import eu.torvaza.adapters.BaseSearchAdapter;
import eu.torvaza.common.R;
import eu.torvaza.components.progressdialog.ProgressDialogComponent;
import eu.torvaza.utils.AppUtils;

import java.util.List;

/**
 * This class is responsible for Search Component
 */
public class SearchComponent extends LinearLayout {

	/** private members */
	private EditText mSearchEditText;

	private ProgressDialogComponent mProgressDialog;
	private boolean mIsProgressActive;
	private Button mCancelButton;
	private ImageButton mClearButton;
	private Button mBtnLeft, mBtnRight;
	private ListView mResultsListView;
	private SearchButtonComponent mSearchButtonComponent;

	/** protected attributes */
	protected final String mAndroidAttributeNameSpace = "http://schemas.android.com/apk/res/android";

	// OnSearchTextChanged event, used to respond to text changing
	OnSearchTextChangedListener mOnSearchTextChangedListener;
	// OnItemSelected event, used when user select item from the result list
	OnItemSelectedListener mOnItemSelectedListener;

	// OnDoneClicked event, used when user click the done button
	OnDoneClickedListener mOnDoneClickedListener;

	// OnSearchTryAgain event, used when user click the button to try again
	// search in empty state
	OnSearchTryAgainListener mOnSearchTryAgainListener;

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public SearchComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor preview nothing is inflated and no listeners are set. This means
		// setButtonsToKeyboard would then fail.
		if (!isInEditMode()) {
			// inflate layout
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated with this view as its parent, so its children become children
			// of this component.
			inflater.inflate(R.layout.search_component, this);
			requestLayout();
			// initialize identifier
			this.setId(R.id.search_component);
			// Vertical Linear Layout for having the search box
			// component
			this.setOrientation(VERTICAL);

			// From 2.3 the list shows the empty view only when it has no items. Below 2.3 the
			// empty view stays hidden. Either way it starts hidden below.
			if (AppUtils.isVersionGreaterThanOrEqualTo(BaseApplication.getInstance()
					.getApplicationContext(), "2.3")) {
				// Show/hide the no results found view
				this.getResultsListView().setEmptyView(findViewById(android.R.id.empty));
			} else {
				findViewById(android.R.id.empty).setVisibility(View.GONE);
			}

			// line to hide the no results found view
			findViewById(android.R.id.empty).setVisibility(View.GONE);
			// initialize the listeners
			this.initializeListeners();
		}
	}

	/**
	 * Initialize the listeners on the events of search and done
	 */
	@Override
	protected void onAttachedToWindow() {
		// The context must be an Activity. Its implemented interfaces replace listeners set
		// earlier through the setters.
		super.onAttachedToWindow();

		// get context
		Activity context = (Activity) getContext();

		// listen to search event
		if (context instanceof OnSearchTextChangedListener) {
			mOnSearchTextChangedListener = (OnSearchTextChangedListener) context;
		}

		// listen to selection event
		if (context instanceof OnItemSelectedListener) {
			mOnItemSelectedListener = (OnItemSelectedListener) context;
		}

		// listen to done event
		if (context instanceof OnDoneClickedListener) {
			mOnDoneClickedListener = (OnDoneClickedListener) context;
		}

		// listen to try again event
		if (context instanceof OnSearchTryAgainListener) {
			mOnSearchTryAgainListener = (OnSearchTryAgainListener) context;
		}
	}

	/**
	 * when user clicked somewhere on the touch screen,
	 * the underlying methods in the motion event will
	 * pass back any mouse/finger clicked events.
	 * If the touch screen was hit,the super method
	 * associated with this event will return true.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// call super method and assign mouse feedback to a boolean
		boolean mouseInputOccured = super.dispatchTouchEvent(ev);

		// check if the touch screen was actually hit
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// assign custom class to get the current focus
			// of the form
			Activity context = (Activity) getContext();
			// This may be null; the instanceof check below then skips the keyboard handling.
			View v = context.getCurrentFocus();

			// if the current focus is an instance of
			// EditText, we can call its existing methods
			// to identify if the user touch is within its
			// boundaries
			if (v instanceof EditText) {
				// create an array containing the X & Y of
				// the user's mouse click
				int viewCoords[] = new int[2];

				// pass the mouse coordinates into the array
				v.getLocationOnScreen(viewCoords);

				// get the position of the touch event
				// with respect to the viewport of the
				// element
				float touchX = ev.getRawX() + v.getLeft() - viewCoords[0];
				// Screen coordinates are moved into the EditText's parent space to compare with
				// its left, top, right and bottom. For example, raw X 300, screen left 250 and
				// left 20 give 70.
				float touchY = ev.getRawY() + v.getTop() - viewCoords[1];

				// check if the mouse is down and the
				// current touch event coordinates are < or > of the
				// current control. If yes, then the mouse press happened outside of the EditText
				if ((ev.getAction() == MotionEvent.ACTION_DOWN)
						&& (touchX < v.getLeft() || touchX > v.getRight() || touchY <
								v.getTop() || touchY > v.getBottom())) {
					// close the open virtual keyboard
					InputMethodManager imm = (InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// The keyboard closes when a touch falls outside the focused EditText. The
					// touch is still delivered, since super's result is returned unchanged.
					imm.hideSoftInputFromWindow(context.getWindow().getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		}

		// return the result of the super method
		return mouseInputOccured;
	}

	/**
	 * Set the listeners of events
	 * 
	 * @param onSearchTextChangedListener
	 */
	public void setOnSearchTextChangedListener(OnSearchTextChangedListener
			onSearchTextChangedListener) {
		this.mOnSearchTextChangedListener = onSearchTextChangedListener;
	}

	/**
	 * Set the listeners of events
	 * 
	 * @param onSearchTryAgainListener
	 */
	public void setOnSearchTryAgainListener(OnSearchTryAgainListener onSearchTryAgainListener) {
		this.mOnSearchTryAgainListener = onSearchTryAgainListener;
	}

	/**
	 * Set the listeners of events
	 * 
	 * @param onItemSelectedListener
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.mOnItemSelectedListener = onItemSelectedListener;
	}

	/**
	 * Set the listeners of events
	 * 
	 * @param onDoneClickedListener
	 */
	public void setOnDoneClickedListener(OnDoneClickedListener onDoneClickedListener) {
		this.mOnDoneClickedListener = onDoneClickedListener;
	}

	/**
	 * Get the generic list across the listView results
	 * 
	 * return: List list
	 */
	public List getResults() {
		if (this.getResultsListView().getAdapter() != null) {
			// The adapter must be a BaseSearchAdapter. Without an adapter this returns null.
			return ((BaseSearchAdapter) this.getResultsListView().getAdapter()).getList();
		} else {
			return null;
		}
	}

	/**
	 * Set the generic list to the listView results
	 * 
	 * @param list
	 */
	public void setResults(List list) {
		// Without an adapter the list is ignored.
		if (this.getResultsListView().getAdapter() != null) {
			((BaseSearchAdapter) this.getResultsListView().getAdapter()).setList(list);
		}
	}

	/**
	 * Set the adapter to the ListView
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseSearchAdapter<?> adapter) {
		this.getResultsListView().setAdapter(adapter);
	}

	/**
	 * Clears the search text, the results and the adapter
	 */
	public void clear() {
		// Clearing the text fires the text watcher. That hides the clear button and reports an
		// empty string to the text listener. Results are cleared before the adapter is removed,
		// because setResults does nothing without one.
		this.getSearchEditText().setText("");
		this.setResults(null);
		this.setAdapter(null);
	}

	/**
	 * Hides the edit search box from the user
	 */
	public void hideSearchBox() {
		findViewById(R.id.search_box_wrapper).setVisibility(View.GONE);
	}

	/**
	 * Hides the cancel button
	 */
	public void hideCancelButton() {
		this.getCancelButton().setVisibility(View.GONE);
	}

	/**
	 * Displays a progress indicator to the user without any text message
	 */
	public void showProgress() {
		// A null message hides the dialog's text view.
		this.showProgress(null);
	}

	/**
	 * Displays a progress indicator to the user.
	 * If the text is empty, no progress message is displayed
	 */
	public void showProgress(String text) {
		// While active, repeat calls only update the message. The dialog is created once and
		// reused, and needs an Activity context.
		if (!mIsProgressActive) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialogComponent((Activity) this.getContext());
			}
			mProgressDialog.setText(text);

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}

			mIsProgressActive = true;
		} else {
			// just in case the text has to be updated
			mProgressDialog.setText(text);
		}
	}

	/**
	 * Hides the progress indicator.
	 */
	public void hideProgress() {
		if (mProgressDialog != null) {
			// The flag is reset even when no dialog was ever created.
			mProgressDialog.dismiss();
		}

		mIsProgressActive = false;
	}

	/**
	 * this method is responsible for initializing the listeners
	 */
	private void initializeListeners() {
		View footerLayout = findViewById(R.id.footer_search_layout);

		// The footer must contain both buttons. setButtonsToKeyboard relies on them being found
		// here.
		mBtnLeft = (Button) footerLayout.findViewById(R.id.btnLeft);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input type is switched before the keyboard is forced open, so it opens in
				// text mode. The right button does the same with number mode.
				getSearchEditText().setInputType(InputType.TYPE_CLASS_TEXT);
				InputMethodManager imm = (InputMethodManager) ((Activity) SearchComponent.this.
						getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(SearchComponent.this.getSearchEditText(), InputMethodManager.SHOW_FORCED);
			}
		});
		mBtnRight = (Button) footerLayout.findViewById(R.id.btnRight);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSearchEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				InputMethodManager imm = (InputMethodManager) ((Activity) SearchComponent.this.
						getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(getSearchEditText(), InputMethodManager.SHOW_FORCED);
			}
		});

		// These labels set in code replace any text from the layout.
		mBtnLeft.setText("ABC");
		mBtnRight.setText("123");

		// set listeners to the clicks
		if (this.findViewById(R.id.search_box_wrapper) != null) {
			this.findViewById(R.id.search_box_wrapper).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// change focus to searchbox
					getSearchEditText().requestFocus();
				}
			});
		}

		// check if the search edit text is not null
		if (this.getSearchEditText() != null) {
			// set listener when the user type anything inside the search edit text
			this.getSearchEditText().addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// This defaults to an empty string, so the listener never receives null.
					String text = "";

					// check if the search box contains some information
					if (getSearchEditText() != null && getSearchEditText().getText() != null) {
						text = getSearchEditText().getText().toString();
					}

					// check if the clear button is empty
					if (getClearButton() != null) {
						// The clear button is shown only while the box has text.
						getClearButton().setVisibility(text.length() != 0 ? View.VISIBLE : View.GONE);
					}

					// check if there is any listener for the event of searching
					if (mOnSearchTextChangedListener != null) {
						// fire the method with the information of the edit box
						// to the activity that has implemented the interface
						mOnSearchTextChangedListener.onSearchTextChanged(text);
					}
				}
			});

			// set listener on enter to do the search
			this.getSearchEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// check if user click the done button
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// hide the keyboard
						Activity context = (Activity) getContext();
						InputMethodManager imm = (InputMethodManager) context.getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(context.getWindow().getCurrentFocus()
								.getWindowToken(), 0);
						// search box listener
						if (getSearchButtonComponent() != null) {
							// close search button component and show the normal state
							getSearchButtonComponent().close(getSearchButtonComponent().
									getSearchComponentMaxHeight());
						}

						// check if there is any listener for the event done clicked
						if (mOnDoneClickedListener != null) {
							// fire the method with searched string on the
							// activity has implemented the interface
							mOnDoneClickedListener.onDoneClicked(v.getText().toString());

							// The action counts as handled only when a done listener exists.
							// Otherwise false lets the editor's default handling run.
							return true;
						}
					}

					return false;
				}

			});
		}

		// check if the clear button has initialized
		if (this.getClearButton() != null) {
			// set listener when the user click the button clear
			this.getClearButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting empty text also fires the text watcher, which reports an empty
					// string to the text listener.
					getSearchEditText().setText("");
					// hide the clear button
					getClearButton().setVisibility(View.GONE);
					// get focus from the edit box
					getSearchEditText().requestFocus();
				}
			});
		}

		// check if the button cancel has initializing
		if (this.getCancelButton() != null) {
			// set listener when the user click the button cancel
			this.getCancelButton().setOnClickListener(new OnClickListener() {
				// With no search button in the activity, the component is treated as its own
				// activity. Cancel then finishes it with no transition animation.
				@Override
				public void onClick(View v) {
					// get the context
					Activity context = (Activity) getContext();

					// listener for the search button component
					if (getSearchButtonComponent() != null) {
						// fire method with informing the search button component to close the component
						getSearchButtonComponent().close(getSearchButtonComponent().
								getSearchComponentMaxHeight());
					} else {
						// fire finish of the activity of search component
						context.finish();
						// cancel any pending animations
						context.overridePendingTransition(0, 0);
					}
				}
			});
		}

		// check if the results list view was initialized
		if (this.getResultsListView() != null) {
			// set listener when the user click on some item on the list
			this.getResultsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// The search closes before the selected item is passed on.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// check if has assigned searchButtonComponent
					if (getSearchButtonComponent() != null) {
						// close search button component and show the normal state
						getSearchButtonComponent().close(getSearchButtonComponent().
								getSearchComponentMaxHeight());
					}

					// check if there is any listener for the event of item selected
					if (mOnItemSelectedListener != null) {
						// fire the method with the selected item from the list
						// to the activity that has implemented the interface
						mOnItemSelectedListener.onItemSelected(parent.getItemAtPosition(position));
					}
				}
			});
		}

		// set listener on no items view
		findViewById(android.R.id.empty).setOnClickListener(new OnClickListener() {
			// The retry gets the current search text.
			@Override
			public void onClick(View v) {
				// check if there is any listener for the event of
				// on try again selected
				if (mOnSearchTryAgainListener != null) {
					// fire the method with the searched string to
					// the activity that has implemented the interface
					mOnSearchTryAgainListener.onSearchTryAgain(getSearchEditText().getText().
							toString());
				}
			}
		});

		// Below 2.3 the empty view stays hidden, so its click listener above is never reached.
		if (!AppUtils.isVersionGreaterThanOrEqualTo(BaseApplication.getInstance().
				getApplicationContext(), "2.3")) {
			// hide the empty result listView
			findViewById(android.R.id.empty).setVisibility(View.GONE);
		}
	}

	/**
	 * Getters/setters
	 * 
	 * @return mSearchEditText : EditText
	 */
	public EditText getSearchEditText() {
		// Only a found view is cached, so a missing view is looked up again on the next call. The
		// other getters work the same way.
		if (mSearchEditText == null) {
			View v = this.findViewById(R.id.search_box_edit_view);
			if (v != null) {
				mSearchEditText = (EditText) v;
			}
		}

		return mSearchEditText;
	}

	/**
	 * this getter is responsible for retrieving the clear button
	 * 
	 * @return mClearButton: ImageButton
	 */
	private ImageButton getClearButton() {
		if (mClearButton == null) {
			View v = this.findViewById(R.id.search_box_clear_button);

			if (v != null) {
				mClearButton = (ImageButton) v;
			}
		}

		return mClearButton;
	}

	/**
	 * this getter is responsible for retrieving the cancel button
	 * 
	 * @return mCancelButton: Button
	 */
	private Button getCancelButton() {
		if (mCancelButton == null) {
			View v = this.findViewById(R.id.search_box_cancel_button);

			if (v != null) {
				mCancelButton = (Button) v;
			}
		}

		return mCancelButton;
	}

	/**
	 * this getter is responsible for retrieving the results list view
	 * 
	 * @return mResultsListView: ListView
	 */
	public ListView getResultsListView() {
		if (mResultsListView == null) {
			View view = this.findViewById(R.id.search_box_results_list);
			if (view != null) {
				mResultsListView = (ListView) view;
			}
		}

		return mResultsListView;
	}

	/**
	 * this getter is responsible for retrieving the search button component
	 * 
	 * @return mSearchButtonComponent: SearchButtonComponent
	 */
	private SearchButtonComponent getSearchButtonComponent() {
		if (mSearchButtonComponent == null) {
			// This searches the whole activity, not this component. It returns null when the
			// activity has no search button, and callers then take their fallback path.
			View view = ((Activity) getContext()).findViewById(R.id.search_button_component);
			if (view != null) {
				mSearchButtonComponent = (SearchButtonComponent) view;
			}
		}

		return mSearchButtonComponent;
	}

	/**
	 * OnSearchTextChangedListener interface
	 */
	public interface OnSearchTextChangedListener {

		/**
		 * this method is responsible for responding to text changing event
		 * 
		 * @param value
		 */
		public void onSearchTextChanged(String value);
	}

	/**
	 * OnItemSelectedListener interface
	 */
	public interface OnItemSelectedListener {

		/**
		 * this method is responsible for responding to item selection event
		 * 
		 * @param items
		 */
		public void onItemSelected(Object items);
	}

	/**
	 * OnDoneClickedListener interface
	 */
	public interface OnDoneClickedListener {

		/**
		 * this method is responsible for responding to done clicked event
		 * 
		 * @param value
		 */
		public void onDoneClicked(String value);
	}

	/**
	 * OnSearchTryAgainListener interface
	 */
	public interface OnSearchTryAgainListener {

		/**
		 * this method is responsible for responding to search try again event
		 * 
		 * @param value
		 */
		public void onSearchTryAgain(String value);
	}

	/**
	 * A null argument throws a NullPointerException when unboxed.
	 */
	public void setButtonsToKeyboard(Boolean visible) {
		if (visible) {
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.VISIBLE);
		} else {
			mBtnLeft.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.GONE);
		}
	}
}
