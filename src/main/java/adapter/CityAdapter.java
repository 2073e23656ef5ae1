/*
 * Shows a list of City entries as rows, each with a picture loaded from the city's address and the
 * city's name. Rows are recycled through a holder kept in each view's tag.
 */
package adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.torletor.firstfate.R;

import java.util.ArrayList;

import model2.City;

public class CityAdapter extends BaseAdapter {

    ArrayList<City> cities;
    Context context;
    LayoutInflater inflater;
    Display display;

    ImageLoader imageLoader;

    /**
     * Keeps the caller's list by reference, so later changes to it appear in getCount once the
     * adapter is refreshed. The default display and the ImageLoader singleton are fetched once
     * here rather than per row.
     */
    public CityAdapter(Context context, ArrayList<City> cities) {
        this.context = context;
        this.cities = cities;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = wm.getDefaultDisplay();
        int width = this.display.getWidth();
        int height = this.display.getHeight();
        imageLoader = ImageLoader.getInstance();

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Rows are built from the list directly in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CityViewHolder holder;

        // Inflates city_wise_row only when no recycled view is offered. Otherwise the holder
        // cached in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.city_wise_row, null);
            holder = new CityViewHolder();

            holder.cityImage = (ImageView)view.findViewById(R.id.city_image);
            holder.cityName = (TextView)view.findViewById(R.id.txtCityName);

            view.setTag(holder);
        }
        else {
            holder = (CityViewHolder)view.getTag();
        }

        // Uses the loader's default options, unlike ChatAdapter's cached, fading ones. The name is
        // set on every bind, so a recycled row never keeps the previous city's text.
        imageLoader.displayImage(cities.get(position).getUrl(), holder.cityImage);
        holder.cityName.setText(cities.get(position).getCityName());

        return view;
    }

    public class CityViewHolder {
        TextView cityName;
        ImageView cityImage;
    }
}
