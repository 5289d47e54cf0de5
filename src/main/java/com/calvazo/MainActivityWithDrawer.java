/*
 * Shows the centers of one category, or of every category when centerType is -1, as markers on a
 * Google map, with a navigation drawer for login, logout, account and adding a center. Each
 * onResume reads the category from the intent, calls getFlats to fetch matching centers into the
 * shared centers list, and refreshes the drawer for the login state held in
 * CalvaZoApplication.app. Markers are drawn by populateMapWithCenters after a fetch or when the
 * map becomes ready, and each marker carries its Center so that tapping its info window opens
 * CenterDetails. The search box narrows the fetch by title, and location permission and GPS state
 * are checked as the activity and map start.
 */
package com.calvazo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityWithDrawer extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    TextView fullName;
    FloatingActionButton addFloatingButton;
    /**
     * Drawer menu items are looked up once in onCreate and then switched on or off by updateUI and
     * by the logout branch.
     */
    MenuItem userInfoMenuItem;
    MenuItem loginMenuItem;
    MenuItem logoutMenuItem;
    MenuItem addCenterMenuItem;

    private GoogleMap mMap;
    /**
     * Category code from the "centerType" extra, -1 when the extra is absent. It holds 0 until
     * onResume first runs.
     */
    int centerType;
    private SearchView searchView;
    /**
     * Title filter sent with every fetch. It stays empty until a search is submitted and is
     * emptied again by any edit or collapse of the search box.
     */
    String title = "";
    /**
     * Filled by getFlats and read by populateMapWithCenters from both the fetch and the map-ready
     * callback. It is cleared only once a response has parsed as a JSON array.
     */
    ArrayList<Center> centers = new ArrayList<Center>();
    /**
     * Same object as this, kept in a field so the anonymous listeners can pass it as a Context.
     */
    Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_with_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activityContext = this;

        addFloatingButton = (FloatingActionButton) findViewById(R.id.fab);
        addFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCenterBtnClick();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        userInfoMenuItem = navigationView.getMenu().findItem(R.id.userInfoMenuItem);
        loginMenuItem = navigationView.getMenu().findItem(R.id.loginMenuItem);
        logoutMenuItem = navigationView.getMenu().findItem(R.id.logoutMenuItem);
        addCenterMenuItem = navigationView.getMenu().findItem(R.id.addCenterMenuItem);

        // Created before the map callback, which uses it to read the last known location.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mMap = googleMap;
                // Draws what a fetch that finished before the map was ready has found.
                populateMapWithCenters();

                // change info window click listener for marker
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // The tag is the Center that setCenterOnMap attached to this marker.
                        // CenterDetails receives its id along with a fromMap flag of 1.
                        Center center = (Center) marker.getTag();
                        Intent intent = new Intent(activityContext, CenterDetails.class);
                        intent.putExtra("fromMap",1);
                        intent.putExtra("id", center.getId());
                        startActivity(intent);
                    }
                });


                // check if gps is enable
                final LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                // Check if GPS is turned on or off
                if ( !CalvaZoApplication.app.enableLocationMessageShown && !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {

                    // The flag lives on the application object and is set before the dialog opens,
                    // so while it stays true, later map screens in the same run skip the prompt.
                    CalvaZoApplication.app.enableLocationMessageShown = true;
                    buildAlertMessageNoGps();
                }

                // show blue dot for my location
                if (ActivityCompat.checkSelfPermission(activityContext ,  Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activityContext , Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {


                    // Neither location permission is held. The code asks again and leaves this
                    // callback, so the blue dot and the camera move are skipped for this map.
                    checkPermissions();
                    return;
                }
                // Reached only when at least one of the two location permissions is granted.
                mMap.setMyLocationEnabled(true);

                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {

                                // getLastLocation can yield null when no recent fix is known, for
                                // example right after location is switched on.
                                if (location != null) {

                                    // set zoom on user location
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));
                                }
                                else
                                {
                                    // With no fix, the camera moves to the fixed point named iran
                                    // at zoom 4, a far wider view than the zoom 17 used for a
                                    // known location.
                                    LatLng iran = new LatLng(39.4179142, 35.7359535);
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(iran, 4));
                                }

                            }
                        });
            }
        });


        View hView =  navigationView.getHeaderView(0);
        // Header TextView that updateUI fills with the current username.
        usernameTv = (TextView)hView.findViewById(R.id.username);

        // Asks at start for any missing location permission. When both are already held, the check
        // finishes without a prompt.
        checkPermissions();
    }

    /**
     * Fused location client, used only after the permission check in the map callback.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_activity_menu, menu);

        //  hide add button if all centers are shown
        if(centerType == -1 ){
            // CoordinatorLayout drives the visibility of anchored views, so the anchor is cleared
            // before GONE is set. Otherwise the button could be shown again.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) addFloatingButton.getLayoutParams();
            params.setAnchorId(View.NO_ID);
            addFloatingButton.setLayoutParams(params);
            addFloatingButton.setVisibility(View.GONE);
        }

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // Submitting stores the query as title and refetches. Returning false lets the
            // SearchView also run its default submit handling.
            public boolean onQueryTextSubmit(String newText) {
                title = newText;
                getFlats();
                return false;
            }
            // Every edit clears title; onTextChange decides whether to refetch.
            public boolean onQueryTextChange(String newText) {
                onTextChange(newText);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        // Handles search collapse
        MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search acts like clearing the text: the title filter is dropped
                // and the whole category is reloaded.
                onTextChange("");
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search item expand or collapse.
                return true;
            }
        };

        // Apply listener to overridden menu
        searchItem.setOnActionExpandListener(expandListener);
        return true;
    }


    /**
     * Clears the title filter on every edit but refetches only when the box is empty. For example,
     * typing "caf" empties title without a fetch, so a later refresh ignores the partial text
     * until it is submitted.
     */
    private void onTextChange(String newText) {

        title = "";

        if (newText.equals("")) {
            getFlats();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh) {
            // Refresh reruns the fetch with the current category and title.
            getFlats();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.userInfoMenuItem) {
           startActivity(new Intent(MainActivityWithDrawer.this, changePasswordActivity.class));
        }
        else if (id == R.id.loginMenuItem) {
            Intent intent = new Intent(activityContext, LoginActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.logoutMenuItem) {
            // updateUI then sets the login, logout and account items from whatever user_id holds
            // after the logout.
            UserManager.Logout(getBaseContext());
            item.setVisible(false);
            updateUI();
        }
        else if(id == R.id.addCenterMenuItem)
        {
            addCenterBtnClick();
        }
        else if (id == R.id.nav_share) {
            // Shares the app's store page link through the shared helper.
            CalvaZoApplication.share(this, "https://play.google.com/store/apps/details?id=com.calvazo");
        }
        else if (id == R.id.backToMainActivityMenuItem) {
            // Finishing returns to the previous activity on the back stack.
            this.finish();
        }

        // Every branch ends here: the drawer closes, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shared by the floating button and the drawer entry. A user_id of -1 means nobody is logged
     * in, which sends the user to LoginActivity. Otherwise SetCenterLocation opens with the
     * current centerType, for example 4 while browsing the restaurant and cafe category.
     */
    private void addCenterBtnClick()
    {
        // user is not login, so app should redirect user to login activity
        if (CalvaZoApplication.app.user_id == -1) {
            Intent intent = new Intent(activityContext, LoginActivity.class);
            startActivity(intent);
        }
        // user is login, so app should redirect user to set center location activity
        else {
            Intent intent = new Intent(activityContext, SetCenterLocation.class);
            intent.putExtra("centerType", centerType);
            startActivity(intent);
        }
    }

    TextView usernameTv;

    /**
     * Sets the drawer from the login state in CalvaZoApplication.app. A user_id other than -1
     * shows account and logout and hides login, and -1 does the reverse. The add-center item is
     * only ever hidden here, for the all-categories view.
     */
    private void updateUI()
    {

        if(CalvaZoApplication.app.user_id != -1)
        {
             userInfoMenuItem.setVisible(true);
            loginMenuItem.setVisible(false);
            logoutMenuItem.setVisible(true);
        }
        else
        {
            userInfoMenuItem.setVisible(false);
            loginMenuItem.setVisible(true);
            logoutMenuItem.setVisible(false);
        }

        //  hide add center menu if user want to see all centers
        if(centerType == -1 ){
            addCenterMenuItem.setVisible(false);


        }

        usernameTv.setText(CalvaZoApplication.app.username);


    }

    /**
     * Runs on first start and on every return, for example after login or after adding a center.
     * Each time, the category is read again, centers are refetched and the drawer shows the new
     * login state. The title stays as it is for -1 and for any code without a case below.
     */
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        centerType = intent.getIntExtra("centerType", -1);

        getFlats();
        updateUI();

        switch (centerType) {
            case 8:
                setTitle(R.string.barber);
                break;
            case 3:
                setTitle(R.string.technicalCenters);
                break;
            case 6:
                setTitle(R.string.servicecenter);
                break;
            case 5:
                setTitle(R.string.medicCenter);
                break;
            case 4:
                setTitle(R.string.restuarantAndCafe);
                break;
            case 7:
                setTitle(R.string.educationCenter);
                break;
            case 2:
                setTitle(R.string.tradecenter);
                break;
            case 1:
                setTitle(R.string.supermarket);
                break;
            case 1000:
                setTitle(R.string.other);
                break;
        }
    }


    /**
     * Sends a GET request to the filter endpoint with offer_type and title, parses the JSON array
     * into new Center objects in centers, then redraws the markers in onPostExecute.
     */
    private void getFlats() {
        final String url = CalvaZoApplication.BaseURL + "/public/flat/filter";
        new AsyncTask(this) {
            @Override
            public void doInBackground() {

                RestClient client = new RestClient(url);
                try {

                    // Both branches send the code as text: 4 sends "4" and -1 sends "-1".
                    if (centerType != -1){
                        client.addParam("offer_type", Integer.toString(centerType));
                    }
                    else {
                        client.addParam("offer_type","-1");
                    }

                    client.addParam("title", title);
                    String json = client.execute("GET");


                    // getting json and then fill item property
                    JSONArray jsonArray = new JSONArray(json);

                    centers.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Center item = new Center();
                        item.setTitle(jsonObject.getString("title"));
                        item.setPrice(jsonObject.getInt("price"));
                        // offer_type is kept as text; setCenterOnMap turns it back into an int to
                        // pick the icon.
                        item.setCenterType(jsonObject.getString("offer_type"));
                        item.setDistrict(jsonObject.getString("district"));
                        item.setImage(jsonObject.getString("image"));
                        item.setId(Integer.valueOf(jsonObject.getString("id")));
                        item.setLocation(jsonObject.getString("location"));
                        centers.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
               // Clearing before redrawing removes centers absent from the new result. An empty
               // result leaves the map with no markers. Before the map is ready, onMapReady draws.
               if (mMap == null)
                   return;
               mMap.clear();
                if (centers.size() > 0)
                    populateMapWithCenters();
            }
        }.execute();
    }

    /**
     * Adds one marker per center with a usable location, skipping empty text and the literal text
     * "null". It adds without clearing, so the fetch path clears the map before calling it.
     */
    void populateMapWithCenters()
    {
        for(int i = 0 ;i < centers.size() ; i++)
        {
            String centerLocation = centers.get(i).getLocation();

            if ( !"".equals(centerLocation) && !"null".equals(centerLocation))
                setCenterOnMap(centers.get(i));
        }
    }

    /**
     * Parses "latitude,longitude" text, so "12.5,45.25" gives latitude 12.5 and longitude 45.25.
     * It then picks an icon by category code and adds a marker with the center's title and a fixed
     * snippet. The Center becomes the marker's tag for the info window click handler.
     */
    void setCenterOnMap(Center center)
    {
        String loc[] = center.getLocation().split(",");
        // Text with no comma has no loc[1] and throws; any parts after the second are ignored.
        double latitude = Double.parseDouble(loc[0]);
        double longitude = Double.parseDouble(loc[1]);
        LatLng latLng = new LatLng(latitude, longitude);

        String title = center.getTitle();

        // A category text that is not a whole number throws here.
        int type = Integer.valueOf(center.getCenterType());

        Bitmap smallMarker = null;
        // Each listed code uses the same drawable as its home-screen button, scaled to 80 by 80
        // pixels without filtering.
        switch(type)
        {
            case 8:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.barber)).getBitmap(), 80, 80, false);
                break;

            case 3:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.computer)).getBitmap(), 80, 80, false);
                break;

            case 6:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.servicecenter)).getBitmap(), 80, 80, false);
                break;

            case 7:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.book)).getBitmap(), 80, 80, false);
                break;

            case 5:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.medic)).getBitmap(), 80, 80, false);
                break;

            case 4:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.restaurant)).getBitmap(), 80, 80, false);
                break;

            case 10:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.money_transfer)).getBitmap(), 80, 80, false);
                break;

            case 9:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.gold)).getBitmap(), 80, 80, false);
                break;

            case 2:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.tradecenter)).getBitmap(), 80, 80, false);

                break;

            case 1000:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.other)).getBitmap(), 80, 80, false);

                break;

            case 1:
                smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.supermarket)).getBitmap(), 80, 80, false);
                break;
        }

        Marker mark = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(title)
                .snippet("مركز")
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
        mark.setTag(center);

    }

    /**
     * Non-cancelable prompt: yes opens the system location settings screen, and no only closes the
     * dialog. show returns at once, so map setup continues without waiting for the choice.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.enableLocationService)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Request code matched in onRequestPermissionsResult; other codes fall through the switch
     * unhandled.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    // for checking permission for working with gps and location
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Collects which of the two location permissions are not granted and requests only those. When
     * none are missing, it calls onRequestPermissionsResult itself with an all-granted array, so
     * both paths end in the same handler.
     */
    protected void checkPermissions() {
        final List<String> missingPermissions = new ArrayList<String>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {

            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS,
                    grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Walks the results from last to first. The first denied entry found shows a toast
                // and finishes the activity, so a denial of either location permission closes this
                // screen. An empty result array, as when a request is interrupted, passes as
                // granted.
                for (int index = permissions.length - 1; index >= 0; --index) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        // exit the app if one permission is not granted
                        Toast.makeText(this, "Required permission '" + permissions[index]
                                + "' not granted, exiting", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
                // all permissions were granted
                break;
        }
    }

}
