/*
 * Checks that the home screen restores a saved login and that tapping a category tile opens the
 * map screen for that category.
 */
package com.calvazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {
    @Test
    public void loadsTheSavedLoginAndOpensTheMapOfATile() {
        UserManager.SaveCredential(RuntimeEnvironment.getApplication(), 5, "sami");
        // Clearing the id first means the next assert passes only if MainActivity reads the saved
        // credential back.
        CalvaZoApplication.app.user_id = -1;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(5, CalvaZoApplication.app.user_id);

        RecyclerView grid = activity.findViewById(R.id.gridview);
        assertEquals(12, grid.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView creates no child views, so getChildAt
        // would give null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        assertEquals(activity.getString(R.string.restuarantAndCafe), text(grid.getChildAt(3).findViewById(R.id.title)));
        grid.getChildAt(3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityWithDrawer.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("centerType", 0));
    }
}
