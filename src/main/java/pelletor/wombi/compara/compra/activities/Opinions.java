/*
 * Shows a product's reviews in a RecyclerView, scraping them page by page from HTML with Jsoup
 * inside an AsyncTask. onCreate reads the page addresses from the Intent, clears the static lists,
 * binds the adapter to opinionList and starts the first fetch. A scroll listener starts each later
 * fetch once the last review is fully visible and searching is clear. parserja runs on the worker
 * thread, rewrites the review offset inside link, and collects reviews into parsedOpinions and, on
 * the first page, per-star counts into puntuacions. onPostExecute merges them on the UI thread,
 * advances pagina, and after the first page fills the five rating bars and chains the second page.
 */
package pelletor.wombi.compara.compra.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;
import com.wang.avi.AVLoadingIndicatorView;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.adapters.OpinionAdapter;
import pelletor.wombi.compara.compra.objects.Opinion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Opinions extends AppCompatActivity {


    private RecyclerView recyclerView;

    /**
     * Static and shared with OpinionAdapter, which holds this same list, so additions appear after
     * notifyDataSetChanged; onCreate clears it so each opening starts empty.
     */
    public static List<Opinion> opinionList = new ArrayList<>();
    /**
     * Review counts for the five rating bars as digit strings, in page order, filled only while
     * pagina is 0.
     */
    static public List<String> puntuacions = new ArrayList<>();
    /**
     * The reviews that parserja reads on the worker thread; onPostExecute moves them into
     * opinionList.
     */
    List<Opinion> parsedOpinions = new ArrayList<>();

    public OpinionAdapter mAdapter;
    LinearLayoutManager mLayoutManager;

    /**
     * Pages merged so far; parserja reads it to pick the offset, and onPostExecute increments it
     * after each fetch, including one that failed.
     */
    int pagina=0;
    /**
     * True while a page fetch is running, so scrolling does not start another one.
     */
    boolean searching=false;
    /**
     * link carries no scheme and is rewritten in place on every later page, so pages must be
     * fetched in order and once each; baselink is used instead whenever link is 60 characters or
     * shorter.
     */
    String link="",linkb="",name="",baselink="";

    AVLoadingIndicatorView avi;

    RoundedHorizontalProgressBar rhp1,rhp2,rhp3,rhp4,rhp5;
    TextView tvopiniones;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinions);
        getSupportActionBar().hide();

        avi=findViewById(R.id.avi);
        Intent intent = this.getIntent();
        link=intent.getStringExtra("link");
        linkb=intent.getStringExtra("linkb");
        baselink=intent.getStringExtra("baselink");
        name=intent.getStringExtra("name");
        rhp1=findViewById(R.id.progress_bar_1);
        rhp2=findViewById(R.id.progress_bar_2);
        rhp3=findViewById(R.id.progress_bar_3);
        rhp4=findViewById(R.id.progress_bar_4);
        rhp5=findViewById(R.id.progress_bar_5);

        recyclerView = findViewById(R.id.recycler_view);
        opinionList.clear();
        puntuacions.clear();
        ImageView ivback=findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new OpinionAdapter(this, opinionList);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewHeader header = findViewById(R.id.header);
        header.attachTo(recyclerView);
        recyclerView.setAdapter(mAdapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // load the next page once the last opinion is fully visible
                if(!searching&&mLayoutManager.findLastCompletelyVisibleItemPosition()==opinionList.size()-1){
                    avi.setVisibility(View.VISIBLE);
                    // Only a link longer than 60 characters can be paged; otherwise there is
                    // nothing more to load, so the spinner is hidden again at once.
                    if(link.length()>60){
                        new ParsejaOpinions().execute();
                    }else{
                        avi.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        tvopiniones=findViewById(R.id.tvopiniones);
        tvopiniones.setText("OPINIONES DEL PRODUCTO");
        new ParsejaOpinions().execute();
    }

    /**
     * Runs on the AsyncTask worker thread, because Jsoup.connect(...).get() does blocking network
     * I/O. Appends to parsedOpinions and, on page 0 only, fills puntuacions.
     */
    public void parserja(){

        String link_local="";
        if(link.length()>60){
            link_local="https://"+link;
        }else{
            link_local=baselink;
        }


        // Worked offsets, ten reviews per page: for pagina 1 ",rstart:10" is inserted before
        // "&sa="; for pagina 2 ",rstart:10&sa=" becomes ",rstart:20&sa="; for pagina 3 the 20
        // becomes 30. Each step relies on the text the previous page left in link.
        if(pagina!=0){
            if(pagina>=2){
                link=link.replace(",rstart:"+(pagina-1)*10+"&sa=",",rstart:"+(pagina)*10+"&sa=");
            }else{
                link=link.replace("&sa=",",rstart:"+(pagina)*10+"&sa=");
            }
            if(link.length()>60){
                link_local="https://"+link;
            }else{
                link_local=baselink;
            }
        }



        try{
            Log.e("BUATDA",pagina+" ---------ss-s--s-----");
            Log.e("BUATDAFAC",link_local+" befire");
            if(link_local.contains("https://")||link_local.contains("http://")){
                Log.e("BUATDAFAC","A");
            }else{
                Log.e("BUATDAFAC","B");
                link_local="https://"+link_local;

            }
            Log.e("BUATDAFAC",link_local+" FRUFRU");
            // Blocking fetch; an IOException is only printed, so nothing is added and
            // onPostExecute still counts the page.
            Document doc = Jsoup.connect(link_local).get();

            Elements elements = doc.select("div[class='ESCbSb']");
            // Star counts are read from the first page only, so later pages do not add them again.
            if(pagina==0){
                Elements puntuaciones = doc.select("div[class='A85tye tIrLid']");
                for(Element ip: puntuaciones){//1,2,3,4,5
                    // The first word of the aria-label is taken as the count: "2k+" becomes
                    // "2000", and "1.234" loses its dot to give "1234".
                    String puntuacio = ip.attr("aria-label");
                    String[] puntuacionsa=puntuacio.split(" ");
                    //por si tiene una K
                    if(puntuacionsa[0].contains("k+")){
                        puntuacionsa[0]=puntuacionsa[0].replace("k+","000");
                    }
                    Log.e("OGOMOGO","ANTE "+ puntuacionsa[0]);
                    puntuacions.add(puntuacionsa[0].replace(".",""));
                    Log.e("OGOMOGO",puntuacionsa[0]);
                }
            }
            for(Element i:elements){
                // Per-review guard: a missing span makes first() return null or get(1) go out of
                // range, and only that review is left out.
                try{
                    String date = i.select("span[class='tukK6e']").text();
                    String puntuacion = i.select("div[class='vq3ore']").attr("aria-label");
                    String version = i.select("span[class='shop__secondary']").first().text();

                    Log.e("Pengu",version);
                    // A version whose first character is not a digit loses its first two
                    // characters; an empty one throws and the review is skipped.
                    if(Character.isDigit(version.charAt(0))){
                        Log.e("Pengu","entra");
                    }else{
                        Log.e("Pengu","talla");
                        version=version.substring(2);
                    }

                    Log.e("BURPEE",i.select("span[class='shop__secondary']").get(1).text());
                    // Only the text before the first en dash of the second secondary span is kept
                    // as the finished date.
                    String[] datesplit=i.select("span[class='shop__secondary']").get(1).text().split("–");
                    Log.e("BURPEE",datesplit.length+"");
                    Log.e("BURPEE",datesplit[0]);
                    String datefinished=datesplit[0];
                    Log.e("BURPEE","---------");
                    String description = i.select("div[class='Ge5tnd pd-reviews__user-review-full']").text();
                    Log.e("RAPAPA",i.select("div[class='vq3ore']").attr("aria-label"));
                    Log.e("RAPAPA",i.select("span[class='tukK6e']").text());
                    Log.e("RAPAPA",i.select("span[class='shop__secondary']").first().text());
                    Log.e("RAPAPA",i.select("span[class='shop__secondary']").get(1).text());
                    Log.e("RAPAPA",i.select("div[class='Ge5tnd pd-reviews__user-review-full']").text());
                    Log.e("RAPAPA","----------");
                    Log.e("BURPEE",datefinished+" beforeinisert");
                    parsedOpinions.add(new Opinion(date,puntuacion,version,datefinished,description));
                }catch (Exception e){

                }


            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * searching is set before doInBackground and cleared in onPostExecute, both on the UI thread,
     * which holds off scroll-started fetches while one is running.
     */
    private class ParsejaOpinions extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            searching=true;
        }

        @Override
        protected String doInBackground(Void... arg0) {

            parserja();

            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            searching=false;
            // parsedOpinions is emptied after the merge so the next fetch carries only its own
            // page.
            opinionList.addAll(parsedOpinions);
            parsedOpinions.clear();
            // Counted first, so the page chained below already asks for the next page.
            pagina++;
            // Every stored date, old and new, has its hyphens turned into spaces; rerunning this
            // on earlier items changes nothing further.
            for(int i=0;i<opinionList.size();i++){
                opinionList.get(i).setDate(opinionList.get(i).getDate().replace("-"," "));
            }
            avi.setVisibility(View.INVISIBLE);
            mAdapter.notifyDataSetChanged();
            if(pagina==1){
                //set the progress bars
                try{
                    // Each bar's maximum is the total of the five counts and its progress is its
                    // own count, e.g. 60, 20, 10, 5, 5 gives a maximum of 100 and a first bar at
                    // 60. Fewer than five counts or non-numeric text throws, leaving the bars
                    // unset and the next page unloaded until a scroll starts it.
                    int mop=Integer.parseInt(puntuacions.get(0))+Integer.parseInt(puntuacions.get(1))+Integer.parseInt(puntuacions.get(2))+Integer.parseInt(puntuacions.get(3))+Integer.parseInt(puntuacions.get(4));

                    rhp1.setMax(mop);
                    rhp2.setMax(mop);
                    rhp3.setMax(mop);
                    rhp4.setMax(mop);
                    rhp5.setMax(mop);

                    rhp1.setProgress(Integer.parseInt(puntuacions.get(0)));
                    rhp2.setProgress(Integer.parseInt(puntuacions.get(1)));
                    rhp3.setProgress(Integer.parseInt(puntuacions.get(2)));
                    rhp4.setProgress(Integer.parseInt(puntuacions.get(3)));
                    rhp5.setProgress(Integer.parseInt(puntuacions.get(4)));
                    // after the first page, load the next one right away
                    new ParsejaOpinions().execute();

                }catch(Exception e){

                }



            }
        }

    }

}
