/*
 * Builds six fixed filters, renders each onto a 100-pixel-wide copy of an image and shows the
 * results as a horizontal strip; a tap hands that filter to the listener. loadThumbnails fills the
 * thumbnails list passed to the adapter, so it can run before or after onCreateView. If the view
 * already exists, the adapter is told to refresh.
 */
package com.torletor.firstfate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of filter thumbnails of the image being edited; a tap passes the filter to the listener.
 */
public class FiltersListFragment extends Fragment implements ThumbnailAdapter.OnFilterSelectedListener {
    RecyclerView recyclerView;
    /**
     * Refilled in place by loadThumbnails; this same list object is handed to the adapter.
     */
    List<ThumbnailItem> thumbnails = new ArrayList<ThumbnailItem>();
    FiltersListFragmentListener listener;

    public interface FiltersListFragmentListener {
        void onFilterSelected(Filter filter);
    }

    public void setListener(FiltersListFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ThumbnailAdapter(getActivity(), thumbnails, this));
        return recyclerView;
    }

    /** Builds one thumbnail for each filter from a small copy of the image. */
    public void loadThumbnails(Bitmap image) {
        // Keeps the aspect ratio at width 100, so 4000x3000 gives 100x75. Integer division gives 0
        // for very wide images, such as 1000x5, hence the floor of 1.
        Bitmap small = Bitmap.createScaledBitmap(image, 100, Math.max(1, image.getHeight() * 100 / image.getWidth()), false);
        // Index i picks the sub-filter below, so these names and the if chain must stay in the
        // same order. Index 0 keeps its filter empty.
        String[] names = {"Normal", "Bright", "Dark", "Vivid", "Mono", "Contrast"};
        thumbnails.clear();
        for (int i = 0; i < names.length; i++) {
            ThumbnailItem item = new ThumbnailItem();
            item.filterName = names[i];
            if (i == 1) item.filter.addSubFilter(new BrightnessSubFilter(40));
            if (i == 2) item.filter.addSubFilter(new BrightnessSubFilter(-40));
            if (i == 3) item.filter.addSubFilter(new SaturationSubfilter(1.6f));
            if (i == 4) item.filter.addSubFilter(new SaturationSubfilter(0f));
            if (i == 5) item.filter.addSubFilter(new ContrastSubFilter(1.5f));
            // Each filter works on its own fresh mutable ARGB_8888 copy of the small bitmap.
            item.image = item.filter.processFilter(small.copy(Bitmap.Config.ARGB_8888, true));
            thumbnails.add(item);
        }
        // Null before onCreateView; the adapter made there is given this same list.
        if (recyclerView != null) recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Dropped when no listener has been set.
        if (listener != null) listener.onFilterSelected(filter);
    }
}
