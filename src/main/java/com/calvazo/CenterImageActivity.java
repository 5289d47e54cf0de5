/*
 * Takes nothing from its Intent, so the opener must set tempBitmap before starting it. A null
 * bitmap just leaves the ImageView empty.
 */
package com.calvazo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * A center's image at full size, handed over in CalvaZoApplication.app.tempBitmap.
 */
public class CenterImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_image);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(CalvaZoApplication.app.tempBitmap);
    }
}
