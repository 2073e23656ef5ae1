/*
 * Lets the user pick a category pair by typing into an autocomplete field backed by
 * CategorySearchAdapter, then hands the choice to the host activity. Choosing a suggestion copies
 * its main and sub category names and ids into the dialog's fields, shows them in the two labels
 * and clears the input. Apply passes all four values to the listener taken from the activity in
 * onAttach and closes the dialog, but only when both names are non-empty. Otherwise it shows a
 * prompt and stays open.
 */
package app.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import adapter.CategorySearchAdapter;

import com.torletor.firstfate.R;

import untils.SnackbarHelper;

public class CategorySearchDialog extends DialogFragment {
    private OnCategorySelectedListener callback;
    private CategorySearchAdapter categoryAdapter;
    View rootView;

    TextView primaryLabel, secondaryLabel;
    AutoCompleteTextView categoryInput;
    Button closeButton, applyButton;

    /**
     * Names start empty so Apply can test whether a suggestion was chosen; the ids stay null until
     * one is.
     */
    String primaryCategory = "", primaryCategoryId;
    String secondaryCategory = "", secondaryCategoryId;

    public CategorySearchDialog() {
    }

    public interface OnCategorySelectedListener {
        public void onCategoriesSelected(String mainCategory, String mainCategoryId, String subCategory, String subCategoryId);
    }

    /**
     * itemClickListener is a field initializer, so it already exists when this runs from
     * initViews.
     */
    private void initAdapter() {
        categoryInput.setOnItemClickListener(itemClickListener);
        categoryAdapter = new CategorySearchAdapter(getActivity());
        categoryInput.setAdapter(categoryAdapter);
    }

    private void initViews() {
        categoryInput = (AutoCompleteTextView) rootView.findViewById(R.id.txtCategory);
        primaryLabel = (TextView) rootView.findViewById(R.id.primary_category);
        secondaryLabel = (TextView) rootView.findViewById(R.id.secondary_category);
        closeButton = (Button) rootView.findViewById(R.id.close);
        applyButton = (Button) rootView.findViewById(R.id.apply);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((!primaryCategory.equals("")) && !(secondaryCategory.equals(""))) {
                    callback.onCategoriesSelected(primaryCategory, primaryCategoryId, secondaryCategory, secondaryCategoryId);
                    dismiss();
                } else {
                    SnackbarHelper.showMessage(getActivity(), "Primary or/and Secondary Category not found.. Please select the closest match.");
                }
            }
        });

        initAdapter();
    }

    public static CategorySearchDialog newInstance() {
        return new CategorySearchDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement OnCategorySelectedListener, the cast throws, the
            // exception is printed and callback stays null.
            callback = (OnCategorySelectedListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; a theme of 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the dialog window resize to the space left above the soft keyboard while the user
        // types.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = inflater.inflate(R.layout.talent_cat_search_fragment, container, false);
        // Must follow inflation, because initViews looks up every view inside rootView.
        initViews();
        return rootView;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A selection always overwrites both the main and the sub pair together, so the four
            // fields never mix two suggestions.
            CategorySearchAdapter.CategoryItem category = categoryAdapter.getItem(i);
            primaryCategory = category.getCategoryName();
            primaryCategoryId = category.getCategoryId();
            secondaryCategory = category.getSubCategoryName();
            secondaryCategoryId = category.getSubCategoryId();

            primaryLabel.setText("Primary Category: " + primaryCategory);
            secondaryLabel.setText("Secondary Category: " + secondaryCategory);
            // Clearing the text leaves the chosen pair in the fields and labels, ready for Apply.
            categoryInput.setText("");

        }
    };

}
