/*
 * Shows a list of Item objects as rows of the item layout in a RecyclerView. Each bind fills the
 * name, price, owner and rating text, derives a star value for the RatingBar from that text, and
 * loads the picture with Glide. Tapping a row opens the Detail activity, with the item's fields
 * copied into the Intent as extras.
 */
package pelletor.wombi.compara.compra.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import pelletor.wombi.compara.compra.activities.Detail;
import pelletor.wombi.compara.compra.objects.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder> {

    private Context context;
    /**
     * Read directly by getItemCount and onBindViewHolder; it is not copied here.
     */
    private List<Item> itemList;

    /**
     * stars holds the rating text, and ratingbar shows the star value derived from that same text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, price, owner, stars;
        public ImageView image;
        public RatingBar ratingbar;
        public LinearLayout fullitem;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
            price = view.findViewById(R.id.price);
            owner = view.findViewById(R.id.owner);
            stars = view.findViewById(R.id.stars);
            ratingbar = view.findViewById(R.id.ratingbar);
            fullitem = view.findViewById(R.id.fullitem);
        }
    }


    public ItemAdapter(Context context, List<Item> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView attaches the row when it lays it out.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Item item = itemList.get(position);
        holder.name.setText(item.getName());
        holder.price.setText(item.getPrice());
        holder.owner.setText(item.getOwner());
        holder.owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // An empty rating text is replaced by a fixed message, and the same empty check below sets
        // the bar to 0.
        if (item.getStars().equals("")) {
            holder.stars.setText("Ninguna valoración");
        } else
            holder.stars.setText(item.getStars());
        // Non-empty rating text must be at least four characters long, because every branch reads
        // its first four. For "4 de 5 estrellas" the prefix "4 de" matches, and the first
        // character gives 4.0. Each whole-number branch, 0 to 5, parses only the first character.
        if (!item.getStars().equals("")) {
            if (item.getStars().substring(0, 4).equals("5 de")) {
                holder.ratingbar.setRating(Float.parseFloat(item.getStars().substring(0, 1)));
            } else if (item.getStars().substring(0, 4).equals("4 de")) {
                holder.ratingbar.setRating(Float.parseFloat(item.getStars().substring(0, 1)));
            } else if (item.getStars().substring(0, 4).equals("3 de")) {
                holder.ratingbar.setRating(Float.parseFloat(item.getStars().substring(0, 1)));
            } else if (item.getStars().substring(0, 4).equals("2 de")) {
                holder.ratingbar.setRating(Float.parseFloat(item.getStars().substring(0, 1)));
            } else if (item.getStars().substring(0, 4).equals("1 de")) {
                holder.ratingbar.setRating(Float.parseFloat(item.getStars().substring(0, 1)));
            } else if (item.getStars().substring(0, 4).equals("0 de")) {
                holder.ratingbar.setRating(Float.parseFloat(item.getStars().substring(0, 1)));
            } else {
                // Decimal ratings use a comma. "4,5 de 5" gives the prefix "4,5 ", which becomes
                // "4.5 " and parses as 4.5, since Float.parseFloat ignores surrounding whitespace.
                // A prefix that is not a number throws NumberFormatException out of the bind.
                holder.ratingbar.setRating(Float.parseFloat(item.getStars().substring(0, 4).replace(",", ".")));
            }
        } else
            holder.ratingbar.setRating(0);
        holder.fullitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("DARWIN", item.getLink());
                // The item's fields travel as extras under these string keys; the receiving
                // activity has to read the same keys.
                Intent i = new Intent(context, Detail.class);
                i.putExtra("name", item.getName());
                i.putExtra("price", item.getPrice());
                i.putExtra("imagesrc", item.getImagesrc());
                i.putExtra("description", item.getDescription());
                i.putExtra("owner", item.getOwner());

                i.putExtra("stars", item.getStars());
                i.putExtra("comments", item.getComments());
                i.putExtra("link", item.getLink());
                i.putExtra("commentslink", item.getCommentslink());
                context.startActivity(i);
                Log.e("TRATRA", item.getLink());
            }
        });

        // into() on a recycled image view replaces any load still pending for it, so a late image
        // from an earlier item does not land in this row.
        Glide.with(context).load(item.getImagesrc()).listener(new RequestListener<Drawable>() {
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
        // The row count comes straight from the list, so the list must not be null.
        return itemList.size();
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
