/*
 * Searches a shopping results page for the typed keyword and lists the offers sorted by price.
 * search loads the results URL in a hidden WebView with JavaScript on; when the page finishes,
 * injected script hands the rendered HTML to JSHtmlInterface.showHTML, which posts to uiHandler so
 * Jsoup parsing and list updates run on the UI thread. Each parsed page raises pagecounter and
 * calls search again, so three pages load one after another. After the third, itemList is sorted
 * and shown and the progress dialog closes. pagecounter, itemList and lastbrowser are shared
 * across these callbacks.
 */
package pelletor.wombi.compara.compra.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.adapters.ItemAdapter;
import pelletor.wombi.compara.compra.objects.Item;
import pelletor.wombi.compara.compra.tools.Shared;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchResult extends AppCompatActivity implements Comparator<Item> {
    public RecyclerView recyclerView;
    boolean searching=false;

    /**
     * Pages handled so far; it also sets the offset of the next load, at 20 results per page.
     */
    int pagecounter=0;
    /**
     * Created with the activity on the main thread, so its posted runnables run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    public List<Item> itemList = new ArrayList<>();
    public ItemAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    String keyword;
    SweetAlertDialog pDialog;
    WebView lastbrowser;
    /**
     * Counts every result anchor seen, including those left out after a parse failure.
     */
    int contador=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        getSupportActionBar().hide();
        Intent intent = this.getIntent();
        recyclerView = findViewById(R.id.recycler_view);
        ImageView ivback=findViewById(R.id.ivback);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.searchinginshops));
        pDialog.setCancelable(false);
        // Not cancelable; it is dismissed only once the third page has been handled.
        pDialog.show();
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Encoded, so the typed text stays whole as the q value of the result URLs.
        keyword=URLEncoder.encode(intent.getStringExtra("key"));
        mAdapter = new ItemAdapter(this, itemList);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        search(keyword);
    }
    /**
     * Maps the stored "sort" value to a suffix for the URL: "1", "2" and "3" each give their own
     * tbs parameter, while "0" or anything else gives an empty string. The value is written as "0"
     * just before it is read.
     */
    public String getsort(){

        Shared.set(SearchResult.this, "sort", "0");
        if(Shared.get(SearchResult.this,"sort").equals("0")){
            return "";
        }else{
            if(Shared.get(SearchResult.this,"sort").equals("1")){
                return "&tbs=p_ord:rv";
            }else{
                if(Shared.get(SearchResult.this,"sort").equals("2")){
                    return "&tbs=p_ord:p";
                }else{
                    if(Shared.get(SearchResult.this,"sort").equals("3")){
                        return "&tbs=p_ord:pd";
                    }else{
                        return "";
                    }
                }
            }
        }

    }
    /**
     * Starts one page load and returns at once; the result comes back later through showHTML,
     * which calls search again for the next page.
     */
    public void search(String key){

        try {
            Log.e("trackerx",key);
            searching=true;
                // Only the latest load is read, so the previous WebView is released.
                if(lastbrowser!=null){
                    lastbrowser.destroy();
                }
                WebView browser = new WebView(this);
                lastbrowser=browser;
                browser.setVisibility(View.INVISIBLE);

                browser.setLayerType(View.LAYER_TYPE_NONE, null);
                // JavaScript must stay on for the script injected in onPageFinished; images, DOM
                // storage and the cache are off to lighten each load.
                browser.getSettings().setJavaScriptEnabled(true);
                browser.getSettings().setBlockNetworkImage(true);
                browser.getSettings().setDomStorageEnabled(false);
                browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                browser.getSettings().setLoadsImagesAutomatically(false);
                browser.getSettings().setGeolocationEnabled(false);
                browser.getSettings().setSupportZoom(false);
                // The name "JSBridge" must match window.JSBridge in the injected script.
                browser.addJavascriptInterface(new JSHtmlInterface(), "JSBridge");
                browser.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // hand the rendered page to JSBridge.showHTML
                        browser.loadUrl("javascript:window.JSBridge.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                        Log.e("GOGO","entrab");
                    }
                });

                // The first load has no start parameter; later ones skip pagecounter*20 results,
                // e.g. start=20 for the second page and start=40 for the third.
                if(pagecounter==0){

                    Log.e("WATDAFAC","XXXXX "+"https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l");
                    browser.loadUrl("https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l");
                    Log.e("URLZZ","https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l");
                }else{
                    Log.e("KEYZ","b "+ key);
                    Log.e("WATDAFAC","XXXXb "+"https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l"+"&start="+((pagecounter)*20));
                    browser.loadUrl("https://www.google.com/search?client=firefox-b-ab&tbm=shop&q="+key+"&oq="+key+getsort()+",vw:l"+"&start="+((pagecounter)*20));

                }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Orders items ascending by their parsed Float price, e.g. 9.99 before 12.5.
     */
    public class ItemComparator implements Comparator<Item> {
        public int compare(Item ob1, Item ob2) {
            return ob1.getPricetocompare().compareTo(ob2.getPricetocompare());
        }
    }

    private class JSHtmlInterface {

        /**
         * WebView calls bridge methods on a background thread, so all parsing and view changes are
         * posted to uiHandler.
         */
        @JavascriptInterface
        public void showHTML(final String html) {
            Log.e("GOGO","entrac");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("WATDAFAC","passa vegada"+pagecounter);
                    Document doc = Jsoup.parse(html);

                    // Each matched anchor is one result.
                    Elements elements = doc.select("a[data-what='11']");
                    for (Element i : elements) {
                        Elements thumb = i.select("div[class='sh-ct__thumb']");
                        String name = thumb.select("img").attr("alt");
                        Log.e("KEYZ","a "+ name);
                        String price = i.select("b").text();
                        String imagesrc = thumb.select("img").attr("src");
                        String stars = i.select("div[role='img']").attr("aria-label");
                        String comments = i.select("span").attr("aria-label");
                        String url = i.attr("href");

                        // urlcut is the host plus the relative href, with no scheme.
                        String urlcut = "www.google.com" + i.attr("href");
                        String offerscheck = i.select("div").text();

                        String vendedores="";
                        // text after the price, up to the first "("; a result without it throws,
                        // and is logged and left out
                        try {
                        // Worked case: for shop text " 5 tiendas" the part before "tiendas" is " 5
                        // ", its first character is dropped and "tiendas" appended, giving "5
                        // tiendas"; other text loses digits, commas, brackets and its first
                        // character, so " ShopName" gives "ShopName". Any result still containing
                        // "Antes" becomes "Varias tiendas".
                        String[] parts = offerscheck.split("€");
                        String shoptext = parts[1].split("\\(")[0];
                        boolean hasnums = shoptext.split("\\(")[0].contains("tiendas");
                        if (hasnums) {
                            offerscheck = shoptext.split("tiendas")[0].substring(1);
                            offerscheck = offerscheck + "tiendas";

                            if (offerscheck.contains("Antes")) {
                                offerscheck = "Varias tiendas";
                            }
                            Log.e("GUAT",shoptext);
                            Log.e("GUAT",offerscheck);
                            Log.e("GUAT","---------------");

                        } else {
                            offerscheck = shoptext.replaceAll("[0-9]", "").replaceAll(",", "").replaceAll("\\(", "").replaceAll("\\)", "").substring(1);
                        }
                        if (!offerscheck.contains("Antes")) {
                            vendedores=offerscheck;
                        } else {
                            vendedores="Varias tiendas";
                        }


                            Log.e("GOPO",name+" "+price+" "+imagesrc+"  "+vendedores+" "+stars+" "+comments+" "+url+" "+urlcut);

                            Log.e("robocop",keyword.replace("+"," "));

                            // The price comes from the bold text: "1.099,00 €" loses its thousands
                            // dots, spaces and the euro sign, and becomes 1099.00. Text that does
                            // not parse throws, and the item is logged and left out.
                            Float pricetocompare = Float.valueOf(price.replace(".","").replace(" ","").replace("€","").replace(",", "."));


                            // The fourth argument is always empty here.
                            itemList.add(new Item(name,price,imagesrc,"",vendedores,stars,comments,url,urlcut,pricetocompare));

                        } catch (Exception error) {
                            Log.e("GOPO",error.toString());


                        }

                        contador++;

                    }
                    Log.e("trackerx",""+itemList.size());
                    // Shown after each page, though the adapter is only notified after the third.
                    recyclerView.setVisibility(View.VISIBLE);
                          // load three result pages, then sort them by price and show them
                          pagecounter++;
                          // Pages one and two each trigger the next load; searching stays true
                          // until the third page is in.
                          if (pagecounter == 1) {
                              search(keyword);
                          } else {
                              if (pagecounter == 2) {
                                  search(keyword);

                              } else {
                                  if (pagecounter == 3) {
                                      searching = false;
                                      // Sorting once over all three pages gives a single price
                                      // order; items with equal prices keep their parse order,
                                      // since Collections.sort is stable.
                                      Collections.sort(itemList, new ItemComparator());
                                      pDialog.dismiss();

                                      mAdapter.notifyDataSetChanged();

                                  }
                              }

                          }
                }
            });
        }


    }

    /**
     * Treats every pair as equal; the price sort uses ItemComparator, not this method.
     */
    @Override
    public int compare(Item emp1, Item emp2) {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // The last hidden WebView keeps this activity through its bridge until it is destroyed.
        if(lastbrowser!=null){
            lastbrowser.destroy();
        }
        super.onDestroy();
    }
}
