/*
 * Shows one product's details from the launching Intent's extras, then fetches the product page in
 * the background to list the seller offers. onCreate binds the views, fills name, stars and
 * rating, and starts ParsejaAra. Its doInBackground calls parserja, which fills parsedShops, desc
 * and the two opinion links. On the UI thread, onPostExecute shows the description, moves the
 * offers into ShopList, sorts them and refreshes the adapter, then calls search. search loads the
 * same page into a hidden WebView. When that page finishes, a script hands the HTML to
 * JSHtmlInterface.showHTML, which loads the main image and hides the loading indicator.
 */
package pelletor.wombi.compara.compra.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smarteist.autoimageslider.SliderLayout;
import com.wang.avi.AVLoadingIndicatorView;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.adapters.ShopAdapter;
import pelletor.wombi.compara.compra.objects.Shop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Detail extends AppCompatActivity {
    /**
     * Static, so every Detail instance shares this list. onCreate clears it before the adapter is
     * bound, and it is filled only on the UI thread, from parsedShops.
     */
    public static List<Shop> ShopList = new ArrayList<>();
    /**
     * The offers that parserja reads on the background thread; onPostExecute moves them into
     * ShopList.
     */
    List<Shop> parsedShops = new ArrayList<>();

    /**
     * Filled from the Intent extras in onCreate. link is a path that is appended to the fixed host
     * for both fetches, and imagesrc is loaded with Glide and passed on to ImageZoom.
     */
    String namex,price,imagesrc,description,owner,starsx,link,commentslink,comments;
    AVLoadingIndicatorView avi;
    LinearLayoutManager mLayoutManager;

    public ShopAdapter mAdapter;   SliderLayout sliderLayout;
    TextView tvname,tvstars,tvvaloraciones,tvdescription;
    RatingBar ratingbar;
    ImageView ivdetails;
    WebView browser;
    /**
     * parserja writes desc, valoralink and valoralinkb on the background thread. Until it stores
     * them they stay empty strings, so a click on the opinions count before then passes empty
     * links to Opinions.
     */
    String desc="";
    String valoralink="";
    String valoralinkb="";
    /**
     * Built while the activity is constructed on the UI thread, so runnables posted from the
     * JavaScript bridge run there.
     */
    private final Handler uiHandler = new Handler();

    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getSupportActionBar().hide();
        recyclerView = findViewById(R.id.recycler_view);
        ivdetails = findViewById(R.id.ivdetails);
        ImageView ivback = findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Cleared here so a new product does not show or append to the previous product's offers.
        ShopList.clear();
        mAdapter = new ShopAdapter(this, ShopList);
        mLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerViewHeader header = findViewById(R.id.header);
        header.attachTo(recyclerView);
        recyclerView.setAdapter(mAdapter);

        Intent intent = getIntent();
        namex = intent.getStringExtra("name");
        price= intent.getStringExtra("price");
        imagesrc= intent.getStringExtra("imagesrc");
        description= intent.getStringExtra("description");
        owner= intent.getStringExtra("owner");
        starsx= intent.getStringExtra("stars");
        comments= intent.getStringExtra("comments");
        link= intent.getStringExtra("link");
        commentslink=intent.getStringExtra("commentslink");
        ivdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent zoom = new Intent(Detail.this, ImageZoom.class);
                zoom.putExtra("imagesrc", imagesrc);
                startActivity(zoom);
            }
        });
        avi = findViewById(R.id.avi);

        Log.e("SERPENT",imagesrc);
        tvname = findViewById(R.id.name);
        tvstars = findViewById(R.id.stars);
        tvvaloraciones = findViewById(R.id.valoraciones);
        tvdescription = findViewById(R.id.description);
        ratingbar = findViewById(R.id.ratingbar);

        tvname.setText(namex);
        // A blank or single-space star text shows a fixed "no rating" label instead.
        if(starsx.equals("")||starsx.equals(null)||starsx.equals(" ")){
            tvstars.setText("Ninguna valoración");
        }else{
            tvstars.setText(starsx);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mLayoutManager.findLastCompletelyVisibleItemPosition();
                ShopList.size();
                }
        });

        tvvaloraciones.setText(comments);
        tvvaloraciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("RATAKA",valoralink);
                if(!valoralink.equals("http://")){
                Intent i = new Intent(Detail.this, Opinions.class);
                Log.e("BUATDAFAC",valoralink+" sent linkkk");
                i.putExtra("baselink","http://www.google.com"+link);
                    i.putExtra("linkb", valoralinkb);
                i.putExtra("link",valoralink);
                i.putExtra("name",namex);

                    startActivity(i);}
            }
        });


        Log.e("WOLO",starsx+"-");
        // Text that starts with a whole digit and " de" uses that digit, so "4 de 5" gives a
        // rating of 4.0.
        if(!starsx.equals("")&&!starsx.equals(" ")) {
            if (starsx.substring(0, 4).equals("5 de")) {
                ratingbar.setRating(Float.parseFloat(starsx.substring(0, 1)));
            } else if (starsx.substring(0, 4).equals("4 de")) {
                ratingbar.setRating(Float.parseFloat(starsx.substring(0, 1)));
            } else if (starsx.substring(0, 4).equals("3 de")) {
                ratingbar.setRating(Float.parseFloat(starsx.substring(0, 1)));
            } else if (starsx.substring(0, 4).equals("2 de")) {
                ratingbar.setRating(Float.parseFloat(starsx.substring(0, 1)));
            } else if (starsx.substring(0, 4).equals("1 de")) {
                ratingbar.setRating(Float.parseFloat(starsx.substring(0, 1)));
            } else if (starsx.substring(0, 4).equals("0 de")) {
                ratingbar.setRating(Float.parseFloat(starsx.substring(0, 1)));
            } else {


                // Any other text parses its first four characters with the comma turned into a
                // decimal point. For example "4,5 de 5" becomes "4.5 ", and Float.parseFloat
                // ignores the trailing space, giving 4.5.
                ratingbar.setRating(Float.parseFloat(starsx.substring(0, 4).replace(",", ".")));
            }
        }else{ ratingbar.setRating(0);}
        Log.e("raro",namex);
        // Starts the background fetch. The offer list, description and image appear only once it
        // completes.
        new ParsejaAra().execute();

    }

    /**
     * Loads the product page a second time in an off-screen WebView so that its scripts run. The
     * onPageFinished hook then sends the rendered HTML to JSHtmlInterface. It is called from
     * onPostExecute, so it starts only after the Jsoup pass is done.
     */
    public void search(){
        try {


            Log.e("ROTOTO","GIGOGOGOGO");
        browser = new WebView(this);
        browser.setVisibility(View.INVISIBLE);

            browser.setLayerType(View.LAYER_TYPE_NONE, null);
            // JavaScript must stay enabled because the bridge call injected in onPageFinished
            // needs it. Images, cache and DOM storage are off because only the markup is read.
            browser.getSettings().setJavaScriptEnabled(true);
            browser.getSettings().setBlockNetworkImage(true);
            browser.getSettings().setDomStorageEnabled(false);
            browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            browser.getSettings().setLoadsImagesAutomatically(false);
            browser.getSettings().setGeolocationEnabled(false);
            browser.getSettings().setSupportZoom(false);

         // Exposed to the page as window.JSBridge, the name the injected script calls.
         browser.addJavascriptInterface(new JSHtmlInterface(), "JSBridge");

        browser.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("GOGO","entraa");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hand the rendered page's HTML back through the JS bridge
                browser.loadUrl("javascript:window.JSBridge.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        });


            Log.e("ROTOTO","https://www.google.com"+link);
        // The WebView is kept in browser so that onDestroy can destroy it.
        browser.loadUrl("https://www.google.com"+link);}
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask thread. It fetches the same page with Jsoup, appends one Shop per
     * offer to parsedShops, and stores the description and the opinion links. An IOException from
     * the fetch is only logged and leaves parsedShops empty.
     */
    public void parserja(){
        Log.e("ROTOTO","-x-x-x-x-x-x-x-x-x-x-x-x-x--");
        String fetchurl="https://www.google.com"+link;
        Log.e("WTFFF",fetchurl);
        try {

            // This call blocks on the network, which is why parserja runs only inside
            // doInBackground.
            Document doc = Jsoup.connect(fetchurl).get();

            Elements descripcio = doc.select("div[id='product-description-full']");
            Elements priceRows = doc.select("tr[class='os-row']");
            Elements linkvaloracion=doc.select("a[class='pag-detail-link']");
            Elements linkz = doc.select("span[id='product-rating']");
            // Offers come from two layouts: li.bb-offer items here and tr.os-row table rows below.
            // A page with both adds Shops from each, in that order. Selectors written as class='x'
            // match only an exact class attribute value.
            Elements offers = doc.select("li[class='bb-offer']");
            for(Element offer:offers){
                try {

                    String name = offer.select("div[class='bb-seller']").text();
                    String rating = offer.select("a[class='shop__secondary sh-rt__seller']").text();
                    String priceTotal = offer.select("div[class='bb-price']").text();
                    // priceTotal and priceCart are read from the same bb-price div, so both price
                    // fields of these Shops hold the same text.
                    String priceCart = offer.select("div[class='bb-price']").text();
                    String sellerLink = offer.select("a").attr("href");
                    String conditions = offer.select("div[class='bb-price-annotation']").text();
                    int icon = R.drawable.cart;
                    // The seller name is matched in lower case, so "Amazon.es" gets the amazon
                    // icon. Names matching none of the four get the cart icon.
                    if (name.toLowerCase().contains("amazon")) {
                        icon = R.drawable.amazon;
                    } else if (name.toLowerCase().contains("ebay")) {
                        icon = R.drawable.ebayicon;
                    } else if (name.toLowerCase().contains("pccomponentes")) {
                        icon = R.drawable.pccomponentes;
                    } else if (name.toLowerCase().contains("el corte ingles")) {
                        icon = R.drawable.elcorteingles;
                    }
                    parsedShops.add(new Shop(name, rating, priceTotal, priceCart, sellerLink, conditions, icon));

                }catch(Exception xz){}
            }



            Log.e("ROTOTO",linkvaloracion.attr("href"));
            // Elements.attr gives the value from the first element that has the attribute, or an
            // empty string. With no link on the page, each opinion link is just the host with no
            // path and no scheme.
            valoralinkb="www.google.com"+linkz.select("a").attr("href");
            valoralink="www.google.com"+linkvaloracion.attr("href");
            // If several description divs match, the last one's text is kept.
            for(Element desc:descripcio){
                try {
                    Log.e("ROTOTO",desc.text());
                    this.desc=desc.text();
                }catch(Exception e){

                }
            }
            for(Element row:priceRows){

                try {
                    Elements seller = row.select("span[class='os-seller-name-primary']");
                    Elements ratingtest = row.select("td[class='os-rating-col']");
                    Elements priceCart = row.select("td[class='os-price-col']");
                    Elements priceTotal = row.select("td[class='os-total-col']");
                    Elements sellerLink = row.select("td[class='os-button-col']");
                    String name = seller.select("a").text();
                    String rating = ratingtest.select("span").text();
                    String priceCartText = priceCart.select("span").text();
                    String conditions = priceCart.select("div[class='os-total-description']").text();
                    String total = priceTotal.text();
                    String url = sellerLink.select("a").attr("href");

                    int icon=R.drawable.cart;
                    if(name.toLowerCase().contains("amazon")){
                        icon=R.drawable.amazon;
                    }else if(name.toLowerCase().contains("ebay")){
                        icon=R.drawable.ebayicon;
                    }
                    else if(name.toLowerCase().contains("pccomponentes")){
                        icon=R.drawable.pccomponentes;
                    }else if(name.toLowerCase().contains("el corte ingles")){
                        icon=R.drawable.elcorteingles;
                    }

                // A row that throws is logged and skipped, and the Shops added before it stay in
                // parsedShops.
                parsedShops.add(new Shop(name,rating,priceCartText,total,url,conditions,icon));
                Log.e("TRATRA",seller+" name");
                Log.e("ROTOTO","-------------------");
            }catch(Exception e){
                    Log.e("TRATRA",e.toString());
            }
            }

            Log.e("ROTOTO","-x-x-x-x-x-x-x-x-x-x-x-x-x--");
        }catch(IOException ioexc){
            ioexc.printStackTrace();
        }

    }


    //PARSEJA
    private class ParsejaAra extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {

            parserja();


            return "done";
        }

        @Override
        protected void onPostExecute(String objects) {
            Log.e("TRATRA","la senzilla");

            tvdescription.setText(desc);
            ShopList.addAll(parsedShops);
            // Sorting uses Shop's natural ordering and runs once, after both offer layouts have
            // been appended.
            Collections.sort(ShopList);
            mAdapter.notifyDataSetChanged();
            search();
        }
    }


    /**
     * The WebView calls showHTML on its own background thread, not the UI thread, so all view work
     * is posted to uiHandler.
     */
    private class JSHtmlInterface {
        @JavascriptInterface
        public void showHTML(final String htmlContent) {
            Log.e("GOGO","entrac");

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("GOGO","entrad");
                    Document docat = Jsoup.parse(htmlContent);
                    List<String> imagenes = new ArrayList<>();
                    // Collects the src of each image with class sh-si__image, in page order.
                    Elements imgs = docat.select("img[class='sh-si__image']");
                    Log.e("ROTOTO","PASSA X AQUI");
                    for(Element img:imgs){
                        Log.e("ROTOTO","PASSA X AQUI b");
                        imagenes.add(img.attr("src"));
                        Log.e("ROTOTO",img.attr("src"));
                    }
                    Log.e("ROTOTO","-------------");

                    // Both listener methods return false, so Glide still puts the result into
                    // ivdetails itself. The image shown comes from the imagesrc extra, not from
                    // the parsed page.
                    Glide.with(Detail.this).load(imagesrc).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    }).into(ivdetails);
                    // The loading indicator is hidden only here. It keeps spinning until the
                    // WebView page finishes and the bridge call arrives.
                    avi.setVisibility(View.INVISIBLE);
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // The hidden WebView keeps this activity through its bridge until it is destroyed.
        if(browser!=null){
            browser.destroy();
        }
        super.onDestroy();
    }
}
