/*
 * Shows the newspapers of one category as a horizontal row of cards. Each card displays a logo
 * loaded with Glide or, when the entry has no image, its name. categorieAdapter creates one
 * instance per category row and hands it a list that is already filtered and sorted, which this
 * adapter only reads. A tap collects the entry's fields into a map of extras and passes them, with
 * activityGiornale, to serviceOpen.getInterstialAd. A long press on an entry of category 100 calls
 * main.removePersonale.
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
import com.tormeno.giornali.data.dataGiornale;
import com.tormeno.giornali.function.main;
import com.tormeno.giornali.service.serviceOpen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class giornaliAdapter extends RecyclerView.Adapter<giornaliAdapter.MyViewHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<dataGiornale> arrayGiornali;
    private final Context mContext;
    private final Activity mActivity;
    /**
     * Built once per adapter and applied to every logo request: results are cached on disk, and
     * the transparent drawable stands in both while loading and when loading fails.
     */
    private final RequestOptions requestOptions;

    /**
     * Package-private, so only classes in this package, such as categorieAdapter, can create it.
     */
    giornaliAdapter(Activity activity, Context mContext, ArrayList<dataGiornale> arrayGiornali) {
        mActivity        = activity;
        this.mContext    = mContext;
        inflater         = LayoutInflater.from(mContext);
        this.arrayGiornali    = arrayGiornali;
        this.requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_transparent)
                .error(R.drawable.ic_transparent)
                .fitCenter();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every card uses the same layout, so viewType is ignored.
        View view = inflater.inflate(R.layout.item_giornale, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // assegno valori
        holder.idGiornale.setText(arrayGiornali.get(position).getIDGiornale());
        holder.urlGiornale.setText(arrayGiornali.get(position).getUrlGiornale());
        holder.nomeGiornale.setText(arrayGiornali.get(position).getNomeGiornale());
        holder.keywordGiornale.setText(arrayGiornali.get(position).getKeyGiornale());
        // se trovo l'immagine evito di mostrare il nome
        if (!arrayGiornali.get(position).getImageGiornale().equals("")) {
            holder.nomeGiornale.setVisibility(View.GONE);
            // The URL is made by using the url_giornale_image string resource as a format pattern,
            // with the image name as its argument. The catch only covers exceptions thrown while
            // the request is being set up; a download that fails later shows the error drawable
            // from requestOptions instead.
            try {
                // Carico l'Immagine del giornale
                Glide.with(mContext)
                        .load(String.format(mContext.getString(R.string.url_giornale_image), arrayGiornali.get(position).getImageGiornale()))
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(holder.imageGiornale);
            } catch (Exception e) {
                holder.imageGiornale.setImageResource(R.drawable.ic_transparent);
            }
        } else {
            // Visibility is set in both branches because holders are recycled. A row that showed
            // an image may be reused for an entry that has none, so its load and logo are cleared.
            holder.nomeGiornale.setVisibility(View.VISIBLE);
            Glide.with(mContext).clear(holder.imageGiornale);
        }
        // click giornale apre activityGiornale
        holder.relativeGiornale.setOnClickListener(v -> {
            // Creo gli extra
            Map<String, String> mapExtras = new HashMap<>();
            // These six keys are handed to serviceOpen.getInterstialAd with activityGiornale as
            // the target class and false as the last argument; the lambda reads the list at the
            // position captured when the card was bound.
            mapExtras.put("id", arrayGiornali.get(position).getIDGiornale());
            mapExtras.put("titolo", arrayGiornali.get(position).getNomeGiornale());
            mapExtras.put("imagen_url", arrayGiornali.get(position).getImageGiornale());
            mapExtras.put("categoria", arrayGiornali.get(position).getCategoriaGiornale());
            mapExtras.put("url", arrayGiornali.get(position).getUrlGiornale());
            mapExtras.put("keywords", arrayGiornali.get(position).getKeyGiornale());
            serviceOpen.getInterstialAd(mActivity, mContext, activityGiornale.class, mapExtras, false);
        });
        // Long click giornali personali
        holder.relativeGiornale.setOnLongClickListener(v -> {
            // Only entries in the personal category, ID "100", can be removed; for any other entry
            // the long press does nothing.
            if (arrayGiornali.get(position).getCategoriaGiornale().equals("100")) {
                main.removePersonale(mContext, arrayGiornali.get(position).getNomeGiornale(), arrayGiornali.get(position).getIDGiornale());
            }
            // Returning true consumes the long press in every case, so a normal click is not also
            // delivered after it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return arrayGiornali.size();
    }

    /**
     * Looks up the card's views once for each inflated item_giornale layout.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeGiornale;
        TextView idGiornale, nomeGiornale, urlGiornale, keywordGiornale;
        ImageView imageGiornale;

        MyViewHolder(View itemView)
        {
            super(itemView);
            relativeGiornale = itemView.findViewById(R.id.relativeGiornale);
            idGiornale  = itemView.findViewById(R.id.idGiornale);
            imageGiornale = itemView.findViewById(R.id.imageGiornale);
            nomeGiornale = itemView.findViewById(R.id.nomeGiornale);
            urlGiornale = itemView.findViewById(R.id.urlGiornale);
            keywordGiornale  = itemView.findViewById(R.id.keywordGiornale);
        }
    }
}
