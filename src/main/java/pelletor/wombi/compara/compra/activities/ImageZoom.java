/*
 * Full-screen, zoomable view of one image. It loads the URL from the "imagesrc" extra into a
 * PhotoView with Glide, and the close button finishes the activity.
 */
package pelletor.wombi.compara.compra.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import pelletor.wombi.compara.compra.R;

public class ImageZoom extends AppCompatActivity {
String imagesrc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        getSupportActionBar().hide();
        Button cerrar = findViewById(R.id.cerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        imagesrc= intent.getStringExtra("imagesrc");
        PhotoView photoView = findViewById(R.id.photo_view);
        // Both listener methods return false, so Glide handles success and failure itself and puts
        // the loaded drawable into the PhotoView.
        Glide.with(ImageZoom.this).load(imagesrc).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                return false;
            }
        }).into(photoView);
    }
}
