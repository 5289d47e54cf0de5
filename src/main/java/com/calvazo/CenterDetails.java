/*
 * Shows one center's details: it takes a center id either from an int extra when opened from the
 * map or from the last path segment of a link URI, fetches the record from the REST service, and
 * fills the title, description, image and a map marker. getFlatDetails writes the shared fields
 * center and downloadedBitmap, which setLocationOnMap and the edit action later read. mMap is set
 * by whichever map-ready callback fires first, and setLocationOnMap waits for it when the details
 * arrive earlier. The edit and delete items captured in onCreateOptionsMenu are shown only to the
 * record's owner, and a return from editing with closeType 1 reloads the record.
 */
package com.calvazo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterDetails extends AppCompatActivity{
    /**
     * Null until a response first parses as a JSON object; onPostExecute treats null as a failed
     * load and shows an error toast instead of the details.
     */
    Center center;
    /**
     * Center id from the launching intent; used for the fetch, for the reload after editing and
     * for the share link.
     */
    int id;
    ProgressDialog progressDialog;
    /**
     * First image of the center, or null when the record lists none; handed to the image viewer
     * and the edit screen through CalvaZoApplication.app.tempBitmap.
     */
    Bitmap downloadedBitmap;
    ImageView imgView;
    /**
     * Both items are taken by position in onCreateOptionsMenu (item 0 edit, item 1 delete), so the
     * order in center_details_menu must match.
     */
    MenuItem editMenuItem;
    MenuItem deleteMenuItem;
    /**
     * Request code for the edit screen; onActivityResult reacts only to results that carry it.
     */
    final int editReqCode=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_center_details);

        // A launch with "fromMap" equal to 1 carries the id as an int extra; a missing extra
        // defaults to -1, so every other launch is treated as a link whose URI path ends with the
        // id.
        boolean callFromMap=getIntent().getIntExtra("fromMap",-1)==1;
        if(callFromMap){
            id = getIntent().getIntExtra("id",-1);

        } else {
            Uri data=getIntent().getData();
            String path=data.getPath();  //  ".../public/redirectToCenter/center/id"
            // The id is the text after the last slash: for a path ending "/center/42", lastSlash
            // points at the slash before "42" and parseInt gives 42, so the path must end in
            // digits.
            int lastSlash = path.lastIndexOf('/');
            id=Integer.parseInt(path.substring(lastSlash+1));
        }

        imgView = (ImageView)findViewById(R.id.imgView);
        Button btn=(Button)findViewById(R.id.cancelBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Declared final so the touch listener below can reach it.
        final ScrollView  scroll = (ScrollView) findViewById(R.id.scroll);
        ImageView imagetrans= (ImageView)findViewById(R.id.imagetrans);

        // The transparent image lies over the map: on down and move it stops the ScrollView from
        // taking the gesture so a drag pans the map instead of scrolling the page, and returning
        // false lets the event reach the map beneath; on up it gives interception back to the
        // ScrollView.
        imagetrans.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }


            }
        });


        // Stores the map in mMap and turns on the my-location layer only when fine or coarse
        // location is granted; with neither it returns and the layer stays off.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                if (ActivityCompat.checkSelfPermission(CenterDetails.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CenterDetails.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                mMap.setMyLocationEnabled(true);
            }
        });

        // The fetch starts right after the map request, so either one can finish first;
        // setLocationOnMap copes with both orders.
        getFlatDetails(this.id);
    }

    /**
     * Shows a non-cancelable progress dialog, requests "/public/get_flat_detail_ws/{id}", parses
     * it into center and the owner fields, downloads the first image, then fills the views in
     * onPostExecute. Any exception in the request, parsing or download is sent through
     * sendCrashReport and ends that step early, leaving whatever was filled so far.
     */
    private void getFlatDetails(final int id) {
        progressDialog = new ProgressDialog(this);
        String progressMessage=getResources().getString(R.string.centerDetailsRetrievingInProgress);
        progressDialog.setMessage(progressMessage);
        progressDialog.setCancelable(false);

        new AsyncTask(this){
            // Owner details from the response; user_id is compared with the logged-in user to
            // decide whether edit and delete are shown.
            String name,phone;
            int user_id;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            public void doInBackground() {
                RestClient flatDetailsServiceCaller=new RestClient(CalvaZoApplication.BaseURL  + "/public/get_flat_detail_ws/" + id);
                String result= flatDetailsServiceCaller.execute("GET");
                JSONObject flatDetail;
                try {
                    flatDetail = new JSONObject(result);
                    center=new Center();

                    center.setId(flatDetail.getInt("id"));
                    center.setTitle(flatDetail.getString("title"));
                    center.setCenterType(flatDetail.getString("offer_type"));
                    center.setDistrict(flatDetail.getString("district"));
                    center.setDescription(flatDetail.getString("description"));
                    // Location is optional in the response; when absent setLocation is not called.
                    if (flatDetail.has("location"))
                        center.setLocation(flatDetail.getString("location"));
                    center.setPrice(flatDetail.getInt("price"));

                    center.setAd_date(flatDetail.getString("ad_date"));

                    name = flatDetail.getString("firstname") + ' ' + flatDetail.getString("lastname");
                    phone=flatDetail.getString("phone");
                    user_id= flatDetail.getInt("user_id");

                    // Only the first URL in "images" is fetched and decoded; any later ones are
                    // ignored.
                    JSONArray images=flatDetail.getJSONArray("images");
                    if(images.length()>0) {
                        String url = images.getString(0);
                        InputStream in = new URL(url).openStream();
                        downloadedBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                }catch (Exception e) {
                    CalvaZoApplication.sendCrashReport(CenterDetails.this, Log.getStackTraceString(e));
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                if(progressDialog!=null)
                    progressDialog.dismiss();

                if(center!=null)
                {
                    // A loaded center whose id is 0 closes the screen without showing anything.
                    if(center.getId()==0) {
                        finish();
                        return;
                    }

                    setTitle(center.getTitle());

                    TextView description=((TextView)findViewById(R.id.description));
                    description.setText(center.getDescription());

                    // Edit and delete become visible only when the logged-in user id equals the
                    // record's user_id.
                    deleteMenuItem.setVisible(CalvaZoApplication.app.user_id == user_id);
                    editMenuItem.setVisible(CalvaZoApplication.app.user_id == user_id);

                    // A logged-in user_id of 19 shows both items whatever the owner is.
                    if(CalvaZoApplication.app.user_id == 19) {
                        deleteMenuItem.setVisible(true);
                        editMenuItem.setVisible(true);
                    }

                    // A null bitmap clears the image, and the click handler that opens the
                    // full-screen viewer is attached only when a bitmap exists.
                    imgView.setImageBitmap(downloadedBitmap);

                    if(downloadedBitmap!=null){
                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CalvaZoApplication.app.tempBitmap = downloadedBitmap;
                                Intent intent = new Intent(CenterDetails.this, CenterImageActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    setLocationOnMap();
                } else {
                    Toast.makeText(CenterDetails.this, R.string.centerDetailsErrorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * If the map is not ready yet, it asks for the map again and calls itself from that callback,
     * so the marker is drawn once the map exists. Otherwise it clears earlier markers so a reload
     * after editing leaves no stale one, turns the location string into latitude and longitude
     * with getLatAndLongFromString, and picks an icon from the center type.
     */
    private void setLocationOnMap() {
        if (mMap == null) {
            // The details came before the map: draw them once it is ready.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    setLocationOnMap();
                }
            });
            return;
        }
        mMap.clear();
        double[] latAndLng=CalvaZoApplication.getLatAndLongFromString(center.getLocation());
        LatLng location = new LatLng(latAndLng[0], latAndLng[1]);
        String title=center.getTitle();
        Bitmap markerBitmap=null;
        // The center type string is parsed as an integer; each of 1 to 10 and 1000 selects its own
        // drawable scaled to 80 by 80 pixels, any other number leaves markerBitmap null, and a
        // non-numeric type throws NumberFormatException.
        switch (Integer.valueOf(center.getCenterType())){
            case 1:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.supermarket)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 2:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.tradecenter)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 3:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.computer)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 4:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.restaurant)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 5:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.medic)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 6:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.servicecenter)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 7:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.book)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 8:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.barber)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 9:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.gold)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 10:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.money_transfer)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;
            case 1000:
                markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.other)).getBitmap();
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 80, 80, false);
                break;

        }
        // Adds the marker with the center's title and a fixed snippet, then animates the camera to
        // it at zoom 17.
        mMap.addMarker(new MarkerOptions().position(location).title(title).snippet("مركز").icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 17.0f));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.center_details_menu, menu);
        editMenuItem=menu.getItem(0);
        deleteMenuItem=menu.getItem(1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes this screen.
        if(item.getItemId() == android.R.id.home){
            finish();

        } else if(item.getItemId()==R.id.report){
            // The report dialog holds a free-text field; OK sends its text through reportCenter
            // even when empty, and Cancel only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(CenterDetails.this);
            builder.setTitle(getResources().getString(R.string.reportReason));

            final EditText input = new EditText(CenterDetails.this);

            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportCenter(input.getText().toString());
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

        } else if(item.getItemId()==R.id.delete) {
            // Deletion runs only after the user confirms with yes; the cancel button does nothing
            // beyond closing the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(CenterDetails.this);
            builder.setMessage(R.string.deleteConfirmationMessage)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        deleteCenter();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
// Create the AlertDialog object
            builder.create();
            builder.show();

        }
        else if(item.getItemId()==R.id.edit) {
            // The current center and bitmap go to the edit screen through shared application
            // fields rather than intent extras; the center type is parsed to int and openType 1 is
            // passed, and the result returns to onActivityResult under editReqCode.
            CalvaZoApplication.app.center = this.center;
            CalvaZoApplication.app.tempBitmap = downloadedBitmap;
            Intent intent = new Intent(this, SetCenterLocation.class);
            intent.putExtra("centerType", Integer.parseInt(center.getCenterType()));
            intent.putExtra("openType",1);
            startActivityForResult(intent, editReqCode);
        }
        else if(item.getItemId()==R.id.share) {

            // The shared link ends with the same path shape that onCreate parses, so opening it
            // shows this center again.
            CalvaZoApplication.share(this, "http://www.centers.example/arabiccenters/public/redirectToCenter/center/" + id);
        }
        return true;

    }

    /**
     * POSTs a JSON body with centerId and the report text to the reports endpoint. The success
     * toast shows only when the response parses and "is_successful" is true; a JSONException
     * leaves result null, so the error toast shows.
     */
    private void reportCenter(final String reportText){
        new AsyncTask(this){
            public JSONObject result;
            String reportResult;

            @Override
            public void doInBackground() {

                RestClient reportServiceCaller=new RestClient(CalvaZoApplication.BaseURL + "/public/reports/add_report");
                JSONObject jsonParam = new JSONObject();

                try{
                    jsonParam.put("centerId", center.getId());
                    jsonParam.put("content", reportText);

                    reportServiceCaller.setBody(jsonParam.toString());
                    reportResult = reportServiceCaller.execute("POST");
                    result = new JSONObject(reportResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                if (result != null && result.optBoolean("is_successful"))
                    Toast.makeText(CenterDetails.this, R.string.reportIsSent, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(CenterDetails.this, "حدث خطأ!", Toast.LENGTH_LONG).show();

            }
        }.execute();
    }

    /**
     * Calls the delete endpoint for the loaded center with GET. deleted stays false unless the
     * response parses and "is_successful" is true, including when the id is -1 and no request is
     * made; on success the screen closes and a toast confirms.
     */
    private void deleteCenter(){
        new AsyncTask(this){
            boolean deleted;

            @Override
            public void doInBackground() {

                if(center.getId() != -1) {
                    RestClient deleteServiceCaller = new RestClient(CalvaZoApplication.BaseURL + "/public/flat/delete/" + center.getId());
                    String result = deleteServiceCaller.execute("GET");
                    JSONObject deleteResult;
                    try {
                        deleteResult = new JSONObject(result);
                        deleted = deleteResult.optBoolean("is_successful");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPostExecute() {
                if (!deleted) {
                    Toast.makeText(CenterDetails.this, "حدث خطأ!", Toast.LENGTH_LONG).show();
                    return;
                }
                CenterDetails.this.finish();
                Toast.makeText(CenterDetails.this, "Flat is deleted", Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    /**
     * Null until one of the map-ready callbacks sets it; setLocationOnMap checks it before
     * drawing.
     */
    private GoogleMap mMap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == editReqCode && data != null){
            int closeType=data.getIntExtra("closeType",0);
            if(closeType!=0){
                if(closeType==1){
                    getFlatDetails(id);
                }
            }
        }
    }
}
