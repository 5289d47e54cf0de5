/*
 * Robolectric tests of CenterDetails against the stub server. They cover opening a center from the
 * map or from a shared link, which menu items each user sees, and report, share and delete. They
 * also cover the hand-off to the full-size image and the two failure paths, an unknown id and an
 * unreachable server. Results are read from the views, the menu items' visibility, toasts, started
 * Intents and the lists the stub server records.
 */
package com.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailsTest extends AppTest {
    /**
     * Reads the bitmap behind the details image; for a center without an image the tests expect
     * null here.
     */
    static Bitmap image(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgView)).getDrawable()).getBitmap();
    }

    @Test
    public void showsACenterFromTheMapOrASharedLink() throws Exception {
        // As user 5, center 1 must show its title, description, image, one marker and both the
        // edit and delete items.
        UserManager.SaveCredential(RuntimeEnvironment.getApplication(), 5, "sami");
        CenterDetails activity = openFromMap(1);
        assertEquals("سوبرماركت الشام", activity.getTitle());
        assertEquals("مواد غذائية وخضار طازجة", text(activity.findViewById(R.id.description)));
        assertNotNull(image(activity));
        // One camera row plus one marker row, and the marker row must carry a left compound
        // drawable.
        assertEquals(2, mapRows(activity).getChildCount());
        assertNotNull(((TextView) mapRows(activity).getChildAt(1)).getCompoundDrawables()[0]);
        assertTrue(activity.editMenuItem.isVisible() && activity.deleteMenuItem.isVisible());

        // Logged out, a center opened from its link must show neither the edit nor the delete
        // item.
        UserManager.Logout(activity);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.centers.example/arabiccenters/public/redirectToCenter/center/3"));
        // The component comes from the package manager, so this step fails unless the manifest
        // registers an activity for this URL.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).getComponentInfo().getComponentName());
        CenterDetails fromLink = open(link);
        assertEquals("مطعم الياسمين", fromLink.getTitle());
        assertNull(image(fromLink));
        assertFalse(fromLink.editMenuItem.isVisible() || fromLink.deleteMenuItem.isVisible());

        // With user id 19 saved, center 5 must show the edit item.
        UserManager.SaveCredential(activity, 19, "admin");
        assertTrue(openFromMap(5).editMenuItem.isVisible());
    }

    @Test
    public void reportsDeletesAndSharesTheCenter() throws Exception {
        UserManager.SaveCredential(RuntimeEnvironment.getApplication(), 5, "sami");
        CenterDetails activity = openFromMap(1);
        // The report dialog's custom view holds an EditText as its first child; its text must
        // reach the server together with the center's id.
        shadowOf(activity).clickMenuItem(R.id.report);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) report.findViewById(R.id.custom)).getChildAt(0)).setText("مغلق منذ شهر");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.reportIsSent), ShadowToast.getTextOfLatestToast());
        assertEquals("مغلق منذ شهر", server.reports.get(0).getString("content"));
        assertEquals(1, server.reports.get(0).getInt("centerId"));

        shadowOf(activity).clickMenuItem(R.id.share);
        // share wraps its Intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/public/redirectToCenter/center/1"));

        // Confirming the delete dialog must close the screen and remove center 1 from the stub
        // server's list.
        shadowOf(activity).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertTrue(server.centers.stream().noneMatch(center -> center.optInt("id") == 1));
    }

    @Test
    public void tappingTheImageShowsItFullSize() throws Exception {
        CenterDetails activity = openFromMap(1);
        // A tap must start CenterImageActivity, which must then show the very same bitmap object
        // that was left in tempBitmap.
        activity.findViewById(R.id.imgView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CenterImageActivity.class.getName(), next.getComponent().getClassName());
        CenterImageActivity image = Robolectric.buildActivity(CenterImageActivity.class, next).setup().get();
        assertSame(CalvaZoApplication.app.tempBitmap,
                ((BitmapDrawable) ((ImageView) image.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void anUnknownCenterClosesAndSendsACrashReport() throws Exception {
        // For an id the stub server does not know, the screen must close and a crash report
        // containing JSONException must reach the server.
        CenterDetails activity = openFromMap(999);
        assertTrue(activity.isFinishing());
        assertTrue(server.crashReports.get(0).getString("content").contains("JSONException"));
    }

    @Test
    public void anUnreachableServerShowsTheErrorMessage() throws Exception {
        // With the server stopped, RestClient returns "" and the screen must show its error toast.
        server.stop();
        openFromMap(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.centerDetailsErrorMessage),
                ShadowToast.getTextOfLatestToast());
    }
}
