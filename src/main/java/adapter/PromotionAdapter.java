/*
 * Shows DiscoveryPost items as promotion cards with an image, title text, category, interested and
 * score counts, and the author's name. Taps never change the list directly; instead a copy of the
 * post, tagged through setExtra with an action string, is posted on the default EventBus for a
 * subscriber to handle. The hideActions flag given at construction hides the hide button and the
 * help banner on every row; otherwise the banner appears on the first row. Rows are recycled, but
 * every child view is looked up again on each getView call.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import untils.EscapedText;

import de.greenrobot.event.EventBus;
import model.DiscoveryPost;

public class PromotionAdapter extends BaseAdapter {
    /**
     * When true, neither the hide button nor the first-row help banner is shown.
     */
    Boolean hideActions = true;
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ArrayList<DiscoveryPost> items;
    Display display;
    /**
     * Set to the tapped row's position just before each click builds its event; one field is
     * shared by all rows, so it holds the most recent tap.
     */
    int selectedPosition;
    private EventBus eventBus;

    public class PromotionViewHolder {
        ImageView promotionImage;
        ImageView interestedIcon;
        TextView interestedCount;
        EmojiTextView titleText;
        TextView postCount;
        TextView userName;
        TextView categoryText;
        TextView hideButton;
        LinearLayout profileLayout, helpLayout;
    }

    public PromotionAdapter(Context context, ArrayList<DiscoveryPost> items, Boolean hideActions) {
        this.context = context;
        this.items = items;
        this.hideActions = hideActions;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        int columnSize = display.getWidth();
        int columnHeight = display.getHeight();

        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        eventBus = EventBus.getDefault();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tags the given post with "open_detail_page" and posts it on the EventBus; callers pass the
     * result of DiscoveryPost.copy, not the item held in the list, so the extra is set on that
     * result.
     */
    void openDetail(DiscoveryPost discoveryPost) {
        discoveryPost.setExtra("open_detail_page");
        eventBus.post(discoveryPost);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PromotionViewHolder holder;

        // The holder goes into the tag before its fields are filled; the lookups below run for new
        // and recycled rows alike, so the fields are set by the time they are used.
        if (convertView == null) {
            holder = new PromotionViewHolder();
            convertView = inflater.inflate(R.layout.item_promotion_discovery, null);
            convertView.setTag(holder);
        } else {
            holder = (PromotionViewHolder) convertView.getTag();
        }
        holder.helpLayout = (LinearLayout) convertView.findViewById(R.id.lay_discover_promotion_help);
        holder.profileLayout = (LinearLayout) convertView.findViewById(R.id.lay_profile_promotion);

        // The help banner is shown only above the first item
        if (hideActions || position != 0) {
            holder.helpLayout.setVisibility(View.GONE);
        } else {
            holder.helpLayout.setVisibility(View.VISIBLE);
        }

        holder.profileLayout.setVisibility(View.VISIBLE);

        holder.promotionImage = (ImageView) convertView.findViewById(R.id.promotion_image);

        holder.interestedIcon = (ImageView) convertView.findViewById(R.id.imgHomeInterested);
        holder.titleText = (EmojiTextView) convertView.findViewById(R.id.txtTitle);
        holder.interestedCount = (TextView) convertView.findViewById(R.id.txtInterestedCount);
        holder.postCount = (TextView) convertView.findViewById(R.id.txtPostCore);
        holder.userName = (TextView) convertView.findViewById(R.id.txtUserName);
        holder.hideButton = (TextView) convertView.findViewById(R.id.txtHide);
        holder.categoryText = (TextView) convertView.findViewById(R.id.txtcategory);

        // The icon reflects the item's current interested state, and the same state picks which
        // action a tap on it sends.
        if (items.get(position).getInterested()) {
            holder.interestedIcon.setImageResource(R.drawable.home_interested_ok);
        } else {
            holder.interestedIcon.setImageResource(R.drawable.home_interested);
        }
        if (hideActions) {
            holder.hideButton.setVisibility(View.GONE);
        } else {
            holder.hideButton.setVisibility(View.VISIBLE);
        }

        holder.interestedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                DiscoveryPost discoveryPost = DiscoveryPost.copy(items.get(selectedPosition));

                // An item already marked interested sends the remove action, otherwise the add
                // action; the icon changes only when the list item's state changes and the row is
                // bound again.
                discoveryPost.setExtra(items.get(position).getInterested() ? "action_remove_interested_promotion_discovery" : "action_add_interested_promotion_discovery");
                eventBus.post(discoveryPost);
            }
        });

        holder.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                DiscoveryPost discoveryPost = DiscoveryPost.copy(items.get(selectedPosition));
                // Hiding is only requested through the bus; the row stays until the caller's list
                // changes and the adapter rebinds.
                discoveryPost.setExtra("action_hide_promotion_discovery");
                eventBus.post(discoveryPost);
            }
        });

        imageLoader.displayImage(items.get(position).getFilename(), holder.promotionImage);


        // "<br>" markers become newlines before unescaping, as in the comment rows.
        holder.titleText.setText(EscapedText.unescapeOrRaw(items.get(position).getMessage().replaceAll("<br>", "\n")));

        holder.titleText.setText(EscapedText.unescapeOrRaw(items.get(position).getMessage().replaceAll("<br>", "\n")));
        holder.categoryText.setText(items.get(position).getDiscoveryCategory());
        holder.interestedCount.setText(String.valueOf(items.get(position).getInterestedCount()));
        holder.postCount.setText(String.valueOf(items.get(position).getPostScore()));
        holder.userName.setText(items.get(position).getUserName());

        // The image, title, both counts, the user name and the lay_1 area all open the detail page
        // the same way, each through openDetail with a copy of the tapped item.
        holder.promotionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                openDetail(DiscoveryPost.copy(items.get(selectedPosition)));
            }
        });

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                openDetail(DiscoveryPost.copy(items.get(selectedPosition)));
            }
        });

        holder.postCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                openDetail(DiscoveryPost.copy(items.get(selectedPosition)));
            }
        });

        holder.interestedCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                openDetail(DiscoveryPost.copy(items.get(selectedPosition)));
            }
        });

        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                openDetail(DiscoveryPost.copy(items.get(selectedPosition)));
            }
        });

        convertView.findViewById(R.id.lay_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                openDetail(DiscoveryPost.copy(items.get(selectedPosition)));
            }
        });
        return convertView;
    }

}
