/*
 * Fills a vertical list with news items from an RSS feed. Each row shows the title, an optional
 * description, the link and an optional image taken from the item's enclosure. The list of dataRSS
 * items is held by reference and only read here. Tapping a row passes a fixed set of extras for
 * one news source, plus the tapped item's link as url_notizia, to serviceOpen.getInterstialAd with
 * activityGiornale as the target.
 */
package com.tormeno.giornali.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tormeno.giornali.R;
import com.tormeno.giornali.activity.activityGiornale;
import com.tormeno.giornali.data.dataRSS;
import com.tormeno.giornali.service.serviceOpen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class rssAdapter extends RecyclerView.Adapter<rssAdapter.FeedModelViewHolder> {
    private final List<dataRSS> mRssFeedModels;
    private final Activity mActivity;
    private final Context mContext;
    /**
     * Shared by all image requests; unlike giornaliAdapter, a failed load shows ic_logo rather
     * than a transparent image.
     */
    private final RequestOptions requestOptions;

    public rssAdapter(Activity activity, Context context, List<dataRSS> rssFeedModelList) {
        mActivity = activity;
        mContext = context;
        mRssFeedModels = rssFeedModelList;
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_transparent)
                .error(R.drawable.ic_logo)
                .fitCenter();
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single row layout, inflated from the parent's context instead of a stored
        // inflater.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rss_feed, parent, false);
        return new FeedModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedModelViewHolder holder, int position) {
        dataRSS rssModel = mRssFeedModels.get(position);

        // The holder keeps no references to views, so every bind looks them up again with
        // findViewById.
        RelativeLayout relativeNotizie = holder.itemView.findViewById(R.id.relativeNotizie);
        TextView titoloNotizia = holder.itemView.findViewById(R.id.titoloNotizia);
        TextView descrizioneNotizia = holder.itemView.findViewById(R.id.descrizioneNotizia);
        TextView linkNotizia = holder.itemView.findViewById(R.id.linkNotizia);
        ImageView imageNotizia = holder.itemView.findViewById(R.id.imageNotizia);

        titoloNotizia.setText(rssModel.title);
        // description and enclosure must not be null, since equals is called on them. An empty
        // description hides its view, and setting VISIBLE in the other branch brings it back on a
        // recycled row.
        if (!rssModel.description.equals("")) {
            descrizioneNotizia.setText(rssModel.description);
            descrizioneNotizia.setVisibility(View.VISIBLE);
        } else {
            descrizioneNotizia.setVisibility(View.GONE);
        }
        linkNotizia.setText(rssModel.link);
        // The enclosure string is used directly as the image URL. The catch only covers errors
        // raised while setting up the request; download failures fall to the error drawable.
        if (!rssModel.enclosure.equals("")) {
            try {
                Glide.with(holder.itemView)
                        .load(rssModel.enclosure)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(imageNotizia);
            } catch (Exception e) {
                imageNotizia.setImageResource(R.drawable.ic_transparent);
            }
        } else {
            // Rows with no enclosure get a transparent image, so a recycled row does not keep the
            // previous item's picture.
            imageNotizia.setImageResource(R.drawable.ic_transparent);
        }
        relativeNotizie.setOnClickListener(v -> {
            // Creo gli extra
            Map<String, String> mapExtras = new HashMap<>();
            // Every extra except url_notizia is a fixed value describing one source, so each item
            // opens the same source entry and differs only by its own link in url_notizia.
            mapExtras.put("id", "102");
            mapExtras.put("titolo", "adnkronos");
            mapExtras.put("imagen_url", "adnkronos.png");
            mapExtras.put("categoria", "7");
            mapExtras.put("url", "https://www.adnkronos.com");
            mapExtras.put("url_notizia", rssModel.link);
            mapExtras.put("keywords", "adnkronos adn kronos");
            serviceOpen.getInterstialAd(mActivity, mContext, activityGiornale.class, mapExtras, false);
        });
    }

    @Override
    public int getItemCount() {
        return mRssFeedModels.size();
    }

    /**
     * Only wraps the row view; the view lookups happen in onBindViewHolder.
     */
    static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        FeedModelViewHolder(View itemView) {
            super(itemView);
        }
    }
}
