/*
 * Follows one center from creation to edit. With a login and a simulated fix, the map's add button
 * opens SetCenterLocation, which centres on the fix, saves a new center and finishes. That center
 * is then opened from the map, its edit form is cancelled once and then submitted, and the details
 * screen must refresh from the result.
 */
package com.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class SetCenterLocationTest extends AppTest {
    @Test
    public void addsACenterAtTheLastKnownLocationThenEditsIt() throws Exception {
        UserManager.SaveCredential(RuntimeEnvironment.getApplication(), 5, "sami");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(33.6);
        location.setLongitude(36.4);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);

        MainActivityWithDrawer map = MapTest.openMap(4);
        map.findViewById(R.id.fab).performClick();
        // The started intent is launched by hand, since Robolectric only records started
        // activities.
        SetCenterLocation add = Robolectric.buildActivity(SetCenterLocation.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        waitFor(() -> text(mapRows(add).getChildAt(0)).equals("33.6,36.4 @17.0"));
        AccountTest.type(add, R.id.title, "مطعم الحارة");
        AccountTest.type(add, R.id.description, "فلافل وحمص");
        assertTrue(AccountTest.submit(add, R.id.save).isFinishing());
        // The added center is the last in the server's list; its location is the fix as lat,lon
        // and its category is the map's 4.
        JSONObject added = server.centers.get(server.centers.size() - 1);
        assertEquals("33.6,36.4", added.getString("location"));
        assertEquals(4, added.getInt("offer_type"));
        MainActivityWithDrawer after = MapTest.openMap(4);
        // Three rows: the camera row, the earlier located center of category 4 and the new one.
        waitFor(() -> mapRows(after).getChildCount() == 3);

        CenterDetails details = openFromMap(added.getInt("id"));
        assertTrue(details.editMenuItem.isVisible());
        shadowOf(details).clickMenuItem(R.id.edit);
        ShadowActivity.IntentForResult editIntent = shadowOf(details).getNextStartedActivityForResult();
        // Backing out of the form hands back no data.
        shadowOf(details).receiveResult(editIntent.intent, Activity.RESULT_CANCELED, null);
        // The cancelled result reaches the details screen before the form opens; the same intent
        // then loads the stored center into the form.
        SetCenterLocation edit = Robolectric.buildActivity(SetCenterLocation.class, editIntent.intent).setup().get();
        waitFor(() -> text(mapRows(edit).getChildAt(0)).equals("33.6,36.4 @17.0"));
        assertEquals("مطعم الحارة", text(edit.findViewById(R.id.title)));
        AccountTest.type(edit, R.id.title, "مطعم الحارة الجديد");
        assertTrue(AccountTest.submit(edit, R.id.save).isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Feeding the form's result back makes the details screen reload; the description stays
        // because only the title changed.
        shadowOf(details).receiveResult(editIntent.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> details.getTitle().equals("مطعم الحارة الجديد"));
        assertEquals("فلافل وحمص", text(details.findViewById(R.id.description)));
    }
}
