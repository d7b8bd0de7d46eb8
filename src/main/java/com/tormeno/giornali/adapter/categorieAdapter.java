/*
 * Builds the vertical list of newspaper categories, where each row holds its own horizontal list
 * of newspapers shown by giornaliAdapter. For every category, the newspapers are read from
 * /json/giornali.json through serviceFile.load and serviceJson.loadGiornali, narrowed by the
 * category ID and by myFilter. getItemViewType picks one of four layouts from the category ID, two
 * stored preferences and whether the filtered list is empty. onBindViewHolder then reloads that
 * list, sorts it and fills the row. Both methods overwrite the shared giornaliList field with the
 * list of whichever category they are handling.
 */
package com.tormeno.giornali.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.giornali.R;
import com.tormeno.giornali.data.dataCategoria;
import com.tormeno.giornali.data.dataGiornale;
import com.tormeno.giornali.function.main;
import com.tormeno.giornali.service.serviceFile;
import com.tormeno.giornali.service.serviceJson;

import java.util.ArrayList;
import java.util.Collections;

public class categorieAdapter extends RecyclerView.Adapter<categorieAdapter.MyViewHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<dataCategoria> arrayCategorie;
    /**
     * Scratch list rewritten by every call to getItemViewType and onBindViewHolder, so it holds
     * only the last category looked at, not the lists of all rows.
     */
    private ArrayList<dataGiornale> giornaliList;
    private final Context mContext;
    private final Activity mActivity;
    /**
     * Read once in the constructor, so a change to the stored preferences only shows up in an
     * adapter built afterwards.
     */
    private final boolean showPreferiti;
    private final boolean showPersonali;
    /**
     * Passed unchanged to serviceJson.loadGiornali on every category load, so every row is
     * narrowed by the same filter.
     */
    private final String myFilter;

    public categorieAdapter(Activity activity, Context context, ArrayList<dataCategoria> arrayCategorie, String myFilter) {
        mActivity        = activity;
        mContext         = context;
        inflater         = LayoutInflater.from(context);
        this.arrayCategorie = arrayCategorie;
        this.myFilter = myFilter;
        // Leggo le Preferenze
        SharedPreferences preferenze = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Both flags default to true, so when nothing has been saved yet the favourites and
        // personal rows are shown.
        showPreferiti = preferenze.getBoolean("showPreferiti", true);
        showPersonali = preferenze.getBoolean("showPersonali", true);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType: 1 and 2 are the favourites and personal rows, 3 is
        // a normal category, and any other value, in practice 4, gets the item_vuoto layout.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_preferito, parent, false);
        }
        else if (viewType == 2){
            view = inflater.inflate(R.layout.item_personale, parent, false);
        }
        else if (viewType == 3){
            view = inflater.inflate(R.layout.item_categoria, parent, false);
        }
        else {
            view = inflater.inflate(R.layout.item_vuoto, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Leggo i giornali dal JSON
        giornaliList = serviceJson.loadGiornali(mContext, serviceFile.load(mContext, "/json/giornali.json"), arrayCategorie.get(position).getIDCategoria(), myFilter);
        // assegno valori
        Collections.sort(giornaliList);
        holder.idCategoria.setText(arrayCategorie.get(position).getIDCategoria());
        holder.nomeCategoria.setText(arrayCategorie.get(position).getNomeCategoria());
        // Each bind builds a fresh giornaliAdapter over the sorted list, so the inner row reflects
        // the JSON as read at bind time, in the order defined by dataGiornale's comparison.
        holder.newspapers.setAdapter((new giornaliAdapter(mActivity, mContext, giornaliList)));
        holder.newspapers.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Category IDs must be numeric strings here, because Integer.parseInt throws on anything
        // else. Only the personal category, with ID 100, gets a title click that calls
        // main.addPersonale.
        if (Integer.parseInt(arrayCategorie.get(position).getIDCategoria()) == 100) {
            holder.nomeCategoria.setOnClickListener(v -> main.addPersonale(mContext));
        }
         // Aggiungo il Contatore
        holder.counterCategoria.setText(String.valueOf(giornaliList.size()));
    }

    @Override
    public int getItemCount() {
        return arrayCategorie.size();
    }

    @Override
    public int getItemViewType(int i) {

        // Example: ID "0" with showPreferiti false returns 4, the empty layout. ID "5" returns 3
        // only if its filtered newspaper list has at least one entry.
        if (arrayCategorie.get(i).getIDCategoria().equals("0")) {
            if (showPreferiti) {
                return 1; // Preferiti
            }
            else {
                return 4; // Nessun elemento visualizzato
            }
        }
        else if (arrayCategorie.get(i).getIDCategoria().equals("100")){
            if (showPersonali) {
                return 2; // Personali
            }
            else {
                return 4; // Nessun elemento visualizzato
            }
        }
        else {
            // Leggo i giornali dal JSON
            giornaliList = serviceJson.loadGiornali(mContext, serviceFile.load(mContext, "/json/giornali.json"), arrayCategorie.get(i).getIDCategoria(), myFilter);
            // A normal category with no newspapers left after filtering falls through to the final
            // return and gets the item_vuoto layout.
            if (giornaliList.size() != 0) {
                return 3; // Categorie
            }
        }
        return 4; // Nessun elemento visualizzato
    }

    /**
     * Looks up the row's views once, when the row is created, so onBindViewHolder does not search
     * the layout again on each bind.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout categoria;
        TextView idCategoria, nomeCategoria, counterCategoria;
        RecyclerView newspapers;

        MyViewHolder(View itemView)
        {
            super(itemView);
            categoria    = itemView.findViewById(R.id.categoria);
            newspapers  = itemView.findViewById(R.id.newspapers);
            idCategoria = itemView.findViewById(R.id.idCategoria);
            nomeCategoria = itemView.findViewById(R.id.nomeCategoria);
            counterCategoria = itemView.findViewById(R.id.counterCategoria);
        }
    }
}
