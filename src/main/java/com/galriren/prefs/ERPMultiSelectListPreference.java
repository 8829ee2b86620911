/*
 * Shows a MultiSelectListPreference as a custom dialog with a checkable list and its own OK and
 * cancel buttons, saving the checked rows only on OK. onCreateDialogView builds the list and keeps
 * it in lListView. onPrepareDialogBuilder uses that list to check the rows already saved, so it
 * relies on DialogPreference creating the view before preparing the builder. onDialogClosed
 * gathers the checked rows into a new set and stores it through setValues.
 */
package com.galriren.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.util.HashSet;
import java.util.Set;

public class ERPMultiSelectListPreference extends MultiSelectListPreference implements AdapterView.OnItemClickListener{

	private int mClickedDialogEntryIndex;
	private SparseBooleanArray mCheckedValuesArray ;
	private AlertDialog.Builder mBuilder;
	private Context context = null;
	/**
	 * Built by onCreateDialogView and read when the dialog is prepared and closed; it is null
	 * until the dialog view exists.
	 */
	private ListView lListView;

	
	public ERPMultiSelectListPreference(Context context) {
		super(context);
		this.context = context;
	}
	
	public ERPMultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
    @Override
    protected View onCreateDialogView() {
       
    	//Definir la vista
		View view = View.inflate(getContext(), R.layout.preference_multiselectlistpreference, null);
		lListView = (ListView) view.findViewById(android.R.id.list);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.preference_listitem, getEntries());
		Button bt_ok = (Button)view.findViewById(R.id.pref_bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The builder's own buttons are removed, so this button is what commits the
				// checked rows.
				onDialogClosed(true);
				getDialog().dismiss();
				
			}
		});
		
		Button bt_cancel = (Button)view.findViewById(R.id.pref_bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDialogClosed(false);
				getDialog().dismiss();
				
			}
		});
		
		lListView.setAdapter(adapter);
		lListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lListView.setOnItemClickListener(this);
		return view;
    }
    
	@Override 
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		ERPMobile.bdPrefs.getString("formato_defecto_factura_bixolon", "");

        Set<String> newSet = new HashSet<String>();       
        // A default given as a single string is wrapped in a one-element set, so "A" becomes
        // {"A"}, because the parent keeps its value as a set.
        if(defaultValue instanceof String) {
        	newSet.add((String)defaultValue);
        	defaultValue = newSet;
        }

		super.onSetInitialValue(restoreValue, defaultValue);
		
	}
	

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (getEntries() == null || getEntryValues() == null) {
            // Entry(Values) array are empty!
            super.onPrepareDialogBuilder(builder);
            return;
        }

        // Rows are matched by their displayed entry text, the same text onDialogClosed saves, so a
        // row is checked when its text is in the saved set.
        for (int n = 0; n < lListView.getAdapter().getCount(); n++) {
        	String sValue = lListView.getAdapter().getItem(n).toString();
        	if (getValues().contains(sValue)) {
        		lListView.setItemChecked(n, true);
            }
        }
        
    	LayoutInflater inflater = (LayoutInflater)ERPMobile.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflater.inflate(R.layout.preference_title, null);
        TextView tv_title = (TextView)titleView.findViewById(R.id.pref_tv_titulo);
        tv_title.setText(getTitle());
        builder.setCustomTitle(titleView);
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
	}
	  
    @Override
    protected void onDialogClosed(boolean positiveResult) {

		// Rows unchecked again may stay in this array with false, hence the valueAt test below.
		mCheckedValuesArray = lListView.getCheckedItemPositions();
       
    	if (positiveResult && getEntryValues() != null) {
        	
        	Set<String> newSet = new HashSet<String>();
            for (int i = 0; i < mCheckedValuesArray.size(); i++) {
                if (mCheckedValuesArray.valueAt(i) == true) {
                    // The set receives the row's displayed entry text, not getEntryValues(). With
                    // entries A, B, C and rows 0 and 2 checked, it becomes {A, C}.
                    Object  obj = lListView.getItemAtPosition(mCheckedValuesArray.keyAt(i));

                    newSet.add(obj.toString());
                }
            }
            
            
        	// A change listener returning false leaves the saved set unchanged.
        	if (callChangeListener(newSet)) {
                setValues(newSet);
        	}
        	
        }				
        
    }	  
	    
	/**
	 * In multiple-choice mode the ListView toggles each row itself; checked rows are read only
	 * when the dialog closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		lListView.getCheckedItemPositions();
	}	   
		
}
