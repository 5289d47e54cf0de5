/*
 * Exercises the map screen of MainActivityWithDrawer by reading the stub SupportMapFragment's rows
 * instead of a drawn map: row 0 holds the camera text and each further row is one marker. Each
 * test builds a fresh activity through openMap and polls with waitFor, since markers and camera
 * arrive after setup. The Before step grants location permissions and enables GPS, so a test that
 * needs a prompt turns one of them off itself.
 */
package com.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends AppTest {
    LocationManager locationManager;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Drives the activity through its lifecycle to resumed, with the category as the centerType
     * extra; it is static so SetCenterLocationTest opens the map the same way.
     */
    static MainActivityWithDrawer openMap(int centerType) {
        return Robolectric.buildActivity(MainActivityWithDrawer.class,
                new Intent().putExtra("centerType", centerType)).setup().get();
    }

    @Test
    public void showsTheLocatedCentersOfTheCategoryAndOpensTheirDetails() throws Exception {
        MainActivityWithDrawer activity = openMap(4);
        assertEquals(activity.getString(R.string.restuarantAndCafe), activity.getTitle());
        // Center 3 has a location, center 4 of the same category has none.
        waitFor(() -> mapRows(activity).getChildCount() == 2);
        // Two rows mean the camera row plus one marker, so child 1 is center 3.
        TextView row = (TextView) mapRows(activity).getChildAt(1);
        assertEquals("مطعم الياسمين", text(row));
        // The stub map sets the left drawable only when the marker had an icon bitmap.
        assertNotNull(row.getCompoundDrawables()[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

        // The click reaches the activity's info-window listener, which opens CenterDetails with
        // fromMap 1 and id 3.
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CenterDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("fromMap", 0));
        assertEquals(3, details.getIntExtra("id", 0));
    }

    @Test
    public void searchNarrowsByTitleAndClearingOrRefreshReloadsAll() throws Exception {
        MainActivityWithDrawer activity = openMap(-1);
        // With -1 every located center shows: the camera row plus four markers.
        waitFor(() -> mapRows(activity).getChildCount() == 5);
        // The add button is gone for -1 but shown for category 4 above.
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();

        // Submitting the query filters by title, leaving one marker.
        search.setQuery("عيادة", true);
        waitFor(() -> mapRows(activity).getChildCount() == 2);
        search.setQuery("", false);
        waitFor(() -> mapRows(activity).getChildCount() == 5);

        // A new located center appears only after refresh reloads the list, giving six rows.
        server.centers.add(new JSONObject().put("id", 7).put("title", "صيدلية").put("offer_type", 5)
                .put("district", "").put("image", "").put("price", 0).put("location", "33.5,36.3"));
        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        waitFor(() -> mapRows(activity).getChildCount() == 6);
    }

    @Test
    public void zoomsToTheLastKnownLocationOrTheFallbackView() throws Exception {
        MainActivityWithDrawer noFix = openMap(1);
        // With no fix the camera falls back to a set point at zoom 4.
        waitFor(() -> text(mapRows(noFix).getChildAt(0)).equals("39.4179142,35.7359535 @4.0"));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(33.5);
        location.setLongitude(36.3);
        location.setTime(1);
        shadowOf(locationManager).simulateLocation(location);
        // A new activity opened after the simulated fix zooms to 17 on it.
        MainActivityWithDrawer withFix = openMap(1);
        waitFor(() -> text(mapRows(withFix).getChildAt(0)).equals("33.5,36.3 @17.0"));
    }

    @Test
    public void asksOnceToEnableGpsAndAsksForMissingPermissions() throws Exception {
        // With GPS off, the first open shows a dialog asking to enable it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMap(1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Reset forgets that dialog, so the null check below sees only what the second open does.
        ShadowDialog.reset();
        openMap(1);
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        // With both permissions denied, a single request asks for both names.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivityWithDrawer activity = openMap(1);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void drawerFollowsTheLoginState() throws Exception {
        MainActivityWithDrawer activity = openMap(1);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Logged out, login shows, logout hides, and adding a center leads to LoginActivity.
        assertTrue(drawer.findItem(R.id.loginMenuItem).isVisible());
        assertFalse(drawer.findItem(R.id.logoutMenuItem).isVisible());
        activity.onNavigationItemSelected(drawer.findItem(R.id.addCenterMenuItem));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserManager.SaveCredential(activity, 5, "sami");
        // Reopened, the activity shows the saved username and sends add-center to
        // SetCenterLocation with category 1.
        activity = openMap(1);
        drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("sami", text(((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)));
        assertTrue(drawer.findItem(R.id.userInfoMenuItem).isVisible());
        activity.onNavigationItemSelected(drawer.findItem(R.id.addCenterMenuItem));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetCenterLocation.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("centerType", 0));

        // Logout acts in place: the id resets to -1 and the menu and header change without
        // reopening.
        activity.onNavigationItemSelected(drawer.findItem(R.id.logoutMenuItem));
        assertEquals(-1, CalvaZoApplication.app.user_id);
        assertTrue(drawer.findItem(R.id.loginMenuItem).isVisible());
        assertEquals("", text(((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)));

        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_share));
        // Share goes through a chooser, so the shared intent is under EXTRA_INTENT; its text ends
        // with this package's id.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.calvazo"));
        activity.onNavigationItemSelected(drawer.findItem(R.id.backToMainActivityMenuItem));
        assertTrue(activity.isFinishing());
    }
}
