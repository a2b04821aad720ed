/*
 * Main screen that shows a grid of items loaded by AmazonParser until the user submits a query,
 * then switches the shared RecyclerView to a list of shopping results scraped from a search page.
 * Each search() builds a hidden WebView and loads a results URL carrying the stored sort suffix.
 * When the page finishes, its rendered HTML goes through a JavaScript bridge to JSHtmlInterface,
 * which parses it with Jsoup into Item objects appended to itemList. A fresh query loads two pages
 * in a chain, and reaching the end of the list fetches more; the searched and searching flags pick
 * which list is paged and block overlapping loads. Push-to-talk speech recognition fills the
 * search box, and a countdown timer shows the time left in the day.
 */
package pelletor.wombi.compara.compra.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralneza.speechrecognition.OnSpeechRecognitionListener;
import com.ralneza.speechrecognition.OnSpeechRecognitionPermissionListener;
import com.ralneza.speechrecognition.SpeechRecognition;
import com.wang.avi.AVLoadingIndicatorView;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.adapters.AmazonItemAdapter;
import pelletor.wombi.compara.compra.adapters.ItemAdapter;
import pelletor.wombi.compara.compra.objects.AmazonItem;
import pelletor.wombi.compara.compra.objects.Item;
import pelletor.wombi.compara.compra.parsers.AmazonParser;
import pelletor.wombi.compara.compra.tools.Shared;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements both speech listener interfaces so the SpeechRecognition built in onCreate can report
 * partial results, final results and permission events back to this activity.
 */
public class MainActivity extends AppCompatActivity implements OnSpeechRecognitionPermissionListener, OnSpeechRecognitionListener {

    /**
     * The adapters, the RecyclerView, the lists and the loading indicator are static, so they
     * belong to the class rather than to one activity instance and keep their contents for the
     * life of the process.
     */
    public static ItemAdapter mAdapter;
    public static AmazonItemAdapter mAdapterAmazon;
    public static RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    SearchView searchBar;
    /**
     * Set by search() and cleared once its page has been parsed in showHTML; the scroll listener
     * starts no new page while it is true.
     */
    boolean searching=false;
    /**
     * Counts page requests and parsed pages together. search() raises it once for the first page
     * and showHTML raises it after each parse, so a fresh query goes 0, then 1 on load, 2 after
     * the first parse, and 3 after the second.
     */
    int pagecounter=0;
    /**
     * Incremented once for every matched anchor across all pages, including anchors whose parse
     * failed and were left out.
     */
    int contador=0;
    int contadorb=0;

    /**
     * False while the grid from AmazonParser is shown and true after a query submit; it decides
     * which list the scroll listener pages through.
     */
    boolean searched=false;
    public static List<Item> itemList = new ArrayList<>();
    public static List<AmazonItem> amazonItemList = new ArrayList<>();
    private final Handler uiHandler = new Handler();
    /**
     * URL-encoded query, reused by chained and scroll-triggered page loads so they fetch the same
     * search.
     */
    String keyword="";

    LinearLayout separatorofertas,ultimasofertas;

    TextView tvultimas,tvofertasdeultimahora;

    public static AVLoadingIndicatorView avi;

    /**
     * The page's JavaScript calls showHTML off the main thread, so all parsing and list changes
     * are posted to uiHandler, which was created with the activity on the main thread.
     */
    private class JSHtmlInterface {
        @JavascriptInterface
        public void showHTML(final String htmlContent) {
            Log.e("GOGO","entrac");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("GOGO","entrad");
                    Document doc = Jsoup.parse(htmlContent);

                    // Each anchor with data-what='11' is treated as one offer card, and every
                    // field below is read from inside that anchor.
                    Elements elements=doc.select("a[data-what='11']");

                    String img_alt="";

                    for(Element e : elements){

                        Elements elementos=e.select("div[class='sh-ct__thumb']");
                        img_alt=elementos.select("img").attr("alt");
                        Log.e("KEYZ","a "+img_alt);

                        String price=e.select("b").text();

                        String imagesrc=elementos.select("img").attr("src");

                        String stars=e.select("div[role='img']").attr("aria-label");

                        String comments=e.select("span").attr("aria-label");

                        String href=e.attr("href");


                        // The host is prefixed without a scheme, while href keeps the bare
                        // relative path.
                        String fullhref="www.google.com"+e.attr("href");

                        // The text of all divs in the card is joined into one string, and the shop
                        // name is cut from it below. For example, " 25,99 € Tienda (12)" splits on
                        // "€" to " Tienda (12)", then on "(" to " Tienda ", and the cleanup leaves
                        // "Tienda ".
                        String offerscheck=e.select("div").text();

                       // Each matched anchor's div text must contain "€". Without it, index 1
                       // throws, and the result is logged and left out.
                       try {
                       String altshop=offerscheck.split("€")[1];

                        String altshop2=altshop.split("\\(")[0];

                        String shopname_def="";
                        if(!altshop2.contains("tiendas")){
                            // Digits, commas and parentheses are stripped, then the first
                            // remaining character is dropped. An empty remainder makes
                            // substring(1) throw, and the result is left out.
                            shopname_def=altshop2.replaceAll("[0-9]","").replaceAll(",","").replaceAll("\\(","").replaceAll("\\)","").substring(1);
                        }else {
                            // Multi-shop text keeps what precedes "tiendas" minus its first
                            // character. For example, " 3 tiendas" gives " 3 ", then "3 ", then "3
                            // tiendas".
                            String altshop2b=altshop2.split("tiendas")[0].substring(1)+"tiendas";
                            if(altshop2b.contains("Antes")){
                                altshop2b="Varias tiendas";
                            }
                            shopname_def=altshop2b;
                            Log.e("GUAT",altshop2);
                            Log.e("GUAT",shopname_def);
                            Log.e("GUAT","---------------");

                        }


                        // Checked again after both branches, so any name still holding "Antes" is
                        // shown as "Varias tiendas".
                        if(shopname_def.contains("Antes")){
                            shopname_def="Varias tiendas";
                        }


                        Log.e("GUAT",altshop2);
                        Log.e("GUAT",shopname_def);
                        Log.e("GUAT","---------------");

                            Log.e("GOPO", img_alt + " " + price + " " + imagesrc + "  " + shopname_def + " " + stars + " " + comments + " " + href + " " + fullhref);

                            Log.e("robocop", keyword.replace("+"," "));
                            // The display price becomes a Float for comparison by dropping dots,
                            // spaces and "€" and turning the comma into a decimal point. For
                            // example, "1.299,50 €" becomes "1299.50", which is 1299.5. Text that
                            // still fails to parse throws, and the card is left out by the catch
                            // below.
                            Float pricetocompare = Float.valueOf(price.replace(".", "").replace(" ", "").replace("€", "").replace(",", "."));
                            itemList.add(new Item(img_alt, price, imagesrc, "", shopname_def, stars, comments, href, fullhref, pricetocompare));

                        } catch (Exception e2){
                            Log.e("GOPO",e2.toString());
                        }

                        contador++;
                    }

                    // Runs after every parsed page, chained or scroll-triggered, so the indicator
                    // hides and the list refreshes each time.
                    avi.setVisibility(View.INVISIBLE);
                    mAdapter.notifyDataSetChanged();

                    // Cleared before any chained search, so that search() can set it again for the
                    // next page.
                    searching=false;

                    pagecounter++;

                    // The counter is 2 after the first page of a new query, so the second page
                    // (start=20) is loaded here. After that parse it reaches 3, and the chain
                    // stops until scrolling asks for more.
                    if(pagecounter==1 || pagecounter==2){

                        search(keyword);


                    }
                }
            });
        }
    }



    long oldLong,diff,NewLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lets code on the main thread do network and disk work without StrictMode penalties.
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(gfgPolicy);

        // On the very first launch the sort key defaults to "2", and "first" records that this was
        // done, so a sort the user picks later is not overwritten.
        if(!Shared.get(MainActivity.this,"first").equals("1")){
            Shared.set(MainActivity.this,"sort","2");
            Shared.set(MainActivity.this,"first","1");
        }

        avi=findViewById(R.id.avi);

        ivmicro=findViewById(R.id.ivmicro);

        // One recognizer serves the whole activity; results come back through the
        // OnSpeechRecognition callbacks below, which update the search box and ese.
        final SpeechRecognition speechRecognition = new SpeechRecognition(this);
        speechRecognition.setSpeechRecognitionPermissionListener(this);
        speechRecognition.setSpeechRecognitionListener(this);

        // push-to-talk: listen while the microphone icon is held down
        ivmicro.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the icon is held, partial results keep updating ese. Releasing it stops
                // listening and submits the last partial text as the query.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    isdown=true;
                    if(isdown){
                        Log.e("TouchTest", "Touch down");
                        // As on the landing screen, audio permission is asked for when starting
                        // throws.
                        try {
                            speechRecognition.startSpeechRecognition();
                        } catch (Exception e){
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, 200);
                        }
                    }
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    isdown=false;
                    if(!isdown){
                        Log.e("TouchTest", "Touch up");
                        speechRecognition.stopSpeechRecognition();
                        searchBar.setQuery(ese,true);
                        ese="";
                    }
                }

                return true;
            }
        });


        // First load of the grid at startup, filling amazonItemList in the background.
        new AmazonParser.ParsejaAmazon().execute();
        /*Lo mejor de oferta de ultima hora*/
        tvofertasdeultimahora=findViewById(R.id.tvofertasdeultimahora);
        tvultimas=findViewById(R.id.tvultimas);
        // The parts below are padded to two digits to fit this pattern. For example, minute 7
        // becomes "07", so "05.03.yyyy, 09:07" parses.
        SimpleDateFormat dateFormat=new SimpleDateFormat("dd.MM.yyyy, HH:mm" );
        Date date=Calendar.getInstance().getTime();
        String day=date.getDay()+"";
        String month=date.getMonth()+"";
        String year=date.getYear()+"";
        String hour=date.getHours()+"";
        String min=date.getMinutes()+"";

        if (Integer.parseInt(day)<10){
            day="0"+day;
        }

        if (Integer.parseInt(hour)<10){
            hour="0"+hour;
        }

        if (Integer.parseInt(min)<10){
            min="0"+min;
        }

        if (Integer.parseInt(month)<10){
            month="0"+month;
        }

        // time left from now until 23:59 of the same day
        String dateoldset=day+"."+month+"."+Calendar.getInstance().get(Calendar.YEAR)+", "+hour+":"+min;
        String datenewset=day+"."+month+"."+Calendar.getInstance().get(Calendar.YEAR)+", 23:59";
        Log.e("DATEODYSSEY",dateoldset);
        Date d1=null;
        Date d2=null;

        // diff is the milliseconds from the current minute to 23:59. At 22:30 it is 89 minutes,
        // which is 5,340,000 ms. If parsing fails, diff keeps its previous value, which is 0 on a
        // fresh instance.
        try {
            d1 = dateFormat.parse(dateoldset);
            d2 = dateFormat.parse(datenewset);
            oldLong=d1.getTime();
            NewLong=d2.getTime();
            diff=NewLong-oldLong;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Ticks once a second, rewriting tvultimas through MyCount.onTick until the end of the
        // day.
        counter = new MyCount(diff, 1000);
        counter.start();

        separatorofertas=findViewById(R.id.separatorofertas);
        ultimasofertas=findViewById(R.id.ultimasofertas);

        getSupportActionBar().hide();
        recyclerView = findViewById(R.id.recycler_view);
        searchBar =findViewById(R.id.search_bar);

        // The search view starts expanded, with an empty query, and focus goes to relay instead of
        // the search field.
        searchBar.setIconified(false);

        relay=findViewById(R.id.relay);

        searchBar.setQuery("",false);
        relay.requestFocus();

        // This list adapter is attached and then replaced at once by the grid below. The grid is
        // what the screen starts with, and the list setup is rebuilt on each query submit.
        mAdapter = new ItemAdapter(this, itemList);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mAdapterAmazon = new AmazonItemAdapter(this, amazonItemList);
        // Declared final because the scroll listener and the offers click listener both capture
        // this grid manager.
        final GridLayoutManager mLayoutManager2 = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager2);
        recyclerView.setAdapter(mAdapterAmazon);

        // load more results when the last item is fully visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            Log.e("BRAVO",amazonItemList.size()-1+" amazonitemlist");
            Log.e("BRAVO",itemList.size()-1+" itemlist");
            Log.e("BRAVO",mLayoutManager.findLastCompletelyVisibleItemPosition()+" positionmanager");

            // searched picks the source: the scraped list pages through search(), and the grid
            // pages through AmazonParser.
            if (searched){

                // This reads the field, not a captured copy, so it follows the LinearLayoutManager
                // assigned on each query submit. It fires on every scroll event while the last row
                // stays fully visible, so a page still loading blocks the next one.
                if (!searching && mLayoutManager.findLastCompletelyVisibleItemPosition() == itemList.size()-1) {

                    search(keyword);


                    Log.e("BRAVO","LAS POZ SEARCH");
                }

            } else {

                // AmazonParser.searching guards the grid the way searching guards the list, so
                // reaching the last grid item while a load is running starts nothing new.
                if (!AmazonParser.searching && mLayoutManager2.findLastCompletelyVisibleItemPosition() == amazonItemList.size()-1) {

                    avi.setVisibility(View.VISIBLE);
                    new AmazonParser.ParsejaAmazon().execute();

                }


            }

            }
        });

        // Returns to the offers grid. It clears searched so scrolling pages the grid again, starts
        // another AmazonParser load and rebuilds the grid adapter over the same amazonItemList.
        View.OnClickListener ultimasOfertasClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                searched=false;

                new AmazonParser.ParsejaAmazon().execute();

                // The scroll listener reads mLayoutManager2, so that grid is the one put back.
                mAdapterAmazon = new AmazonItemAdapter(MainActivity.this, amazonItemList);
                recyclerView.setLayoutManager(mLayoutManager2);
                recyclerView.setAdapter(mAdapterAmazon);


            }
        };

        ultimasofertas.setOnClickListener(ultimasOfertasClickListener);

        final ImageView sort=findViewById(R.id.sort);

        // The sort dialog offers four sort keys, sharing the app and cancelling. Each sort option
        // stores its key, clears the current results and restarts the query from page 0, so the
        // new sort applies to every page.
        sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog=new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sortdialog);

                final TextView menor=dialog.findViewById(R.id.menor);
                final TextView mayor=dialog.findViewById(R.id.mayor);
                final TextView predeterminado=dialog.findViewById(R.id.predeterminado);
                final TextView estrellas=dialog.findViewById(R.id.estrellas);
                final TextView cancelar=dialog.findViewById(R.id.cancelar);

                LinearLayout shareapp=dialog.findViewById(R.id.shareapp);

                shareapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The share text ends with a store link built from this app's package
                        // name, and it is sent through a system chooser.
                        String shareapptxt="Me gustaria que probaras WOMBI la APP que te permite comparar precios sobre un mismo producto en cientos de webs y comprarlo al mejor precio." +
                                "\n\nDescarga esta APP 100% gratis haciendo click en el siguiente link:\nhttps://play.google.com/store/apps/details?id="+getPackageName();

                        Log.e("TRATRA",shareapptxt);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,shareapptxt);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Compartir esta APP con..."));

                    }
                });

                predeterminado.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Key "0" makes getsort return an empty suffix, so the URL carries no sort
                        // parameter.
                        Shared.set(MainActivity.this,"sort","0");

                        itemList.clear();
                        mAdapter.notifyDataSetChanged();

                        pagecounter=0;
                        // Encoded for the query string, so spaces become "+". keyword is kept so
                        // later pages and chained loads reuse it.
                        keyword = URLEncoder.encode(searchBar.getQuery().toString());
                        search(keyword);
                        avi.setVisibility(View.VISIBLE);

                        dialog.dismiss();
                    }
                });

                estrellas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Key "1" maps to the p_ord:rv suffix in getsort.
                        Shared.set(MainActivity.this,"sort","1");

                        itemList.clear();
                        mAdapter.notifyDataSetChanged();

                        pagecounter=0;
                        keyword = URLEncoder.encode(searchBar.getQuery().toString());
                        search(keyword);
                        avi.setVisibility(View.VISIBLE);

                        dialog.dismiss();
                    }
                });

                menor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Key "2" maps to p_ord:p, which is also the first-launch default.
                        Shared.set(MainActivity.this,"sort","2");
                        itemList.clear();
                        mAdapter.notifyDataSetChanged();

                        pagecounter=0;
                        keyword = URLEncoder.encode(searchBar.getQuery().toString());
                        search(keyword);
                        avi.setVisibility(View.VISIBLE);

                        dialog.dismiss();
                    }
                });

                mayor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Key "3" maps to p_ord:pd.
                        Shared.set(MainActivity.this,"sort","3");

                        itemList.clear();
                        mAdapter.notifyDataSetChanged();

                        pagecounter=0;
                        keyword = URLEncoder.encode(searchBar.getQuery().toString());
                        search(keyword);
                        avi.setVisibility(View.VISIBLE);

                        dialog.dismiss();
                    }
                });
                cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        // Submitting a query empties itemList, marks the screen as searched and swaps the grid for
        // a fresh list adapter and LinearLayoutManager. It then loads page 0 of the encoded query.
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                itemList.clear();

                searched=true;

                    mAdapter = new ItemAdapter(MainActivity.this, itemList);
                    mLayoutManager = new LinearLayoutManager(MainActivity.this);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();

                    pagecounter=0;
                    keyword = URLEncoder.encode(searchBar.getQuery().toString());
                    search(keyword);
                    avi.setVisibility(View.VISIBLE);

                 // Returning false leaves the SearchView's default submit handling in place after
                 // the search has started.
                 return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts nothing; a search runs only on submit.
                return false;
            }
        });
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public static void hideKeyboardFrom(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    ImageView ivmicro;
    /**
     * Holds the WebView of the most recent search, so the next search and onDestroy can destroy
     * it.
     */
    WebView lastbrowser;
    MyCount counter;
    /**
     * Latest partial speech text, submitted when the microphone icon is released.
     */
    String ese;
    boolean isdown=false;
    RelativeLayout relay;

    /**
     * A final result submits the query straight away, which triggers onQueryTextSubmit and a new
     * search.
     */
    @Override
    public void OnSpeechRecognitionFinalResult(String s) {
        Log.e("TouchTest", s);

        searchBar.setQuery(s,true);

        ese="";

    }

    /**
     * Partial results only show the text and store it in ese; nothing is submitted until release
     * or the final result.
     */
    @Override
    public void OnSpeechRecognitionCurrentResult(String s) {
        Log.e("TouchTest", s);

        ese=s;

        searchBar.setQuery(s,false);

    }

    @Override
    public void OnSpeechRecognitionStarted() {

    }

    @Override
    public void OnSpeechRecognitionStopped() {

    }

    @Override
    public void OnSpeechRecognitionError(int i, String s) {

    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {

    }

    /**
     * Countdown shown in tvultimas, started in onCreate with the milliseconds left in the day and
     * cancelled in onDestroy.
     */
    public class MyCount extends CountDownTimer {
        MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            tvultimas.setText("done!");

        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Hours, minutes and seconds are each taken modulo the next larger unit, without zero
            // padding. For example, 5,340,000 ms gives 1 h, 89 - 60 = 29 min and 5340 - 5340 = 0
            // s, shown as "QUEDAN: 1:29:0".
            String count="QUEDAN: "+(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)))
                    +":"+(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))
                    +":"+(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            tvultimas.setText(count);

        }
    }



    /**
     * The value of pagecounter when called picks the URL: 0 loads the first page with no offset,
     * and any higher value loads an offset page. Results arrive later through onPageFinished and
     * JSHtmlInterface, not through a return value.
     */
    public void search(String key){
        try {
            searching=true;

            // The indicator is shown here only for scroll-triggered pages (counter above 2),
            // because the query and sort handlers show it themselves for the first page.
            if(pagecounter>2){
                avi.setVisibility(View.VISIBLE);
            }


                    // Each search builds a fresh WebView that is never added to the layout. It
                    // only renders the page so its HTML can be read back. Images, DOM storage and
                    // the cache are off to keep each load light.
                    // Only the latest load is read, so the previous WebView is released.
                    if(lastbrowser!=null){
                        lastbrowser.destroy();
                    }
                    final WebView browser = new WebView(MainActivity.this);
                    lastbrowser=browser;

                    browser.setVisibility(View.INVISIBLE);

                    browser.setLayerType(WebView.LAYER_TYPE_NONE, null);

                    browser.getSettings().setJavaScriptEnabled(true);
                    browser.getSettings().setBlockNetworkImage(true);           // disable loading of images
                    browser.getSettings().setDomStorageEnabled(false);          // disable local caching
                    browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //diasable local caching
                    browser.getSettings().setLoadsImagesAutomatically(false);   // disable automatic loading of images

                    browser.getSettings().setGeolocationEnabled(false); //disable geolocation api

                    browser.getSettings().setSupportZoom(false);


                    // The name "JSBridge" must match the window.JSBridge object used by the script
                    // injected in onPageFinished.
                    browser.addJavascriptInterface(new JSHtmlInterface(), "JSBridge");

                    browser.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            Log.e("GOGO", "entraa");
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // hand the rendered page HTML to JSHtmlInterface.showHTML
                            browser.loadUrl("javascript:window.JSBridge.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            Log.e("GOGO", "entrab");
                        }
                    });

                    // The first page carries no start offset. The counter is raised here, and
                    // showHTML raises it again after parsing, which sets up the two-page chain.
                    if(pagecounter==0){
                        Log.e("KEYZ","a "+key);
                                Log.e("KEYZ","https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l");
                        browser.loadUrl("https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l");
                        pagecounter++;

                        Log.e("URLZZ","https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l");
                    } else {
                        Log.e("KEYZ","b "+key);
                        // The result offset is 20 per page after the first: counter 2 gives
                        // start=20 and counter 3 gives start=40.
                        int pageint=(pagecounter-1)*20;

                        browser.loadUrl("https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l&start="+pageint);
                        Log.e("URLZZ","https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l&start="+pageint);
                    }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Logs the document's HTML in 1000-character chunks. For example, 2500 characters print as
     * 0–1000, 1000–2000 and 2000–2500; an exact multiple of 1000 ends with one empty chunk.
     */
    public void printallcode(Document docu){

        int maxlogsize = 1000;
        for(int i = 0; i <= docu.html().length() / maxlogsize; i++) {
            int start = i * maxlogsize;
            int end = (i+1) * maxlogsize;
            end = end > docu.html().length() ? docu.html().length() : end;
            Log.e("GOGO", docu.html().substring(start, end));
        }

    }

    /**
     * Maps the stored sort key to a query suffix, and any unknown key gives the empty suffix. The
     * suffix is placed between the oq value and ",vw:l". With key "2" the URL contains
     * "&tbs=p_ord:p,vw:l"; with key "0" it contains ",vw:l" right after the oq value.
     */
    public String getsort(){
        if(Shared.get(MainActivity.this,"sort").equals("0")){
            return "";
        } else if(Shared.get(MainActivity.this,"sort").equals("1")){
            return "&tbs=p_ord:rv";
        } else if(Shared.get(MainActivity.this,"sort").equals("2")){
            return "&tbs=p_ord:p";
        } else if(Shared.get(MainActivity.this,"sort").equals("3")){
            return "&tbs=p_ord:pd";
        } else {
            return "";
        }
    }

    /**
     * Each return to the screen clears the query text and moves focus to relay; the results
     * already in the list stay.
     */
    @Override
    protected void onResume() {
        searchBar.setQuery("",false);
        relay.requestFocus();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The countdown and the last hidden WebView would otherwise keep this activity alive.
        counter.cancel();
        if(lastbrowser!=null){
            lastbrowser.destroy();
        }
        super.onDestroy();
    }
}
