/*
 * Scrapes one randomly picked bestseller category page with Jsoup and turns each listed product
 * into an AmazonItem appended to MainActivity.amazonItemList. ParsejaAmazon drives it:
 * onPreExecute raises the static searching flag on the UI thread, doInBackground builds the URL
 * list and runs the blocking fetch, and onPostExecute lowers the flag, shuffles the list and
 * refreshes the adapter and views. Items are added off the UI thread, and the adapter only learns
 * of them in onPostExecute.
 */
package pelletor.wombi.compara.compra.parsers;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import pelletor.wombi.compara.compra.activities.MainActivity;
import pelletor.wombi.compara.compra.objects.AmazonItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AmazonParser {
    public static ArrayList<String> arraystrings = new ArrayList<String>();
    public static int contador=0;
    /**
     * True while a bestseller page is loading, so the home grid's scrolling does not start another.
     */
    public static boolean searching=false;

    /**
     * This is a blocking network call, so it has to run off the main thread, as it does from
     * doInBackground. If the page cannot be fetched, the IOException is printed and no items are
     * added.
     */
    public static void parserjaamazon(String url) {
        try {
            Document doc = Jsoup.connect(url)
                    .get();
            // The [class='…'] form matches only elements whose whole class attribute equals the
            // given text, so a product carrying any extra class is not picked up.
            Elements products = doc.select("li[class='zg-item-immersion']");
            for (Element product : products) {
                // Any exception while reading one product is swallowed, so that product is skipped
                // and the loop goes on with the next.
                try{

                String image = product.select("img").attr("src");
                String nombre = product.select("img").attr("alt");
                String puntuacion = product.select("span[class='a-icon-alt']").text();
                String instock = product.select("a[class='a-size-small a-link-normal']").text();
                String preciobase = product.select("span[class=' p13n-sc-price']").text();
                String urlazo = product.select("a[class='a-link-normal']").attr("href");

                // Price ranges ("x - y") keep only the lower bound
                if (preciobase.contains("-")) {
                    Log.e("ROCKTHISSHIT", "HOHO");
                    // For "10,99 € - 25,00 €", parts[0] is "10,99 € ", which keeps the space
                    // before the dash.
                    String[] parts = preciobase.split("-");
                    Log.e("ROCKTHISSHIT", parts[0]);
                    preciobase = parts[0];

                } else {
                    Log.e("ROCKTHISSHIT", "NOPE");
                }

                Log.e("ROCKTHIS", product.select("img").attr("src"));
                Log.e("ROCKTHIS", product.select("img").attr("alt"));
                Log.e("ROCKTHIS", product.select("a[class='a-link-normal']").attr("href"));
                Log.e("ROCKTHIS", product.select("span[class='a-icon-alt']").text());
                Log.e("ROCKTHIS", product.select("a[class='a-size-small a-link-normal']").text());
                Log.e("ROCKTHIS", product.select("span[class=' p13n-sc-price']").text());

                    MainActivity.amazonItemList.add(new AmazonItem(image, nombre, puntuacion, instock, preciobase, urlazo));
            } catch (Exception e) {

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class ParsejaAmazon extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            searching=true;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The order of these ten additions fixes which category each value of rnd below
            // selects.
            arraystrings.add("https://www.amazon.es/gp/bestsellers/electronics/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/shoes/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/beauty/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/computers/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/jewelry/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/watch/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/videogames/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/sports/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/toys/ref=zg_bs_nav_0");
            arraystrings.add("https://www.amazon.es/gp/bestsellers/pet-supplies/ref=zg_bs_nav_0");

            Random generadorrnd = new Random();
            // rnd ranges from 0 to 9, so it always points into the first ten URLs added.
            int rnd = generadorrnd.nextInt(10 - 0) + 0;


                parserjaamazon(arraystrings.get(rnd));

            return "done";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground returns, including when the fetch hit an
            // IOException, so scrolling can start another load.
            searching=false;
            MainActivity.avi.setVisibility(View.INVISIBLE);
            // Shuffling mixes the newly scraped items with any already in the list, so the grid
            // does not show one category in page order.
            Collections.shuffle(MainActivity.amazonItemList);
            MainActivity.mAdapterAmazon.notifyDataSetChanged();
            MainActivity.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
