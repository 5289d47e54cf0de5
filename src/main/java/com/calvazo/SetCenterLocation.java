/*
 * Form for adding or editing a center: onCreate reads the mode from the Intent, fills the fields
 * in edit mode and asks for the map asynchronously. Once the map is ready, edit mode shows the
 * stored location. Add mode instead waits for the fused provider's last known location, writes it
 * into the location field and shows it. Save posts the title, description, category, location and
 * user id to the add or edit endpoint, and on success returns RESULT_OK to the opener.
 */
package com.calvazo;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a center of the "centerType" category at the device's last known location, or with
 * "openType" 1 edits CalvaZoApplication.app.center at its own location.
 */
public class SetCenterLocation extends AppCompatActivity {
    /**
     * From the "centerType" extra, -1 when it is absent; sent as offer_type on save.
     */
    int centerType;
    /**
     * 1 means edit CalvaZoApplication.app.center; any other value, including the default 0, means
     * add.
     */
    int openType;
    /** "lat,lng", or "" while no location is known. */
    String location = "";
    /**
     * Null until onMapReady sets it; showLocation dereferences it and is called only from the map
     * callbacks.
     */
    GoogleMap mMap;
    EditText title;
    EditText description;
    /**
     * Set by the background save and read in onPostExecute.
     */
    boolean saved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_center_location);

        centerType = getIntent().getIntExtra("centerType", -1);
        openType = getIntent().getIntExtra("openType", 0);
        title = (EditText) findViewById(R.id.title);
        description = (EditText) findViewById(R.id.description);

        // Edit mode reads the shared center and bitmap, so the opener must have set both; a null
        // center throws NullPointerException here.
        if (openType == 1) {
            Center center = CalvaZoApplication.app.center;
            title.setText(center.getTitle());
            description.setText(center.getDescription());
            // Filling location now means a save made before the map is ready still sends the
            // center's current location.
            location = center.getLocation();
            ((ImageView) findViewById(R.id.image)).setImageBitmap(CalvaZoApplication.app.tempBitmap);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls back on the main thread once the map exists, so mMap and the views are
        // used on that thread.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                if (openType == 1) {
                    showLocation();
                    // Edit mode keeps the stored location and never asks for the device's.
                    return;
                }
                // getLastLocation can succeed with null when the device has no fix; location then
                // stays "" and no marker is drawn.
                LocationServices.getFusedLocationProviderClient(SetCenterLocation.this).getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location last) {
                                if (last != null) {
                                    // Joined with Java's default double formatting, so 33.51 and
                                    // 36.29 give "33.51,36.29", the form getLatAndLongFromString
                                    // splits.
                                    location = last.getLatitude() + "," + last.getLongitude();
                                    showLocation();
                                }
                            }
                        });
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void showLocation() {
        // An empty or comma-less location gives 0,0, so an edited center with no location is
        // marked at 0,0.
        double[] latAndLng = CalvaZoApplication.getLatAndLongFromString(location);
        LatLng latLng = new LatLng(latAndLng[0], latAndLng[1]);
        // Each call adds a marker without removing earlier ones. The marker takes the title
        // field's text at this moment, and later edits do not rename it.
        mMap.addMarker(new MarkerOptions().position(latLng).title(title.getText().toString()));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    private void save() {
        // The endpoint is chosen when save runs. In edit mode the shared center's id is appended,
        // so id 7 gives .../public/flat/edit/7; otherwise the path is .../public/flat/add.
        final String url = openType == 1
                ? CalvaZoApplication.BaseURL + "/public/flat/edit/" + CalvaZoApplication.app.center.getId()
                : CalvaZoApplication.BaseURL + "/public/flat/add";
        new AsyncTask(this) {
            @Override
            public void doInBackground() {
                RestClient client = new RestClient(url);
                JSONObject jsonParam = new JSONObject();
                try {
                    // The field values are read on the background thread when the request is
                    // built.
                    jsonParam.put("title", title.getText());
                    jsonParam.put("description", description.getText());
                    jsonParam.put("offer_type", centerType);
                    jsonParam.put("location", location);
                    // -1 when nobody is logged in; the request is sent either way.
                    jsonParam.put("user_id", CalvaZoApplication.app.user_id);
                    client.setBody(jsonParam.toString());
                    // A reply without is_successful, or "" from an unreachable server, throws
                    // JSONException and leaves saved unchanged.
                    saved = new JSONObject(client.execute("POST")).getBoolean("is_successful");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                if (saved) {
                    // closeType 1 makes CenterDetails load the edited center again.
                    setResult(RESULT_OK, new Intent().putExtra("closeType", 1));
                    finish();
                } else {
                    // A failed save keeps the screen open with its fields, so save can be tapped
                    // again.
                    Toast.makeText(SetCenterLocation.this, R.string.saveFailed, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
