/*
 * Supplies autocomplete suggestions for talent categories. Its Filter runs on a worker thread and,
 * once the typed text is longer than two characters, sends a search request through ApiClient and
 * parses the JSON reply into CategoryItem objects. publishResults then swaps that list into the
 * results field, which getCount, getItem and getView read on the UI thread. Each row uses the
 * platform's two-line list layout: the sub-category name on the first line and "category ->
 * sub-category" on the second. A failed request or a reply that is not OK yields null, so that
 * search produces an empty filter result.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.SnackbarHelper;

public class CategorySearchAdapter extends ArrayAdapter<CategorySearchAdapter.CategoryItem> implements Filterable {

    private final static StyleSpan boldStyle = new android.text.style.StyleSpan(Typeface.BOLD);
    /**
     * Null until the first search is published, and getCount treats null as zero rows;
     * publishResults replaces the whole list rather than editing it.
     */
    private ArrayList<CategoryItem> results;
    
    /**
     * Kept for the snackbar shown when a search finds nothing.
     */
    Context context;

    public CategorySearchAdapter(Context context) {
        // text1 is the view that super.getView fills; the ArrayAdapter's own list is never filled,
        // so the row count comes from results through the getCount override.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.context = context;
    }

    /**
     * Blocking network call, run from performFiltering on the Filter's worker thread. Returns a
     * list, which is empty if category_list is empty, when "result" equals "OK" ignoring case, and
     * null in every other case, including any exception.
     */
    private ArrayList<CategoryItem> searchCategories(CharSequence searchKey) {
    	
    	JSONObject simpleWrapper = new JSONObject();
    	JSONObject jsonWrapper = new JSONObject();
    	
        try {
			simpleWrapper.put("method", "search_talent_category");
			simpleWrapper.put("search_key", searchKey.toString());
			
			
			String response = ApiClient.sendRequest(simpleWrapper);
			
			// The body is trimmed before parsing, so surrounding whitespace in the reply does not
			// break the JSON parse.
			JSONObject jresponse = new JSONObject(response.trim());
			
			String result = jresponse.getString("result");
			
			if(result.equalsIgnoreCase("OK")){
				JSONArray jarray = jresponse.getJSONArray("category_list");
				
				ArrayList<CategoryItem> modelResults = new ArrayList<CategoryItem>();
				
				for(int i =0; i< jarray.length(); i++){
					// A non-object entry throws ClassCastException, which the generic catch
					// handles, so the whole search returns null instead of a partial list.
					JSONObject jobj = (JSONObject) jarray.get(i);
					CategoryItem model = new CategoryItem(jobj);
					modelResults.add(model);
				}
				return modelResults;
			}else{
	        	// The message appears only for keys under ten characters: "guitar" (6) shows it,
	        	// while "guitarists" (10) does not.
	        	if(searchKey.toString().length() < 10)
	        		SnackbarHelper.showMessage(context, "No more quick results found. Choose Closest category.");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Reached after a reply that is not OK or after any exception.
        return null;
    }

    @Override
    public int getCount() {
    	if(results!=null)
    		return results.size();
    	return 0;
    }

    @Override
    public CategoryItem getItem(int position) {
        return results.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                
                    // Constraints of two characters or fewer never reach the network, so values
                    // stays null and count stays 0.
                    if (constraint != null && constraint.toString().length() > 2) {
                    	
                        ArrayList<CategoryItem> found = searchCategories(constraint);
                        if(found!=null) {
                            filterResults.values = found;
                            filterResults.count = found.size();
                        }
                    }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Only constraints longer than two characters replace results. Deleting back from
                // "abc" to "ab" keeps the old list in results, but count is 0, so the else branch
                // below invalidates the view.
                if (contraint != null && contraint.toString().length() > 2) {
                    CategorySearchAdapter.this.results = (ArrayList<CategoryItem>) results.values;
                }
                // A search with no hits, or no search at all, falls through to
                // notifyDataSetInvalidated.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or recycles the two-line row and sets text1 from getItem; both
        // text views are overwritten just below.
        View row = super.getView(position, convertView, parent);
        CategoryItem item = getItem(position);
        TextView subCategoryName = (TextView) row.findViewById(android.R.id.text1);
        TextView fullName = (TextView) row.findViewById(android.R.id.text2);
        
        String sfullName = item.getCategoryName()+ " -> " + item.getSubCategoryName();
        
        subCategoryName.setText(item.getSubCategoryName());
        fullName.setText(sfullName);
        
        return row;
    }

    /**
     * Non-static inner class, so each instance is tied to an adapter; it is built only inside
     * searchCategories. The constructor reads the four keys in order, so a missing key leaves that
     * field and any field read after it null, and the exception is only printed.
     */
    public class CategoryItem {
        String subCategoryName;
        String categoryName;
        String subCategoryId;
        String categoryId;
        
        public CategoryItem(JSONObject item){
        	try {
				this.setCategoryName(item.getString("category_name"));
				this.setCategoryId(item.getString("category_id"));
	        	this.setSubCategoryName(item.getString("sub_category_name"));
	        	this.setSubCategoryId(item.getString("sub_category_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

		public String getCategoryName() {
			return categoryName;
		}

		public String getCategoryId() {
			return categoryId;
		}

		public String getSubCategoryName() {
			return subCategoryName;
		}

		public String getSubCategoryId() {
			return subCategoryId;
		}
        
		public void setCategoryName(String categoryName){
			this.categoryName = categoryName;
		}
		
		public void setCategoryId(String categoryId){
			this.categoryId = categoryId;
		}
		
		public void setSubCategoryName(String subCategoryName){
			this.subCategoryName = subCategoryName;
		}

		public void setSubCategoryId(String subCategoryId){
			this.subCategoryId = subCategoryId;
		}
        
        
    }
}
