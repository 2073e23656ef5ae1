/*
 * Feeds a list in which each row shows up to three posts side by side as square tiles a third of
 * the screen wide. getView inflates the row layout once per recycled view, adds code-built image
 * views and video badges to each of the three cells, and keeps them all in a ViewHolder stored as
 * the view's tag. When a row is bound, its tiles are filled from the posts at position, position+1
 * and position+2. Shared posts go into the layout's rounded view and its image, and other posts go
 * into the code-built image. Videos load a preview file through Universal Image Loader and photos
 * load the file through GlideHelper. Tapping a tile opens DetailActivity with the post id, but
 * when the context is NoLoginOtherProfile a snackbar message appears instead.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.DetailActivity;
import com.torletor.firstfate.NoLoginOtherProfile;
import com.torletor.firstfate.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import model2.Post;
import untils.SnackbarHelper;

import java.util.ArrayList;

public class ProfileGridAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * The initial empty list is replaced by the constructor argument, so the adapter reads the
     * caller's list directly and sees any later changes to it.
     */
    ArrayList<Post> items = new ArrayList<Post>();
    /**
     * Serves as the source of system services and of the GlideHelper requests, starts the detail
     * activity, and is also tested with instanceof to choose between opening a post and showing a
     * message.
     */
    Context context;
    /**
     * Holds the shared ImageLoader singleton, which loads video preview images only; Glide loads
     * all the other images.
     */
    ImageLoader imageLoader;

    Display display;
    /**
     * Screen width in pixels, the base for every tile and badge size; on a 1080 px wide screen a
     * tile is 360 px square and a badge is 54 by 27 px.
     */
    int width;

    /**
     * The options argument is not stored or used; images load through the singleton loader's own
     * setup.
     */
    public ProfileGridAdapter(Context context, ArrayList<Post> items,DisplayImageOptions options) {
        this.items = items;
        this.context = context;

        // The width is read once here, so tile sizes follow the screen width at construction time.
        display = ((android.view.WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        width = display.getWidth();
        display.getHeight();

        // getInstance returns the process-wide loader, so every adapter shares one image cache and
        // one configuration.
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One position per post, not per row, so a list of seven posts reports seven positions
        // even though only three of them render a row.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position, so the post for a position has to be read from items by
        // index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list keeps its order.
        return position;
    }

    // Each visible row shows three posts; only every third position renders a row.
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Everything built in this branch, including the views added to the row cells, happens
            // once per inflated view. Doing it again on reuse would add duplicate children to the
            // cells.
            convertView = inflater.inflate(R.layout.myprofile_row, null);
            holder = new ViewHolder();

            holder.content = (LinearLayout) convertView.findViewById(R.id.lay_content);

            holder.rowThird = (RelativeLayout)convertView.findViewById(R.id.lay_content_third);
            holder.rowFirst = (RelativeLayout)convertView.findViewById(R.id.lay_content_first);
            holder.rowSecond = (RelativeLayout)convertView.findViewById(R.id.lay_content_second);

            holder.circleFirst = (RoundRectView)convertView.findViewById(R.id.circle_first);

            // A square of width/3 with 2 px margins, which are in pixels because LayoutParams
            // takes raw pixel values. This same object is later given to the second and third
            // circles, so a change to it resizes all three.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width/3,width/3);
            layoutParams.setMargins(2, 2, 2, 2);
            holder.circleFirst.setLayoutParams(layoutParams);

            // The plain image used for posts that are not shared; it is created in code and added
            // to the first cell below.
            holder.firstImageNew = new ImageView(context);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width/3,width/3);
            layoutParams2.setMargins(2, 2, 2, 2);
            holder.firstImageNew.setLayoutParams(layoutParams2);
            holder.firstImageNew.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.firstImageNew.setBackgroundResource(R.color.explore_back);
            // The layout's image, which is shown for shared posts; only its scale type and
            // background are set here, and its size comes from the layout.
            holder.firstImage = (ImageView)convertView.findViewById(R.id.item_img_copy);

            layoutParams2.setMargins(2, 2, 2, 2);
            holder.firstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.firstImage.setBackgroundResource(R.color.explore_back);


            // A small badge that sits over the top right of the cell and is made visible only when
            // the post is a video.
            holder.videoBadgeFirst = new ImageView(context);

            // The badge is twice as wide as it is tall (width/20 by width/40). ALIGN_PARENT_RIGHT
            // with the right and top margins of 20 keeps it inside the cell's corner.
            RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(width/20,width/40);
            layoutParams10.setMargins(0, 20, 20, 0);
            layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.videoBadgeFirst.setLayoutParams(layoutParams10);
            holder.videoBadgeFirst.setBackgroundResource(R.drawable.take_video);

            // The badge is added after the image, so it is drawn on top of the image within the
            // RelativeLayout cell.
            holder.rowFirst.addView(holder.firstImageNew);
            holder.rowFirst.addView(holder.videoBadgeFirst);

            // A placeholder that stays visible until the first Glide or loader request replaces
            // it.
            holder.firstImageNew.setImageResource(R.drawable.blank_pic);

            /*
            * SECOND SET******************************************************************
            * */


            holder.secondImageNew = new ImageView(context);

            // The second cell repeats the first cell's setup: a code-built square image, a layout
            // image with the same scale type and background, and a badge.
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(width/3,width/3);

            layoutParams3.setMargins(2, 2, 2, 2);
            holder.secondImageNew.setLayoutParams(layoutParams3);
            holder.secondImageNew.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.secondImageNew.setBackgroundResource(R.color.explore_back);
            holder.secondImage = (ImageView)convertView.findViewById(R.id.item_img_second_copy);

            layoutParams3.setMargins(2, 2, 2, 2);

            holder.secondImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.secondImage.setBackgroundResource(R.color.explore_back);


            holder.videoBadgeSecond = new ImageView(context);

            RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(width/20,width/40);
            layoutParams11.setMargins(0, 20, 20, 0);
            layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.videoBadgeSecond.setLayoutParams(layoutParams11);
            holder.videoBadgeSecond.setBackgroundResource(R.drawable.take_video);

            holder.circleSecond = (RoundRectView)convertView.findViewById(R.id.circle_second);
            // Reuses the first circle's LayoutParams instance rather than building a new square.
            holder.circleSecond.setLayoutParams(layoutParams);

            holder.rowSecond.addView(holder.secondImageNew);
            holder.rowSecond.addView(holder.videoBadgeSecond);



            holder.secondImageNew.setImageResource(R.drawable.blank_pic);

            /*
            * THIRD SET******************************************************************
            * */


            holder.thirdImageNew = new ImageView(context);

            // The third cell is built the same way, and all three cells end up with the same
            // sizes.
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(width/3,width/3);

            layoutParams4.setMargins(2, 2, 2, 2);
            holder.thirdImageNew.setLayoutParams(layoutParams4);
            holder.thirdImageNew.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thirdImageNew.setBackgroundResource(R.color.explore_back);
            holder.thirdImage = (ImageView)convertView.findViewById(R.id.item_img_third_copy);

            layoutParams4.setMargins(2, 2, 2, 2);

            holder.thirdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thirdImage.setBackgroundResource(R.color.explore_back);


            holder.videoBadgeThird = new ImageView(context);

            RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(width/20,width/40);
            layoutParams12.setMargins(0, 20, 20, 0);
            layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.videoBadgeThird.setLayoutParams(layoutParams12);
            holder.videoBadgeThird.setBackgroundResource(R.drawable.take_video);

            holder.circleThird = (RoundRectView)convertView.findViewById(R.id.circle_third);
            // The third circle also shares the first circle's LayoutParams object.
            holder.circleThird.setLayoutParams(layoutParams);

            holder.rowThird.addView(holder.thirdImageNew);
            holder.rowThird.addView(holder.videoBadgeThird);



            holder.thirdImageNew.setImageResource(R.drawable.blank_pic);
            // The holder is stored as the tag so the recycled-view branch can get it back without
            // calling findViewById again.
            convertView.setTag(holder);

        }
        else {
            // A recycled view keeps the listeners, visibilities and images from its previous
            // binding, which is why every branch below sets each visibility explicitly.
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the name from the post at position%3, which is always one of the first three
        // posts. The click messages quote this name.
        final String userName = items.get(position%3).getUserName();

            // The whole row collapses first, so a recycled view that last showed a row disappears
            // when it is reused for a position that is not a multiple of three.
            holder.content.setVisibility(View.GONE);


            final int pos = position%3;
            // With seven posts, positions 0, 3 and 6 render rows holding posts 0–2, 3–5 and 6. The
            // other four positions render nothing visible.
            if (pos==0){
                holder.content.setVisibility(View.VISIBLE);

                // A shared post shows the rounded view and hides the code-built image, and an
                // unshared post does the reverse. Both cases must set both visibilities because
                // the holder may be recycled.
                if (items.get(position).isShared()) {
                    holder.circleFirst.setVisibility(View.VISIBLE);
                    holder.firstImageNew.setVisibility(View.GONE);
                    // Photos load getFilename through GlideHelper, while videos show their badge
                    // and load getPreFilename through the ImageLoader.
                    if (!items.get(position).isVideo()) {
                        holder.videoBadgeFirst.setVisibility(View.GONE);
                        GlideHelper.with(context).load(items.get(position).getFilename()).into(holder.firstImage);
                    } else {
                        holder.videoBadgeFirst.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(items.get(position).getPreFilename(), holder.firstImage);
                    }

                } else {
                    holder.circleFirst.setVisibility(View.GONE);
                    holder.firstImageNew.setVisibility(View.VISIBLE);
                    if (!items.get(position).isVideo()) {
                        holder.videoBadgeFirst.setVisibility(View.GONE);
                        GlideHelper.with(context).load(items.get(position).getFilename()).into(holder.firstImageNew);
                    } else {
                        holder.videoBadgeFirst.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(items.get(position).getPreFilename(), holder.firstImageNew);
                    }

                }

                // A new listener is set on every bind because the previous one captured the old
                // position and would open the wrong post.
                holder.firstImageNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type of the hosting context decides the result: NoLoginOtherProfile
                        // gets a snackbar, and every other context opens the post.
                        if (context instanceof NoLoginOtherProfile) {
                            SnackbarHelper.showMessage(context, "Oops, you cannot see post score unless you rate first, hence you need to Login" +
                                    " for "+userName+" to know how you reacted..");
                        } else {
                            // The detail screen receives the post id under the key "item_id".
                            Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("item_id", items.get(position).getPostId());
                            context.startActivity(intent);
                        }
                            }
                        });



                // The layout image gets the same behaviour, since it is the image in use when the
                // post is shared.
                holder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof NoLoginOtherProfile) {
                            SnackbarHelper.showMessage(context, "Oops, you cannot see post score unless you rate first, hence you need to Login" +
                                    " for "+userName+" to know how you reacted..");
                        } else {
                            Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("item_id", items.get(position).getPostId());
                            context.startActivity(intent);
                        }
                    }
                });

                try {
                    // Made visible before the lookup because an earlier binding of this recycled
                    // view may have hidden the cell.
                    holder.rowSecond.setVisibility(View.VISIBLE);
                    // If position+1 is past the end of the list, get throws. The catch below then
                    // hides this cell.
                    if (items.get(position + 1).isShared()) {
                        holder.circleSecond.setVisibility(View.VISIBLE);
                        holder.secondImageNew.setVisibility(View.GONE);
                        if (!items.get(position + 1).isVideo()) {
                            holder.videoBadgeSecond.setVisibility(View.GONE);
                            GlideHelper.with(context).load(items.get(position + 1).getFilename()).into(holder.secondImage);
                        } else {
                            holder.videoBadgeSecond.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(items.get(position + 1).getPreFilename(), holder.secondImage);
                        }

                    } else {
                        holder.circleSecond.setVisibility(View.GONE);
                        holder.secondImageNew.setVisibility(View.VISIBLE);
                        if (!items.get(position + 1).isVideo()) {
                            holder.videoBadgeSecond.setVisibility(View.GONE);
                            GlideHelper.with(context).load(items.get(position + 1).getFilename()).into(holder.secondImageNew);
                        } else {
                            holder.videoBadgeSecond.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(items.get(position + 1).getPreFilename(), holder.secondImageNew);
                        }

                    }

                    holder.secondImageNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof NoLoginOtherProfile) {
                                SnackbarHelper.showMessage(context, "Oops, you cannot see post score unless you rate first, hence you need to Login" +
                                        " for "+userName+" to know how you reacted..");
                            } else {
                                Intent intent = new Intent(context, DetailActivity.class);
                                intent.putExtra("item_id", items.get(position + 1).getPostId());
                                context.startActivity(intent);
                            }
                        }
                    });

                    holder.secondImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof NoLoginOtherProfile) {
                                SnackbarHelper.showMessage(context, "Oops, you cannot see post score unless you rate first, hence you need to Login" +
                                        " for "+userName+" to know how you reacted..");
                            } else {
                                Intent intent = new Intent(context, DetailActivity.class);
                                intent.putExtra("item_id", items.get(position + 1).getPostId());
                                context.startActivity(intent);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // INVISIBLE rather than GONE keeps the empty cell's space, so a last row with
                    // one or two posts keeps its tiles at the same left-hand spots as full rows.
                    holder.rowSecond.setVisibility(View.INVISIBLE);
                }

                try {
                    holder.rowThird.setVisibility(View.VISIBLE);
                    // The third tile follows the same rules as the second, using the post at
                    // position+2. For a list of eight posts, the row at position 6 shows posts 6
                    // and 7 and hides this cell.
                    if (items.get(position + 2).isShared()) {
                        holder.circleThird.setVisibility(View.VISIBLE);
                        holder.thirdImageNew.setVisibility(View.GONE);
                        if (!items.get(position + 2).isVideo()) {
                            holder.videoBadgeThird.setVisibility(View.GONE);
                            GlideHelper.with(context).load(items.get(position + 2).getFilename()).into(holder.thirdImage);
                        } else {
                            holder.videoBadgeThird.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(items.get(position + 2).getPreFilename(), holder.thirdImage);
                        }

                    } else {
                        holder.circleThird.setVisibility(View.GONE);
                        holder.thirdImageNew.setVisibility(View.VISIBLE);
                        if (!items.get(position + 2).isVideo()) {
                            holder.videoBadgeThird.setVisibility(View.GONE);
                            GlideHelper.with(context).load(items.get(position + 2).getFilename()).into(holder.thirdImageNew);
                        } else {
                            holder.videoBadgeThird.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(items.get(position + 2).getPreFilename(), holder.thirdImageNew);
                        }

                    }

                    holder.thirdImageNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof NoLoginOtherProfile) {
                                SnackbarHelper.showMessage(context, "Oops, you cannot see post score unless you rate first, hence you need to Login" +
                                        " for "+userName+" to know how you reacted..");
                            } else {
                                Intent intent = new Intent(context, DetailActivity.class);
                                intent.putExtra("item_id", items.get(position + 2).getPostId());
                                context.startActivity(intent);
                            }
                        }
                    });

                    holder.thirdImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof NoLoginOtherProfile) {
                                SnackbarHelper.showMessage(context, "Oops, you cannot see post score unless you rate first, hence you need to Login" +
                                        " for "+userName+" to know how you reacted..");
                            } else {
                                Intent intent = new Intent(context, DetailActivity.class);
                                intent.putExtra("item_id", items.get(position + 2).getPostId());
                                context.startActivity(intent);
                            }
                        }
                    });
                }
                catch (Exception e){
                    e.printStackTrace();
                    // A missing third post leaves a blank slot of the same size at the end of the
                    // row.
                    holder.rowThird.setVisibility(View.INVISIBLE);
                }


        }

        // Positions that are not multiples of three still return a view, but its content is GONE.
        return convertView;
    }

    /**
     * Caches the views of one inflated row. The Image fields point into the layout, while the
     * ImageNew fields and the badges are created in code and attached to the cells.
     */
    public class ViewHolder {
        /**
         * The three cell containers; they are hidden individually when a row has fewer than three
         * posts.
         */
        RelativeLayout rowFirst;
        RelativeLayout rowSecond;
        RelativeLayout rowThird;

        /**
         * The rounded views from the layout, shown only for shared posts.
         */
        RoundRectView circleFirst;
        RoundRectView circleSecond;
        RoundRectView circleThird;

        /**
         * The layout's images, into which shared posts are loaded.
         */
        ImageView firstImage;
        ImageView secondImage;
        ImageView thirdImage;

        /**
         * The code-built square images, into which unshared posts are loaded.
         */
        ImageView firstImageNew;
        ImageView secondImageNew;
        ImageView thirdImageNew;

        /**
         * The video markers, visible only when the post in that cell is a video.
         */
        ImageView videoBadgeFirst;
        ImageView videoBadgeSecond;
        ImageView videoBadgeThird;

        /**
         * Wraps the whole row and is the only view hidden for positions that do not start a row.
         */
        LinearLayout content;
    }
}
