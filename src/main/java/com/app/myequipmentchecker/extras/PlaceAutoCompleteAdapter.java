/*
 * Supplies place-name suggestions to an autocomplete view. Its filter sends the typed text to
 * PlaceApi on a worker thread, and publishResults swaps the returned list into resultList.
 * getCount, getItem and getView read resultList instead of ArrayAdapter's own storage. Each row
 * shows one suggestion in the TextView with id txt inside the layout given to the constructor.
 */
package com.app.myequipmentchecker.extras;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.app.myequipmentchecker.R;

import java.util.ArrayList;

public class PlaceAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    Context mContext;
    public ArrayList<String> resultList = new ArrayList<>();
    private int mResource;
    public PlaceApi mPlaceApi = new PlaceApi();

    public PlaceAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mResource = resource;
    }

    @Override
    public int getCount() {
        // Counts resultList rather than ArrayAdapter's internal list, so items added through the
        // superclass's add methods are not shown.
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint, such as cleared text, returns results with count 0 and no
                // values.
                if (constraint != null) {
                    // Runs on a worker thread: resultList, which the list view reads, is only
                    // replaced in publishResults.
                    ArrayList<String> places = mPlaceApi.autocomplete(constraint.toString());
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results without values leave the previous suggestions in place; the cast matches
                // the list set in performFiltering.
                if (results != null && results.values != null) resultList = (ArrayList<String>) results.values;
                // A count of 0 reports the data as invalidated, while results with entries refresh
                // the rows.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused; inflating happens only when none is supplied.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
        }
        TextView txtView = row.findViewById(R.id.txt);
        txtView.setText(getItem(position));
        Log.e("Adapter", "item " + getItem(position));
        return row;
    }
}
