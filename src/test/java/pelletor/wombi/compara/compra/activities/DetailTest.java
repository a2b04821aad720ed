/*
 * Drives the product detail screen under Robolectric, reaching it as a user does. A search results
 * screen is built with a key, its first row is tapped, and the started intent builds Detail.
 * openFirstResult and offerRow are shared helpers, and OpinionsTest reuses openFirstResult. The
 * tests check the header fields, the offers in the static Detail.ShopList, the links that offer
 * rows open or share, that offers are added only on the main thread, and the image zoom screen.
 * Waits is used wherever background loading must finish before an assertion.
 */
package pelletor.wombi.compara.compra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.Waits;
import pelletor.wombi.compara.compra.objects.Shop;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** Searches as the user would and taps the first result row. */
    static Detail openFirstResult(String key) {
        // The search text travels as the "key" extra, as LandingActivity sends it.
        SearchResult results = Robolectric.buildActivity(SearchResult.class, new Intent().putExtra("key", key)).setup().get();
        // pagecounter reaching 3 is taken to mean the first results page has been parsed and
        // shown.
        Waits.until(() -> results.pagecounter == 3);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // wait above must come first.
        results.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity consumes the intent, so each started activity can be read only
        // once.
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        Detail activity = Robolectric.buildActivity(Detail.class, detail).setup().get();
        // The spinner turning INVISIBLE marks the end of the detail load, so the fields and
        // ShopList are filled when this returns.
        Waits.until(() -> activity.avi.getVisibility() == View.INVISIBLE);
        return activity;
    }

    /**
     * RecyclerView only has holders for laid-out rows, so the row is scrolled into view and the
     * wait gives the layout pass time to run.
     */
    static View offerRow(Detail activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        Waits.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsProductOffersByFinalPriceAndImage() {
        Detail activity = openFirstResult("reloj");

        assertEquals("Reloj clásico Tempo", activity.tvname.getText().toString());
        assertEquals("4,3 de 5", activity.tvstars.getText().toString());
        // The bar value comes from the same "4,3 de 5" text, with the comma read as a decimal
        // point, giving 4.3.
        assertEquals(4.3f, activity.ratingbar.getRating(), 0.01f);
        assertEquals("27 valoraciones", activity.tvvaloraciones.getText().toString());
        assertEquals("Reloj analógico de acero con correa de piel.", activity.tvdescription.getText().toString());

        // ShopList is static, so every Detail in the process shares it, and it is checked only
        // after the load.
        assertEquals(2, Detail.ShopList.size());
        // eBay at 77,99 € final comes before El Corte Ingles at 92,95 €, which matches ordering by
        // final price.
        Shop first = Detail.ShopList.get(0);
        assertEquals("eBay", first.getNombre());
        assertEquals("75,00 €", first.getPreciobase());
        assertEquals("77,99 €", first.getPreciofinal());
        assertEquals(R.drawable.ebayicon, first.getShopimage());
        assertEquals("El Corte Ingles", Detail.ShopList.get(1).getNombre());
        assertEquals("92,95 €", Detail.ShopList.get(1).getPreciofinal());
        assertEquals(R.drawable.elcorteingles, Detail.ShopList.get(1).getShopimage());
        // An offer without a rating shows "Ninguna puntuación" in its row.
        assertEquals("Ninguna puntuación", ((TextView) offerRow(activity, 1).findViewById(R.id.stars)).getText().toString());

        // The product image loads in the background, so the test ends only once a drawable is set.
        Waits.until(() -> activity.ivdetails.getDrawable() != null);
    }

    @Test
    public void ratingTextBranches() {
        // Each case is {stars extra, shown text, bar value}. "4 de 5" gives 4.0, the comma in "4,5
        // de 5" is read as a point for 4.5, and an empty text shows "Ninguna valoración" with 0.0.
        String[][] cases = {{"4 de 5", "4 de 5", "4.0"}, {"4,5 de 5", "4,5 de 5", "4.5"}, {"", "Ninguna valoración", "0.0"}};
        for (String[] c : cases) {
            // Only name, imagesrc and stars are set, which is enough for setup to complete here.
            Intent intent = new Intent().putExtra("name", "x").putExtra("imagesrc", "").putExtra("stars", c[0]);
            Detail activity = Robolectric.buildActivity(Detail.class, intent).setup().get();
            assertEquals(c[1], activity.tvstars.getText().toString());
            // String.valueOf turns 4.0f into "4.0", so the float is compared as exact text.
            assertEquals(c[2], String.valueOf(activity.ratingbar.getRating()));
        }
    }

    @Test
    public void offerTapOpensShopAndAmazonGetsTaggedFinalUrl() {
        Detail activity = openFirstResult("altavoz");
        // For this search the Amazon offer sorts first, at row 0.
        assertEquals("Amazon.es", Detail.ShopList.get(0).getNombre());

        offerRow(activity, 1).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://www.google.com/aclk?pid=p02&shop=PcComponentes", shop.getDataString());

        offerRow(activity, 0).performClick();
        // The Amazon offer opens only after background work resolves its redirect, hence the wait;
        // linkCode and tag are appended to the resolved Amazon URL.
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://www.amazon.es/dp/p02?psc=1&linkCode=ll1&tag=AFFILIATE_TAG",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The share button sends the same link without a scheme, followed by a blank line, through
        // a chooser.
        offerRow(activity, 1).findViewById(R.id.compartir).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("www.google.com/aclk?pid=p02&shop=PcComponentes\n\n"));

        // A redirect that fails opens the offer's own link, not the one resolved before.
        Detail.ShopList.get(0).setUrl("/aclk?pid=p02&shop=Nadie");
        offerRow(activity, 0).performClick();
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // When resolving fails, the tag parameters are appended to the offer's own Google URL
        // instead.
        assertEquals("http://www.google.com/aclk?pid=p02&shop=Nadie&linkCode=ll1&tag=AFFILIATE_TAG",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void offersReachTheListOnlyOnTheMainThread() throws InterruptedException {
        // The link extra points at a product page, so the offers come from a background load of
        // that page.
        Intent intent = new Intent().putExtra("name", "Reloj").putExtra("imagesrc", "").putExtra("stars", "")
                .putExtra("link", "/shopping/product/p19?prds=pid:p19");
        // create() without Waits leaves the main looper unrun, so anything the background task
        // posts stays queued.
        Detail activity = Robolectric.buildActivity(Detail.class, intent).create().get();
        // desc filling shows the background parse has run; this allows up to five seconds.
        for (int i = 0; i < 500 && activity.desc.isEmpty(); i++) Thread.sleep(10);
        // ShopList is still empty after parsing because adding offers is posted to the main
        // thread, which has not run yet.
        assertTrue(Detail.ShopList.isEmpty());
        // Running the looper lets the posted work add both offers.
        Waits.until(() -> Detail.ShopList.size() == 2);
    }

    @Test
    public void imageTapOpensZoomWhoseCloseButtonFinishesIt() {
        Detail activity = openFirstResult("reloj");
        activity.ivdetails.performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        // Tapping the image passes the product image address to ImageZoom in the imagesrc extra.
        assertEquals("https://www.google.com/images/p19.png", zoom.getStringExtra("imagesrc"));

        ImageZoom zoomActivity = Robolectric.buildActivity(ImageZoom.class, zoom).setup().get();
        Waits.until(() -> ((android.widget.ImageView) zoomActivity.findViewById(R.id.photo_view)).getDrawable() != null);
        zoomActivity.findViewById(R.id.cerrar).performClick();
        // The close button finishes the zoom screen.
        assertTrue(zoomActivity.isFinishing());
    }
}
