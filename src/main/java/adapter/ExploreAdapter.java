/*
 * Lays out Media items as square thumbnails sized to a third of the screen width, with a small
 * video badge in the top-right corner for videos. Each row's thumbnail and badge are created in
 * code and added to the lay_content container the first time, then reused through
 * ExploreViewHolder. Videos load their preview file through Universal Image Loader with the
 * options passed in, while images load through Glide with rounded corners.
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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import model2.Media;

public class ExploreAdapter extends BaseAdapter {
	Context context;
	DisplayImageOptions displayOptions;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	ArrayList<Media> items;
	Display display;
	int columnSize;
	public class ExploreViewHolder {
		ImageView thumbnail;
		ImageView videoIcon;
		RelativeLayout container;

	}

	public ExploreAdapter(Context context, ArrayList<Media> items, DisplayImageOptions options) {
		this.context = context;
		this.items = items;
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		// Screen width in pixels; the thumbnail and badge sizes are fractions of it.
		columnSize = display.getWidth();
		display.getHeight();
		
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.displayOptions = options;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ExploreViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.explore_row, null);
			holder = new ExploreViewHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.lay_content);
			
			holder.thumbnail = new ImageView(context);
			// For a 1080-pixel-wide screen this gives a 360 by 360 thumbnail with 5-pixel margins
			// on every side.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnSize / 3, columnSize / 3);
			params.setMargins(5, 5, 5, 5);
			holder.thumbnail.setLayoutParams(params);
			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.thumbnail.setBackgroundResource(R.color.explore_back);
			holder.thumbnail.setImageResource(R.drawable.blank_pic);
			
			holder.videoIcon = new ImageView(context);
			// On the same 1080-pixel screen the badge is 54 by 27, pinned to the right edge 20
			// pixels in from the top and right.
			params = new RelativeLayout.LayoutParams(columnSize / 20, columnSize / 40);
			params.setMargins(0, 20, 20, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.videoIcon.setLayoutParams(params);
			holder.videoIcon.setBackgroundResource(R.drawable.take_video);
			
			holder.container.addView(holder.thumbnail);
			holder.container.addView(holder.videoIcon);
			
			convertView.setTag(holder);
		} else {
			holder = (ExploreViewHolder) convertView.getTag();
		}

		// A recycled thumbnail may still have a pending load from the other library, so each
		// branch first cancels that one, through Glide's clear or cancelDisplayTask, so a late
		// result cannot overwrite the new image.
		if (items.get(position).isVideo() == true) {
			holder.videoIcon.setVisibility(View.VISIBLE);
			Glide.with(context).clear(holder.thumbnail);
            imageLoader.displayImage(items.get(position).getPreFilename(), holder.thumbnail, displayOptions);
		} else {
			holder.videoIcon.setVisibility(View.GONE);
			imageLoader.cancelDisplayTask(holder.thumbnail);
			// RoundedCorners(14) rounds the loaded bitmap's corners with a 14-pixel radius before
			// it is shown.
			GlideHelper.with(context).load(items.get(position).getFilename()).apply(RequestOptions.bitmapTransform(new RoundedCorners(14))).into(holder.thumbnail);
		}
		return convertView;
	}

	


}
