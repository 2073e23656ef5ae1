/*
 * Holds a category's numeric id and its name, read from the "id" and "category" keys of a JSON
 * object.
 */
package model2;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private String categoryName;
    private int categoryId;

    public Category(JSONObject jsonObject){
        try{
            // If "id" is missing or not an integer, the caught exception skips the name as well,
            // so the id stays 0 and the name stays null.
            setCategoryId(jsonObject.getInt("id"));
            setCategoryName(jsonObject.getString("category"));
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryName(String catName) {
        categoryName = catName;
    }

    public void setCategoryId(int catId) {
        categoryId = catId;
    }
}
