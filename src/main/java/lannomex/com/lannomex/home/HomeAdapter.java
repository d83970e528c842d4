/*
 * Feeds a RecyclerView with apartment cards built from HomeData and narrows them by a search
 * string. onCreateViewHolder inflates a card and MyViewHolder caches its views. onBindViewHolder
 * fills them, loads the image with Glide, tints the text panels from the image's colours and
 * parses bracketed type and price lists into lines. ItemFilter, reached through getFilter, matches
 * titles, while filter() matches titles or prices. Both read fullList and rewrite data in place
 * before notifyDataSetChanged.
 */
package lannomex.com.lannomex.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lannomex.com.lannomex.R;

/**
 * data is the list on screen and is the same object the caller passed in. fullList is the
 * source that filter() refills it from.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> implements Filterable {

    private LayoutInflater inflater;
    List<HomeData> data= Collections.emptyList();
    Context c;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    protected List<HomeData> fullList = new ArrayList<>();
    private ItemFilter itemFilter;

    public HomeAdapter(Context context, List<HomeData> data){
        this.itemFilter = new ItemFilter();
        inflater = LayoutInflater.from(context);
        this.data = data;
        // keep a separate copy of the full list for filtering
        this.fullList = data != null ? new ArrayList<HomeData>(data) : data;
        this.c = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.home_custome, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // position indexes data, the displayed list, so after a search positions refer to the
        // matches rather than to fullList.
        HomeData current = data.get(position);
        String price = current.price;
        String houseType = current.houseType;
        holder.txtTitle.setText(current.title);
        holder.txtLocation.setText(current.town+", "+current.county);

        try {

            // The image load starts before the text parsing below, so an exception in parsing does
            // not stop the picture from loading; the placeholder shows until the bitmap arrives.
            Glide.with(c)
                    .load(current.imageUrl)
                    .asBitmap()
                    .placeholder(R.drawable.house_placeholder)
                    .into(new BitmapImageViewTarget(holder.imgMain) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            // The super call puts the bitmap into imgMain; Palette then works out
                            // the colours asynchronously and calls onGenerated later.
                            super.onResourceReady(bitmap, anim);
                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    Palette.Swatch textSwatch = palette.getDarkVibrantSwatch();
                                    // Images with no dark vibrant colour leave the four
                                    // backgrounds as they already are.
                                    if (textSwatch == null) {
                                        return;
                                    }
                                    int swatchRgb = textSwatch.getRgb();
                                    // Only the alpha is scaled: with ratio 0.8 an opaque swatch
                                    // keeps its red, green and blue and gets alpha round(255 *
                                    // 0.8) = 204, so the panels are tinted but the image shows
                                    // through.
                                    int transparent = getColorWithAlpha(swatchRgb, 0.8f);
                                    holder.rl_details.setBackgroundColor(transparent);
                                    holder.rl_type.setBackgroundColor(transparent);
                                    holder.txtTitle.setBackgroundColor(transparent);
                                    holder.txtLocation.setBackgroundColor(transparent);
                                }
                            });
                        }
                    });

            // Holders are recycled, so the old lines must be cleared before parsing and appending.
            holder.txtType.setText("");
            holder.txtPrice.setText("");
            // houseType and price are read as bracketed, comma-space lists whose entries pair up
            // by index, and substring drops the first and last characters. For example
            // "[Bedsitter, 1 Bedroom]" and "[8000, 15000]" give the lines "Bedsitter" / "1
            // Bedroom" and "KES 8,000" / "KES 15,000".
            String[] ht = houseType.substring(1, (houseType.length() - 1)).split(", ");
            String[] h_price = price.substring(1, (price.length() - 1)).split(", ");
            for(int i=0; i<ht.length; i++){
                // Every entry but the last ends with a newline, so the text has no trailing empty
                // line.
                if((i+1) != ht.length) {
                    holder.txtType.append(ht[i] + "\n");
                    // Each price must parse as an int; "%,d" inserts the default locale's grouping
                    // separator.
                    holder.txtPrice.append("KES " + String.format("%,d", Integer.parseInt(h_price[i])) + "\n");
                }
                else {
                    holder.txtType.append(ht[i]);
                    holder.txtPrice.append("KES " + String.format("%,d", Integer.parseInt(h_price[i])));
                }
            }

        }
        catch(Exception e){
            // Any exception above is only logged, such as a NumberFormatException, a price list
            // shorter than the type list, or a null field. The row keeps whatever lines were
            // appended before it.
            Log.e("ErrorHomeAdapter", e.toString());
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgMain;
        TextView txtTitle, txtType, txtLocation, txtPrice;
        RelativeLayout rl_details, rl_type;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgMain = (ImageView)itemView.findViewById(R.id.img_main);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtType = (TextView) itemView.findViewById(R.id.txt_type);
            txtLocation = (TextView) itemView.findViewById(R.id.txt_location);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
            rl_details = (RelativeLayout) itemView.findViewById(R.id.rl_details);
            rl_type = (RelativeLayout) itemView.findViewById(R.id.rl_type);
        }
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android's Filter runs performFiltering on a worker thread and publishResults on the
            // UI thread; the constraint must be non-null because toString is called on it.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // This filters the full copy, so a broader search brings back what a narrower one hid.
            final int count = fullList.size();
            final ArrayList<HomeData> tempFilterList = new ArrayList<HomeData>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                // Only the title is matched here, case-insensitively; filter() also matches the
                // price.
                filterableString = fullList.get(i).title;
                if (filterableString.toLowerCase().contains(filterString)) {
                    tempFilterList.add(fullList.get(i));
                }
            }

            results.values = tempFilterList;
            results.count = tempFilterList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results refill data, which is what is displayed, in place; fullList keeps the
            // full copy.
            data.clear();
            // data is the list the caller passed to the constructor, so clearing and refilling it
            // also changes that caller's list.
            data.addAll((ArrayList<HomeData>) results.values);
            notifyDataSetChanged();
        }

    }

    // filter the displayed items by title or price
    public void filter(String charText) {
        // Unlike ItemFilter, this runs synchronously on the calling thread and rebuilds data at
        // once.
        data.clear();
        if (charText.isEmpty()) {
            // An empty query restores every item from fullList. Price is matched against its raw
            // bracketed string, so "15000" finds "[8000, 15000]" but "15,000" does not.
            data.addAll(fullList);
        } else {
            charText = charText.toLowerCase();
            for (HomeData item : fullList) {
                if (item.title.toLowerCase().contains(charText) || item.price.toLowerCase().contains(charText)) {
                    data.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    private int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }
}
