/*
 * Runs a search screen driven by a subclass: each edit of the search box reaches
 * onSearchTextChanged, and the subclass answers through setResults, which feeds the adapter it
 * installed earlier with setAdapter. Tapping a result finishes with RESULT_OK and the item in the
 * result Intent, while Cancel finishes without setting a result. Both exits hide the keyboard and
 * skip the closing animation.
 */
package eu.torvaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import eu.torvaza.adapters.BaseSearchAdapter;
import eu.torvaza.common.R;

import java.io.Serializable;
import java.util.List;

/**
 * Base abstract class for search box activities
 */
public abstract class BaseSearchActivity<T extends Serializable> extends Activity {

    /**
     * Caches the four views looked up once in initializeViewHolder, so listeners reach them
     * without repeated findViewById calls.
     */
    private static class ViewHolder {
        BaseSearchEditText SearchBox;
        ImageButton ClearButton;
        Button CancelButton;
        ListView SearchResults;
    }

    private ViewHolder mViewHolder;

    /**
     * Default constructor
     */
    public BaseSearchActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_base_search);
        // Views are cached before listeners are attached, since initializeListeners dereferences
        // every ViewHolder field.
        this.initializeViewHolder();
        this.initializeListeners();
        // Asks for the soft keyboard to be shown when this window gets focus, so typing can start
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set the search results list.
     *
     * @param results The search result list.
     */
    @SuppressWarnings("unchecked")
    public void setResults(List<T> results) {
        // Throws a NullPointerException if setAdapter was not called first, since getAdapter then
        // returns null; the unchecked cast relies on that adapter having been set through
        // setAdapter.
        BaseSearchAdapter<T> adapter = (BaseSearchAdapter<T>) mViewHolder.SearchResults.getAdapter();
        adapter.setList(results);
    }

    /**
     * Set the search adapter. Adapter must be set
     * before calling {@link #setResults(java.util.List)}.
     *
     * @param adapter The adapter to be used.
     */
    public void setAdapter(BaseSearchAdapter<T> adapter) {
        mViewHolder.SearchResults.setAdapter(adapter);
    }

    /**
     * Fire when search text search has changed.
     *
     * @param text The search text.
     */
    public abstract void onSearchTextChanged(String text);

    /**
     * Initialize the listeners.
     */
    private void initializeListeners() {
        mViewHolder.SearchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty method
            }

            @Override
            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
                // Empty method
            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {
                // The full current text is sent on each change, so an empty string also reaches
                // onSearchTextChanged, for example after Clear.
                String text = mViewHolder.SearchBox.getText().toString();

                mViewHolder.ClearButton.setVisibility(text.length() != 0 ? View.VISIBLE : View.GONE);
                onSearchTextChanged(text);
            }
        });

        mViewHolder.SearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView tv, int action, KeyEvent event) {
                // Returning true consumes every editor action, such as the keyboard's search or
                // enter key, so no default action runs.
                return true;
            }
        });

        mViewHolder.ClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the box fires the text watcher, which hides the button and calls
                // onSearchTextChanged with an empty string.
                mViewHolder.SearchBox.setText("");
                mViewHolder.ClearButton.setVisibility(View.GONE);
            }
        });

        mViewHolder.CancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
                // Zero for both animations closes the screen with no transition.
                overridePendingTransition(0, 0);
            }
        });

        mViewHolder.SearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                Intent intent = new Intent();
                // The cast to Serializable holds because T extends Serializable; a caller that
                // used startActivityForResult receives the item under this key in the result
                // Intent.
                intent.putExtra("SEARCH_ACTION_SELECTED_ITEM"
                        , (Serializable) adapterView.getItemAtPosition(position));
                setResult(RESULT_OK, intent);
                hideKeyboard();
                finish();
                overridePendingTransition(0, 0);
            }
        });

    }

    /**
     * Hide the keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mViewHolder.SearchBox.getWindowToken(), 0);
    }

    /**
     * Initialize the view holder.
     */
    private void initializeViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }

        mViewHolder.SearchBox = findViewById(R.id.search_box_edit_view);
        // Gives the search box this activity, so releasing back while the box has focus finishes
        // the screen.
        mViewHolder.SearchBox.setActivity(this);
        mViewHolder.ClearButton = findViewById(R.id.search_box_clear_button);
        // Starts hidden because the box is empty; the text watcher shows it once text is typed.
        mViewHolder.ClearButton.setVisibility(View.GONE);
        mViewHolder.CancelButton = findViewById(R.id.search_box_cancel_button);
        mViewHolder.SearchResults = findViewById(R.id.search_box_results_list);
    }
}
