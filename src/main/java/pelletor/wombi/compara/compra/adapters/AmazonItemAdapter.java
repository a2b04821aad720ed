/*
 * Shows a list of AmazonItem objects as rows of the itemamazon layout in a RecyclerView.
 * onCreateViewHolder inflates a row, and MyViewHolder looks up its views once. onBindViewHolder
 * then fills those views from the item at the given position, turns the rating text into a star
 * value, loads the image with Glide and makes the whole row open the item's page in a browser.
 */
package pelletor.wombi.compara.compra.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.objects.AmazonItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AmazonItemAdapter extends RecyclerView.Adapter<AmazonItemAdapter.MyViewHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy; binding and getItemCount read it directly.
     */
    private List<AmazonItem> amazonItemList;

    /**
     * Caches the row's child views so that binding a recycled row does not call findViewById
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, ratings, price;
        public ImageView image;
        public RatingBar ratingbar;
        public LinearLayout fullitem;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            ratings = view.findViewById(R.id.ratings);
            price = view.findViewById(R.id.price);
            image = view.findViewById(R.id.image);
            ratingbar = view.findViewById(R.id.ratingbar);
            fullitem = view.findViewById(R.id.fullitem);
        }
    }


    public AmazonItemAdapter(Context context, List<AmazonItem> amazonItemList) {
        this.context = context;
        this.amazonItemList = amazonItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemamazon, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are recycled, so every view and listener is set again here, overwriting what a
        // previous item left behind.
        final AmazonItem amazonitem = amazonItemList.get(position);
        holder.name.setText(amazonitem.getName());
        holder.ratings.setText(amazonitem.getRating());
        holder.price.setText(amazonitem.getPrice());
        // The rating text starts with the stars, "4,5 de 5 estrellas" gives 4.5. An item with no
        // rating text shows none.
        try {
            holder.ratingbar.setRating(Float.parseFloat(amazonitem.getRating().split(" ")[0].replace(",", ".")));
        } catch (Exception e) {
            holder.ratingbar.setRating(0);
        }
        holder.fullitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The link is appended straight after the host, so it must be a path beginning
                // with "/". It must also already carry a query string, because the added
                // parameters begin with "&" rather than "?".
                Intent go = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.amazon.es"+ amazonitem.getLink() + "&linkCode=ll1&tag=AFFILIATE_TAG"));
                context.startActivity(go);
            }
        });
        // Returning false from both callbacks lets Glide go on with its default handling, putting
        // the drawable or its error result into the image view.
        Glide.with(context).load(amazonitem.getImage()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return amazonItemList.size();
    }

    private String formatDate(String dateStr) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = fmt.parse(dateStr);
            SimpleDateFormat fmtOut = new SimpleDateFormat("MMM d");
            return fmtOut.format(date);
        } catch (ParseException e) {

        }

        return "";
    }
}
