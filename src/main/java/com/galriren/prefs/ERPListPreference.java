/*
 * Shows a ListPreference as a custom dialog with its own title and no standard buttons, where
 * tapping a row saves that choice and closes the dialog at once. onPrepareDialogBuilder records
 * the index of the stored value and sets the custom title. onCreateDialogView builds the
 * single-choice list with that value checked. onItemClick records the tapped row and reports a
 * positive close, and onDialogClosed then stores the matching entry value.
 */
package com.galriren.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.util.ArrayList;

/**
 *
 * Preferencia básica para elegir entre una lista de opciones
 */
public class ERPListPreference extends ListPreference implements AdapterView.OnItemClickListener {
	/**
	 * Index into getEntryValues() that onDialogClosed saves. It is set from the stored value when
	 * the dialog is prepared, replaced by the tapped row, and -1 when the stored value matches no
	 * entry.
	 */
	private int mClickedDialogEntryIndex;
	private ArrayList<Integer> mClickedDialogEntryArray;
	private AlertDialog.Builder mBuilder;
	private Context context = null;

	
	public ERPListPreference(Context context) {
		super(context);
		this.context = context;
	}
	
	public ERPListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
    @Override
    protected View onCreateDialogView() {
       
    	//Definir la vista
		View view = View.inflate(getContext(), R.layout.preference_listpreference, null);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.preference_listitem, getEntries());
		Button bt_cancel = (Button)view.findViewById(R.id.pref_bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without saving; this layout button stands in for the builder's negative
				// button, which onPrepareDialogBuilder removes.
				onDialogClosed(false);
				getDialog().dismiss();
				
			}
		});
		
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(findIndexOfValue(getValue()), true);
		list.setOnItemClickListener(this);
		return view;
    }
    
	@Override 
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
	}
	

	  @Override
	  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
	        // Without both arrays no row can be mapped to a value, so the stock builder setup is
	        // used and the custom title is skipped.
	        if (getEntries() == null || getEntryValues() == null) {
	            // Entry(Values) array are empty!
	            super.onPrepareDialogBuilder(builder);
	            return;
	        }

	        mClickedDialogEntryIndex = findIndexOfValue(getValue());
	        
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
	        // The index check skips saving when no row was tapped and the stored value matched no
	        // entry.
	        if (positiveResult && mClickedDialogEntryIndex >= 0 && getEntryValues() != null) {
	            String value = getEntryValues()[mClickedDialogEntryIndex].toString();
	            if (callChangeListener(value)) {
	            	
	            	// A chosen value equal to either of these two resource strings is stored as an
	            	// empty string instead of itself.
	            	if (value.equals(ERPMobile.context.getResources().getString(R.string.anadir_fichero)) ||
	            			value.equals(ERPMobile.context.getResources().getString(R.string.eliminar_seleccion)))
	            	{
	            		setValue("");
	            	}
	            	else
	            	{
	            		setValue(value);
	            	}
	            }
	        }
	    }	  
	    
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mClickedDialogEntryIndex = position;
			// DialogPreference records this as the positive button, so the dismiss that follows
			// calls onDialogClosed(true) and the tapped row is saved.
			onClick(getDialog(), DialogInterface.BUTTON_POSITIVE); //Simulamos que dan al 'ok' al seleccionar un item en el listview
			getDialog().dismiss();
		}	   
		
}
