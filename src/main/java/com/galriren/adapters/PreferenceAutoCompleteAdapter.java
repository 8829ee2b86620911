/*
 * Supplies PreferenceSearch entries to a filterable list, keeping those whose search text contains
 * the typed text regardless of case and accents. getCount and getItem read only the filtered list,
 * so the entries handed to the ArrayAdapter superclass are not where the shown rows come from.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.prefs.PreferenceSearch;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class PreferenceAutoCompleteAdapter extends ArrayAdapter<PreferenceSearch> implements Filterable{

    private List<PreferenceSearch> originalList;
    private List<PreferenceSearch> filteredList;

    public PreferenceAutoCompleteAdapter(Context context, List<PreferenceSearch> preferencias) {
        super(context, R.layout.spinner_item_preferences, preferencias);
        this.originalList = new ArrayList<>(preferencias);
        // Starts empty, so nothing is listed until a filter has published results.
        this.filteredList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public PreferenceSearch getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<PreferenceSearch> filtered = new ArrayList<>();
                FilterResults results = new FilterResults();

                if (constraint == null || constraint.length() == 0) {
                    filtered.addAll(originalList);
                } else {
                    // Typed text is lowercased, trimmed and stripped of accents, and each entry's
                    // search text is lowercased and stripped but not trimmed; for example Cafe
                    // matches an entry containing café.
                    String filterPattern = normalize(constraint.toString().toLowerCase().trim());
                    for (PreferenceSearch preferencia : originalList) {
                        String normalizedSearch = normalize(preferencia.getSearch().toLowerCase());
                        if (normalizedSearch.contains(filterPattern)) {
                            filtered.add(preferencia);
                        }
                    }
                }

                results.values = filtered;
                results.count = filtered.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, final FilterResults results) {
                // The update and refresh are posted to a shared handler rather than run directly.
                ERPMobile.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling the same list object keeps getCount and getItem
                        // in step with the redraw; null values leave it empty.
                        filteredList.clear();
                        if (results.values != null) {
                            filteredList.addAll((List<PreferenceSearch>) results.values);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            // Removes diacritics so accented and unaccented text match
            private String normalize(String text) {
                // NFD splits an accented letter into its base letter and combining marks, which
                // \p{M} then removes, so é becomes e.
                return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            }
        };
    }
}
