/*
 * Shows a user's posts as a grid of square thumbnails from a list of ScoredMediaPost objects,
 * fetched through the shared Universal Image Loader instance with the caller's display options.
 * The screen width read in the constructor sets each tile to a third of it. Row views are built in
 * code once, kept in a ProfileGridHolder tag and reused. Each bind either shows a video badge and
 * loads the post's preview file, or hides the badge and loads the post's main file.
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
import model.ScoredMediaPost;

import java.util.ArrayList;

public class ProfileGridAdapter2 extends BaseAdapter {
	ArrayList<ScoredMediaPost> items = new ArrayList<ScoredMediaPost>();
	Context context;
	Display display;
	/**
	 * Width in pixels of the default display at construction time; it is not refreshed later.
	 */
	int width;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	DisplayImageOptions options;
	public ProfileGridAdapter2(Context context, ArrayList<ScoredMediaPost> items, DisplayImageOptions options){
		this.context = context;
		// The caller's list is stored by reference, so later changes to it appear only after
		// notifyDataSetChanged.
		this.items = items;
		
		display = ((WindowManager)context.getSystemService
	    	      (Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		display.getHeight();
		
		imageLoader = ImageLoader.getInstance();
		
		inflater = (LayoutInflater)context.getSystemService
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
		ProfileGridHolder holder;

		if(view==null){
			view = inflater.inflate(R.layout.explore_row, null);

			holder = new ProfileGridHolder();
			holder.body = (RelativeLayout)view.findViewById(R.id.lay_content);
			holder.image = new ImageView(context);
			// Tile side is width/3: for example, a 720-pixel screen gives 240 by 240 tiles, three
			// per row.
			android.widget.RelativeLayout.LayoutParams imgparam = new android.widget.RelativeLayout.LayoutParams(width/3, width/3);
			holder.image.setLayoutParams(imgparam);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setBackgroundResource(R.color.explore_back);
			// Blank picture shown while the loader fetches the real image, or if it fails.
			holder.image.setImageResource(R.drawable.blank_pic);
			holder.badge = new ImageView(context);
			// Badge is width/20 by width/40, for example 36 by 18 on a 720-pixel screen, placed at
			// the top right with 20-pixel margins.
			android.widget.RelativeLayout.LayoutParams badgeparam = new android.widget.RelativeLayout.LayoutParams(width/20, width/40);
			badgeparam.setMargins(0, 20, 20, 0);
			badgeparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.badge.setLayoutParams(badgeparam);
			holder.badge.setBackgroundResource(R.drawable.take_video);
			// Order matters in RelativeLayout drawing: the badge, added second, sits above the
			// image.
			holder.body.addView(holder.image);
			holder.body.addView(holder.badge);
			
			view.setTag(holder);
		}else{
			holder = (ProfileGridHolder) view.getTag();
		}
		
		// A recycled row keeps the last badge state, so both branches set it explicitly.
		if(items.get(position).getIsVideo().equals("1")){
			holder.badge.setVisibility(View.VISIBLE);
			imageLoader.displayImage(items.get(position).getPreFilename(), holder.image, options);
		
		}else{
			holder.badge.setVisibility(View.GONE);
			imageLoader.displayImage(items.get(position).getFilename(), holder.image, options);
		}
		

		return view;
	}
	
	
	/********** Holder Class *******/
	public class ProfileGridHolder{
		 ImageView image, badge;
		 RelativeLayout body;
	}
	
}
