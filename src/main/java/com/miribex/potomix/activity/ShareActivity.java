/*
 * Decodes the picture at the "uri" extra into the preview image. The share button sends that same
 * Uri to a chooser as an image/jpeg ACTION_SEND stream, and back only finishes.
 */
package com.miribex.potomix.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miribex.potomix.R;

import java.io.IOException;
import java.io.InputStream;

import org.aurona.lib.activity.BaseActivity;

/**
 * Shows the saved picture named by the "uri" extra and shares it to other apps.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        final Uri uri = Uri.parse(getIntent().getStringExtra("uri"));
        // try-with-resources closes the stream whether or not decoding works; an IOException hides
        // the image, and INVISIBLE still keeps its space in the layout.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            findViewById(R.id.share_image).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                // The Uri that was received is shared, not the decoded bitmap, so the receiving
                // app reads the file itself.
                send.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });
    }
}
