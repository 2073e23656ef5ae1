package com.torletor.firstfate.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torletor.firstfate.R;

import java.util.List;

/**
 * Image cards of a card slider: the first itemCount URLs of the caller's list (fewer once a new
 * search has emptied and refilled the list); a tap goes to the
 * caller's click listener with the card's view.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
    private final List<String> imageUrls;
    private final View.OnClickListener clickListener;
    private int itemCount;

    public CardAdapter(List<String> imageUrls, int itemCount, View.OnClickListener clickListener) {
        this.imageUrls = imageUrls;
        this.itemCount = itemCount;
        this.clickListener = clickListener;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_card, parent, false);
        view.setOnClickListener(clickListener);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext()).load(imageUrls.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return Math.min(itemCount, imageUrls.size());
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        CardViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
