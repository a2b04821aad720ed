/*
 * Start screen that turns typed or spoken text into a search by starting SearchResult with the
 * text under the "key" extra. Text comes from the EditText when Enter is pressed, or from the
 * microphone icon. With the soft keyboard open, the icon acts as a search button. Otherwise,
 * holding the icon runs speech recognition and releasing it searches with the last recognized
 * text. The recognition callbacks and the touch handler share ese, and the layout listener sets
 * boto, which decides what a press on the icon does.
 */
package pelletor.wombi.compara.compra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ralneza.speechrecognition.OnSpeechRecognitionListener;
import com.ralneza.speechrecognition.OnSpeechRecognitionPermissionListener;
import com.ralneza.speechrecognition.SpeechRecognition;

import pelletor.wombi.compara.compra.R;

public class LandingActivity extends AppCompatActivity implements OnSpeechRecognitionPermissionListener, OnSpeechRecognitionListener {
    boolean isdown=false;
    /**
     * Latest recognized text, overwritten by each partial and final result and cleared after every
     * search.
     */
    String ese="";
    EditText et;
    private String[] permissions;
    SpeechRecognition speechRecognition;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    /**
     * 1 while the soft keyboard is taken to be open, 0 otherwise; only the global layout listener
     * sets it.
     */
    int boto=0;
    long NewLong, oldLong, diff;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.permissions = new String[]{"android.permission.RECORD_AUDIO"};

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        getSupportActionBar().hide();
        // permitAll removes the StrictMode penalties on this thread, so disk or network work on
        // the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.
                Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);
        final ImageView ivmicro = findViewById(R.id.ivmicro);


        et = findViewById(R.id.et);
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press

                    if(!et.getText().equals(null)&&!et.getText().toString().equals("")){
                        // Only non-empty text starts a search. Clearing both ese and the field
                        // means the screen shows an empty box on return, and returning true
                        // consumes the Enter key.
                        Intent i = new Intent(LandingActivity.this, SearchResult.class);
                        i.putExtra("key", et.getText().toString());
                        startActivity(i);
                        ese = "";
                        et.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        //KEYBOARD LISTENER
        final RelativeLayout rootView = findViewById(R.id.relay);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A height gap over a quarter of the screen is taken to mean the soft keyboard is
                // open; the status and navigation bars alone take less. The microphone icon then
                // acts as a search button (boto=1).
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > rootView.getRootView().getHeight() / 4) { // Value should be less than keyboard's height
                    ivmicro.setImageResource(R.drawable.magnifying);
                    boto=1;
                } else {
                    ivmicro.setImageResource(R.drawable.microb);
                    boto=0;
                }
            }
        });

        // This activity is registered as both the permission listener and the result listener.
        speechRecognition = new SpeechRecognition(this);

        speechRecognition.setSpeechRecognitionPermissionListener(this);

        speechRecognition.setSpeechRecognitionListener(this);

        ivmicro.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {        // Do something when pressed
                    // With the keyboard open, a press searches with the typed text at once, as Enter
                    // does, and an empty field does nothing.
                    if(boto==1){
                        if(!et.getText().toString().equals("")){
                            Intent i = new Intent(LandingActivity.this, SearchResult.class);
                            i.putExtra("key", et.getText().toString());
                            startActivity(i);
                            ese = "";
                            et.setText("");
                        }
                    }else{
                    // Press-and-hold voice input starts here. If starting recognition throws, the
                    // microphone permission is requested instead.
                    isdown=true;
                    if(isdown){
                        Log.e("TouchTest","Touch down");

                        try {
                            speechRecognition.startSpeechRecognition();
                        } catch (Exception e){
                            ActivityCompat.requestPermissions(LandingActivity.this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
                        }
                    }}
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release, recognition stops and the last text in ese fills the field. A
                    // non-empty ese starts a search. In keyboard mode ese is normally empty, so a
                    // release there only clears the field.
                    isdown=false;
                    try {
                        speechRecognition.stopSpeechRecognition();
                    }catch(Exception e){}
                    if(!isdown) {
                        Log.e("TouchTest","Touch up");
                        et.setText(ese);
                        if(!ese.equals("")){Log.e("TouchTest","Entra ves i busaca");

                            Intent i = new Intent(LandingActivity.this, SearchResult.class);

                        i.putExtra("key",ese);
                        startActivity(i);
                        ese="";
                        et.setText("");

                    }

                }}

                // Returning true consumes the press, which keeps the ACTION_UP of the same gesture
                // coming to this listener.
                return true;
            }
        });
        // Shakes the microphone icon on start, 700 ms per run, with a repeat count of 4.
        YoYo.with(Techniques.Shake)
                .duration(700)
                .repeat(4)
                .playOn(findViewById(R.id.ivmicro));

    }
    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {

    }

    @Override
    public void OnSpeechRecognitionFinalResult(String text) {
        // The final result overwrites ese just as partial results do. A release after it searches
        // with this text.
        Log.e("TouchTest",text);
        ese=text;
        et.setText(ese);

    }

    @Override
    public void OnSpeechRecognitionCurrentResult(String text) {

        // Partial results update the field live. If the icon is released before a final result,
        // the search uses the last partial text.
        ese=text;
        et.setText(ese);

    }

    @Override
    public void OnSpeechRecognitionError(int error_code, String description) {

    }

    @Override
    public void OnSpeechRecognitionStarted() {

    }

    @Override
    public void OnSpeechRecognitionStopped() {

    }
}
