/*
 * Lets the user pick an animal from a searchable list and returns it to the calling activity as
 * the result. onCreate starts GetAnimalListTask, which loads the list through Caching off the UI
 * thread, stores it in mAnimals and gives it to AnimalAdapter. Typing filters mAnimals by name or
 * user number. Choosing a result, or confirming a number that equals an animal's user number,
 * finishes the activity with that AnimalModel under the "SEARCH_ACTION_SELECTED_ITEM" extra. A
 * retry clears the cached list, reloads it and applies the filter text again.
 */
package nl.ralvetec.mobile.library.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import eu.torvaza.adapters.BaseSearchAdapter;
import eu.torvaza.components.search.SearchComponent;
import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.models.AnimalModel;

public class AppMenuSearchActivity extends Activity
implements SearchComponent.OnSearchTextChangedListener, SearchComponent.OnItemSelectedListener, SearchComponent.OnDoneClickedListener,
SearchComponent.OnSearchTryAgainListener {
	/**
	 * Stays null until the first load succeeds; the filter and onDoneClicked both read it.
	 */
	private List<AnimalModel> mAnimals;
	private SearchComponent mSearchComponent = null;

	// ------------------------------------------------------------------------
	// Activity methods
	// ------------------------------------------------------------------------

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_menu_search_activity);

		getSearchComponent().getResultsListView().setBackgroundResource(R.drawable.menu_item_background);
		getSearchComponent().setOnSearchTryAgainListener(this);

		// No filter argument is passed here, so onPostExecute only installs the adapter and does
		// not filter.
		new GetAnimalListTask().execute();
	}
	
	/**
	 * Looks the view up lazily and caches it. If the layout has no R.id.search_component it
	 * returns null, and the next call looks again.
	 */
	public SearchComponent getSearchComponent()
	{
		if (mSearchComponent == null)
		{
			View view = findViewById(R.id.search_component);
			
			if (view != null)
				mSearchComponent = (SearchComponent)view;
		}
		
		return mSearchComponent;
	}

	/**
	 * An empty filter shows all of mAnimals, passing the same list object rather than a copy.
	 * Animals with a name, when the user's DisplayCowName is true, are matched on name in lower
	 * case if the input type is text, and on user number otherwise. All other animals are matched
	 * on user number as a substring, so "12" matches 312 and 1204.
	 */
	@Override
	public void onSearchTextChanged(final String filterText) {
		// Filtering before the load finishes gives an empty result instead of a
		// NullPointerException.
		if (mAnimals == null) mAnimals = new ArrayList<AnimalModel>();
		List<AnimalModel> results = new ArrayList<AnimalModel>();

		if (!TextUtils.isEmpty(filterText))
		{
			for (AnimalModel animal : mAnimals)
            {
			    LogHelper.d("TEST", "AppMenu: " + T4CBaseApplication.getInstance().getAuthenticatedUser());
			    if (eu.torvaza.utils.TextUtils.isNotEmpty(animal.name) && T4CBaseApplication.getInstance().getAuthenticatedUser() != null &&
			            T4CBaseApplication.getInstance().getAuthenticatedUser().getDisplayCowName())
                {
				    // The comparison is exact, so a text input type with extra variation flags
				    // takes the number branch.
				    if (getSearchComponent().getSearchEditText().getInputType() == InputType.TYPE_CLASS_TEXT)
                    {
					    if (String.valueOf(animal.name.toLowerCase()).contains(filterText.toLowerCase()) ) results.add(animal);
                    }
				    else
                    {
					    if (String.valueOf(animal.UserNumber).contains(filterText) ) results.add(animal);
                    }
                }
				else
				{
					if (String.valueOf(animal.UserNumber).contains(filterText) ) results.add(animal);
				}
			}
		}
		else
		{
			results = mAnimals;
		}

		getSearchComponent().setResults(results);
	}

	@Override
	public void onItemSelected(final Object selectedItem) {
		openAnimal((AnimalModel)selectedItem);
	}

	/**
	 * Parses the text as an int and opens the first animal whose UserNumber equals it, so "0042"
	 * opens number 42. Non-numeric text or an unloaded list raises an exception, which is caught,
	 * so nothing happens.
	 */
	@Override
	public void onDoneClicked(String searchText) {
		try
		{
			final int cowNumber = Integer.parseInt(searchText);

			for(AnimalModel animal : mAnimals)
			{
				if (animal.UserNumber == cowNumber)
				{
					openAnimal(animal);
					break;
				}
			}
		}
		catch (Exception exp)
		{
		}
	}

	/**
	 * The result is set before finish() so the caller receives it. overridePendingTransition(0, 0)
	 * after finish() turns off the closing animation.
	 */
	private void openAnimal(AnimalModel animal)
	{
		Intent data = new Intent();
		data.putExtra("SEARCH_ACTION_SELECTED_ITEM", animal);
		setResult(RESULT_OK, data);
		finish();

		overridePendingTransition(0, 0);
	}

	@Override
	public void onSearchTryAgain(String filterText) {
		// Clear Animal List
		Caching.clearCachedAnimalList(true);
		// The filter text goes to the task so it can be applied again once the fresh list arrives.
		new GetAnimalListTask().execute(filterText);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// ------------------------------------------------------------------------
	// Animal methods
	// ------------------------------------------------------------------------

	private class GetAnimalListTask extends AsyncTask<String, Void, List<AnimalModel>>
	{
		/**
		 * Written on the background thread and read in onPostExecute. Inside this class, the name
		 * Exception in an expression means this field, not the type.
		 */
		protected Exception Exception;
		/**
		 * Set in doInBackground and used in onPostExecute to apply the filter again after a retry.
		 */
		String mFilter;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			getSearchComponent().showProgress();
		}

		/**
		 * On failure it keeps the exception and returns null, so onPostExecute decides by the
		 * field, not by the result.
		 */
		@Override
		protected List<AnimalModel> doInBackground(
				String... params) {
			// Get param(s)

			mFilter = params != null && params.length > 0 ? params[0] : null;
			try
			{
				return Caching.getAnimalList();
			}
			catch (Exception exp)
			{
				Exception = exp;
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<AnimalModel> result) {
			// The progress view is left as it is, because the activity is already closing.
			if (isFinishing())
			{
				// Activity is finished. No need to show dialogs and alerts.
				return;
			}

			getSearchComponent().hideProgress();
			super.onPostExecute(result);

			if (Exception != null)
			{
				if (Exception instanceof ResponseException)
				{
					// CheckException handles the error first. If the ResponseException still
					// carries data, that data is used as the animal list.
					BaseData.CheckException(AppMenuSearchActivity.this, Exception);

					if (Exception != null &&
							Exception instanceof ResponseException &&
							((ResponseException)Exception).getData() != null)
					{
						result = (List<AnimalModel>)((ResponseException)Exception).getData();
						Exception = null;

						// Re-entering with Exception cleared sends this second pass into the
						// success branch, which ends the recursion.
						onPostExecute(result);
						return;
					}
				}
				else
				{
					Dialogs.ShowError(AppMenuSearchActivity.this, Exception.getMessage());
					LogHelper.d("TEST", "AppMenuSearch " + Exception.getMessage());
				}
			}
			else
			{
				// On success the list is stored, the adapter is installed and the soft keyboard is
				// shown on the search field.
				AppMenuSearchActivity.this.mAnimals = result;
				getSearchComponent().setAdapter(new AnimalAdapter(AppMenuSearchActivity.this, mAnimals));

				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getSearchComponent().getSearchEditText(), 0);

				if (!TextUtils.isEmpty(mFilter))
					onSearchTextChanged(mFilter);
			}
		}
	}

	// ------------------------------------------------------------------------
	// Animal Adapter
	// ------------------------------------------------------------------------

	private class AnimalAdapter extends BaseSearchAdapter<AnimalModel>
	{
		public AnimalAdapter(Context context, List<AnimalModel> list) {
			super(context, list);
		}

		/**
		 * Reuses the row's ViewHolder from its tag when convertView is recycled. With a name and
		 * DisplayCowName true, animal 42 named "Bella" reads "42-Bella"; otherwise it reads "42".
		 * It relies on mSearchComponent already being set in onCreate. Each bound row also sets
		 * the keyboard buttons, so the row bound last decides their state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.app_menu_search_list_cow_item, null);

				holder = new ViewHolder();
				holder.CowUserNumber = (TextView)convertView.findViewById(R.id.cow_user_number);

				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder)convertView.getTag();

			AnimalModel animal = getItem(position);

			if (!TextUtils.isEmpty(animal.name)
					&& T4CBaseApplication.getInstance().getAuthenticatedUser() != null
					&& T4CBaseApplication.getInstance().getAuthenticatedUser().DisplayCowName != null
					&& T4CBaseApplication.getInstance().getAuthenticatedUser().DisplayCowName)
			{
				mSearchComponent.setButtonsToKeyboard(true);
				holder.CowUserNumber.setText(String.format("%s-%s", animal.UserNumber, animal.name));
			}
			else
			{
				mSearchComponent.setButtonsToKeyboard(false);
				holder.CowUserNumber.setText(String.valueOf(animal.UserNumber));
			}

			return convertView;
		}

		/**
		 * Keeps the TextView per row view, so findViewById runs only when a row is inflated.
		 */
		private class ViewHolder
		{
			TextView CowUserNumber;
		}
	}
}
