/*
 * Lets the user pick roles from a list fetched by RoleListData and returns the choice to the
 * calling activity. initialize reads the intent extras first, so the default role id and the
 * earlier selection are ready when LoadRoleListTask's onPostExecute builds the
 * SelectionListAdapter. The role matching the default id is flagged as one that must be selected,
 * and roles from the incoming ROLE_LIST are pre-selected. Done returns the adapter's selected
 * items as an array under ROLE_LIST with RESULT_OK.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import eu.torvaza.components.navigationbar.NavigationBarComponent;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.adapters.SelectionListAdapter;
import nl.ralvetec.mobile.library.data.RoleListData;
import nl.ralvetec.mobile.library.models.RoleModel;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

public class BaseRoleListActivity extends BaseActivity {
    private ListView mListview;
    List<RoleModel> mSelectedRoleList = new ArrayList<RoleModel>();
    private int mDefaultSelectedRoleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateEx(android.os.Bundle savedInstanceState) {
        setContentView(R.layout.base_role_list_activity);
        initialize();

        new LoadRoleListTask().execute();
    }

    private void initialize() {
    	mListview = (ListView) findViewById(R.id.mainListView);
    	
    	NavigationBarComponent navBar = getNavigationBar();
    	navBar.getTitle().setText(R.string.Common_Roles);
    	
    	// A back button appears only when the caller passes a string resource id under
    	// RETURN_TITLE. Without it, Done is the only button that returns a result.
    	if (Extras.get("RETURN_TITLE") != null) {
    		Button btnBack = addBackButtonToNavigationBar(Extras.getInt("RETURN_TITLE"));
    		btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
    			
    		});
    	}
    	
    	if (Extras.get("TITLE") != null) {
    		navBar.getTitle().setText(Extras.getString("TITLE"));
    	}
    	
    	Button btnDone = addRightButtonToNavigationBar(R.string.Common_Done);
    	btnDone.setText(R.string.Common_Done);
    	btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectionListAdapter adapter = (SelectionListAdapter)
						mListview.getAdapter();
				List<SelectionItemModel> selectedRoles = adapter.getSelectedItemsList();
				
				// Returning an array lets the same ROLE_LIST value be read back by initialize when
				// the caller starts this activity again with it.
				SelectionItemModel[] roleList = new SelectionItemModel[selectedRoles.size()];
				roleList = selectedRoles.toArray(roleList);
				
				Intent intent = new Intent();
				intent.putExtra("ROLE_LIST", roleList);
				setResult(RESULT_OK, intent);
				
				finish();
			}
		});
    	
    	// 0 means no role id was passed, and the authenticated user's own role becomes the
    	// default.
    	mDefaultSelectedRoleId = Extras.getInt("ROLE_ID", 0);
    	
    	if (mDefaultSelectedRoleId == 0)
    		mDefaultSelectedRoleId = T4CBaseApplication.getInstance().getAuthenticatedUser().Role.Id;
    	
        if (Extras.get("ROLE_LIST") != null) {
			// Each element is cast to SelectionItemModel and rebuilt as a RoleModel from its id
			// and text.
			Object[] array = (Object[]) Extras
					.getSerializable("ROLE_LIST");

			mSelectedRoleList.clear();
			for (Object item : array) {
				mSelectedRoleList.add(new RoleModel(((SelectionItemModel) item).getId(), ((SelectionItemModel) item).getText()));
			}
		}
    }
    
    protected class LoadRoleListTask extends BaseAsyncTask<Void, Void, List<RoleModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<RoleModel> doInBackground(Void... params) {
			try {
				return new RoleListData().getList();
			} catch (Exception exception) {
				// The failure is only stored; no progress indicator or message is shown, and
				// onPostExecute then leaves the list without an adapter.
				Exception = exception;
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(List<RoleModel> result) {
			super.onPostExecute(result);

			if (Exception == null && result != null && !result.isEmpty()) {
				List<SelectionItemModel> selectionList = new ArrayList<SelectionItemModel>();
				
				
				for (int i=0; i < result.size(); i++) {
					SelectionItemModel model = result.get(i).toSelectionItem();
					
					// Exactly the fetched role whose Id equals the default id is flagged as one
					// that must be selected.
					if (mDefaultSelectedRoleId == result.get(i).Id) {
						model.setMustSelected(true);
					}
					
					selectionList.add(model);
				}
				
				// Every earlier selection is compared by id with every fetched entry, so an id
				// missing from the fetched list is simply dropped.
				if (mSelectedRoleList !=null && mSelectedRoleList.size() > 0 ) {
					for (RoleModel selectedModel : mSelectedRoleList) {
						for (int j =0; j< selectionList.size(); j++) {
							if (selectedModel.Id == selectionList.get(j).getId()) {
								selectionList.get(j).setSelected(true);
							}
						}
					}
					
				}
				
				
				SelectionListAdapter adapter = new SelectionListAdapter(
						BaseRoleListActivity.this, selectionList, true);

				mListview.setAdapter(adapter);
				mListview.setOnItemClickListener(adapter);
			}
		}
    }
    
}
