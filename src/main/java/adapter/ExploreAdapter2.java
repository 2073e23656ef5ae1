/*
 * Fills a grid of square media thumbnails from a list of MediaPost objects, loading each image
 * with the shared Universal Image Loader instance and the display options passed in. The screen
 * width is read once in the constructor and sets each thumbnail to a third of it, so three fit
 * across. Rows are built in code on first use, kept in an ExploreHolder set as the view's tag, and
 * reused after that. Posts flagged as video show a badge and load their preview file instead of
 * the main file.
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

import com.torletor.firstfate.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import model.MediaPost;

import java.util.ArrayList;

public class ExploreAdapter2 extends BaseAdapter {
	Context context;
	Display display;
	/**
	 * Screen width in pixels, read once at construction; a later orientation change does not
	 * update it.
	 */
	int width;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	ArrayList<MediaPost> items = new ArrayList<MediaPost>();
	DisplayImageOptions options;
	public ExploreAdapter2(Context context, ArrayList<MediaPost> items, DisplayImageOptions options){
		this.context = context;
		// The caller's list is kept, not copied, so the caller must call notifyDataSetChanged
		// after changing it.
		this.items = items;
		
		display = ((WindowManager)context.getSystemService
	    	      (Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		display.getHeight();
		
		imageLoader = ImageLoader.getInstance();
		
		this.inflater = (LayoutInflater)context.getSystemService
	    	      (Context.LAYOUT_INFLATER_SERVICE);
		
		this.options = options;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup root) {
		ExploreHolder holder;

		if(view==null){
			view = inflater.inflate(R.layout.explore_row, null);

			holder = new ExploreHolder();

			holder.body = (RelativeLayout)view.findViewById(R.id.lay_content);
			holder.image = new ImageView(context);
			// Square tile of width/3: on a 1080-pixel-wide screen each tile is 360 by 360.
			android.widget.RelativeLayout.LayoutParams imgparam = new android.widget.RelativeLayout.LayoutParams(width/3, width/3);
			holder.image.setLayoutParams(imgparam);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setBackgroundResource(R.color.explore_back);
			// Placeholder shown until the image loader delivers the real image.
			holder.image.setImageResource(R.drawable.blank_pic);
			holder.badge = new ImageView(context);
			// Badge is width/20 by width/40, for example 54 by 27 on a 1080-pixel screen, pinned
			// to the top-right corner with 20-pixel margins.
			android.widget.RelativeLayout.LayoutParams badgeparam = new android.widget.RelativeLayout.LayoutParams(width/20, width/40);
			badgeparam.setMargins(0, 20, 20, 0);
			badgeparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.badge.setLayoutParams(badgeparam);
			holder.badge.setBackgroundResource(R.drawable.take_video);
			
			// The image is added before the badge, so the badge is drawn on top of it.
			holder.body.addView(holder.image);
			holder.body.addView(holder.badge);

			view.setTag(holder);
		}else{
			holder = (ExploreHolder) view.getTag();
		}
		
		// Both branches set the badge visibility, because a recycled row still has the previous
		// post's state.
		if(items.get(position).getIsVideo().equals("1")){
			holder.badge.setVisibility(View.VISIBLE);
			// Video posts show their preview file, and other posts show the main file.
			imageLoader.displayImage(items.get(position).getPreFilename(), holder.image, options);
		}else{
			holder.badge.setVisibility(View.GONE);
			imageLoader.displayImage(items.get(position).getFilename(), holder.image, options);
		}
		

		return view;
	}
	
	/********** Holder Class *******/
	public class ExploreHolder{
	 ImageView image, badge;
	 RelativeLayout body;
	}
}
