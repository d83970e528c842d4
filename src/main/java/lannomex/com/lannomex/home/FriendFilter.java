/*
 * Filters a list of HomeData by a search string and hands the matches to a HomeAdapter.
 * performFiltering builds a new list of the entries whose title or county contains the constraint,
 * ignoring case. For a null or empty constraint it returns the whole data list instead.
 * publishResults then puts that list into the adapter and refreshes it.
 */
package lannomex.com.lannomex.home;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class FriendFilter extends Filter {

    HomeAdapter adapter;
    List<HomeData> data;

    public FriendFilter(List<HomeData> data, HomeAdapter adapter) {
        super();
        this.data = data;
        this.adapter=adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // A null or empty constraint skips matching, so the adapter gets back the very list object
        // held in data rather than a copy.
        if (constraint != null && constraint.length() > 0) {
            ArrayList<HomeData> tempList=new ArrayList<HomeData>();

            // match the constraint against title and county
            for (HomeData apartment : data) {
                if (apartment.title.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                        apartment.county.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                        apartment.title.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    tempList.add(apartment);
                }
            }

            filterResults.count = tempList.size();
            filterResults.values = tempList;
        } else {
            filterResults.count = data.size();
            filterResults.values = data;
        }

        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The adapter shows the results; data stays the full list that the next search reads.
        adapter.data = (List<HomeData>) results.values;
        adapter.notifyDataSetChanged();
    }
}
