package pelletor.wombi.compara.compra.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.objects.Shop;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Binds Shop offers from the itemshop layout. newurl is shared by all rows and both tasks: it
 * holds the last resolved redirect target, or the unresolved link itself when a lookup fails.
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.MyViewHolder> {
    /**
     * Written by getrealurl on a background thread and read in onPostExecute on the main thread;
     * AsyncTask orders the write before the read.
     */
    String newurl = "";
    private Context context;
    private List<Shop> shopList;

    public ShopAdapter(Context context, List<Shop> shopList) {
        this.context = context;
        this.shopList = shopList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemshop, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Shop shop = shopList.get(position);
        holder.name.setText(shop.getNombre());
        holder.stars.setText(shop.getPuntuacion());
        // The text view is set first and then overwritten when the rating is empty, so an empty
        // rating shows the fixed message.
        if (shop.getPuntuacion().equals("")) {
            holder.stars.setText("Ninguna puntuación");
        }
        holder.pricebefore.setText(shop.getPreciobase());
        holder.finalprice.setText(shop.getPreciofinal());
        holder.conditions.setText(shop.getCondiciones());
        // Non-empty text needs at least four characters for these prefix checks. For "3 de 5" the
        // prefix "3 de" picks its branch, and the first character gives 3.0.
        if (!shop.getPuntuacion().equals("")) {
            if (shop.getPuntuacion().substring(0, 4).equals("5 de")) {
                holder.ratingbar.setRating(Float.parseFloat(shop.getPuntuacion().substring(0, 1)));
            } else if (shop.getPuntuacion().substring(0, 4).equals("4 de")) {
                holder.ratingbar.setRating(Float.parseFloat(shop.getPuntuacion().substring(0, 1)));
            } else if (shop.getPuntuacion().substring(0, 4).equals("3 de")) {
                holder.ratingbar.setRating(Float.parseFloat(shop.getPuntuacion().substring(0, 1)));
            } else if (shop.getPuntuacion().substring(0, 4).equals("2 de")) {
                holder.ratingbar.setRating(Float.parseFloat(shop.getPuntuacion().substring(0, 1)));
            } else if (shop.getPuntuacion().substring(0, 4).equals("1 de")) {
                holder.ratingbar.setRating(Float.parseFloat(shop.getPuntuacion().substring(0, 1)));
            } else if (shop.getPuntuacion().substring(0, 4).equals("0 de")) {
                holder.ratingbar.setRating(Float.parseFloat(shop.getPuntuacion().substring(0, 1)));
            } else {
                // A decimal prefix such as "4,5 " becomes 4.5. If it does not parse, the bar keeps
                // whatever value the recycled holder last had.
                try {
                    holder.ratingbar.setRating(Float.parseFloat(shop.getPuntuacion().substring(0, 4).replace(",", ".")));
                } catch (Exception ignored) {
                }
            }
        } else
            holder.ratingbar.setRating(5);
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toUpperCase makes the match ignore case, so "Amazon.es" and "amazon" both take
                // the resolving path.
                if (shop.getNombre().toUpperCase().contains("AMAZON"))
                    new Parsejaurlrealforshop("http://www.google.com" + shop.getUrl()).execute();
                else {
                    // shop.getUrl() is appended right after the host, so it must begin with "/" to
                    // form a path on that host.
                    Intent go = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.google.com" + shop.getUrl()));
                    context.startActivity(go);
                }
            }
        });
        // getShopimage supplies a drawable resource id rather than an address, so the icon is set
        // at once, without Glide.
        holder.shopicon.setImageResource(shop.getShopimage());
        holder.compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing follows the same split as the button: for Amazon the chooser opens from
                // Parsejaurlreal once the lookup ends.
                if (shop.getNombre().toUpperCase().contains("AMAZON"))
                    new Parsejaurlreal("http://www.google.com" + shop.getUrl()).execute();
                else {
                    // This shared link has no scheme, unlike the resolved Amazon text. The app
                    // name and the Play Store address built from the package name follow it.
                    String text = "www.google.com" + shop.getUrl() + "\n\nHe encontrado este artículo usando la app de " +
                            context.getResources().getString(R.string.app_name) + "!\n\n" +
                            "Descargala gratis haciendo click en este link: " + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Log.e("TRATRA", text);
                    Intent shareintent = new Intent(Intent.ACTION_SEND);
                    shareintent.setType("text/plain");
                    shareintent.putExtra(Intent.EXTRA_TEXT, text);
                    context.startActivity(Intent.createChooser(shareintent, "Compartir esta oferta con..."));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shopList.size();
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

    // Loads the URL, following redirects, and stores the final location in newurl.
    public String getrealurl(String url) {
        // Does network I/O, so it must run off the main thread, where Android throws
        // NetworkOnMainThreadException. On IOException it returns "error" and sets newurl to the
        // unresolved url, so no other shop's link is opened.
        try {
            Document doc = Jsoup.connect(url).get();
            // location() is the address of the final response after Jsoup has followed redirects,
            // so the tag suffix is added to that final address.
            newurl = doc.location();
            Log.e("WARZ", doc.location());
            // Both tasks ignore this return value and read newurl instead.
            return doc.location();

        } catch (IOException e) {
            e.printStackTrace();
            newurl = url;
        }
        return "error";
    }

    /**
     * Opens the resolved Amazon link in a browser. Each click creates a new instance, because an
     * AsyncTask can be executed only once.
     */
    private class Parsejaurlrealforshop extends AsyncTask<Void, Void, String> {
        String oldurl;

        public Parsejaurlrealforshop(String oldurl) {
            this.oldurl = oldurl;
        }

        @Override
        protected String doInBackground(Void... params) {
            getrealurl(oldurl);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // newurl must already hold a query string, since the suffix starts with "&". After a
            // failed lookup it holds the unresolved link.
            Intent go = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(newurl + "&linkCode=ll1&tag=AFFILIATE_TAG"));
            context.startActivity(go);

        }
    }

    /**
     * Runs the same lookup as Parsejaurlrealforshop, but its onPostExecute shares the resolved
     * link instead of opening it.
     */
    private class Parsejaurlreal extends AsyncTask<Void, Void, String> {
        String oldurl;

        public Parsejaurlreal(String oldurl) {
            this.oldurl = oldurl;
        }

        @Override
        protected String doInBackground(Void... params) {
            getrealurl(oldurl);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Built on the main thread after the lookup. After a failed lookup, newurl is the
            // google.com link, and the tag parameters are still appended to it.
            String text = newurl + "&linkCode=ll1&tag=AFFILIATE_TAG" + "\n\nHe encontrado este artículo usando la app de " +
                    context.getResources().getString(R.string.app_name) + "!\n\n" +
                    "Descargala gratis haciendo click en este link: " + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Log.e("TRATRA", text);
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("text/plain");
            shareintent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(shareintent, "Compartir esta oferta con..."));
        }
    }

    /**
     * Looks up the nine row views once per inflated row; btn opens the offer and compartir shares
     * it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, stars, pricebefore, finalprice, conditions;
        public RatingBar ratingbar;
        public LinearLayout btn;
        ImageView shopicon;
        ImageView compartir;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            stars = view.findViewById(R.id.stars);
            pricebefore = view.findViewById(R.id.pricebefore);
            finalprice = view.findViewById(R.id.finalprice);
            conditions = view.findViewById(R.id.conditions);
            compartir = view.findViewById(R.id.compartir);
            ratingbar = view.findViewById(R.id.ratingbar);
            btn = view.findViewById(R.id.btn);
            shopicon = view.findViewById(R.id.shopicon);
        }
    }


}
