/*
 * Shows a list of talent cards, each an image loaded from a TalentUser, and opens the
 * TalentUserProfile screen for the tapped card. The adapter keeps the caller's list by reference
 * and reads it on every bind, count and tap, so the caller must call the notify methods after
 * changing it.
 */
package com.torletor.firstfate.talent.feed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.TalentUserProfile;

import java.util.List;

public class TalentCardAdapter extends RecyclerView.Adapter<TalentCardAdapter.CardViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes show up on the next bind.
     */
    private List<TalentUser> talents;



    public TalentCardAdapter(List<TalentUser> talents) {
        this.talents = talents;

    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position) {
        GlideHelper.with(holder.itemView.getContext())
                .load(talents.get(position).getImage())
                .into(holder.thumbnail);

        // Set on each bind, replacing the listener left from the holder's previous position, so a
        // recycled card opens the user now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "user_id" extra carries the id. The list is read at tap time, using the
                // holder's current adapter position.
                int currentPosition = holder.getAdapterPosition();
                // NO_POSITION (-1) occurs while the row is leaving the adapter; the tap is then
                // ignored instead of indexing the list with -1.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(holder.itemView.getContext(), TalentUserProfile.class);
                intent.putExtra("user_id", talents.get(currentPosition).getUserId());
                holder.itemView.getContext().startActivity(intent);
            }
        });

    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                             int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_shop_card, viewGroup, false);

        return new CardViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return talents.size();
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;

        public CardViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.image);

        }
    }
}
