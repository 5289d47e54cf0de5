/*
 * Password form: a tap posts the in-memory user id with the old and new password as JSON to
 * /public/user/change_password on a background thread, and the server's is_successful decides the
 * outcome. onPostExecute shows a toast in both cases and closes the screen only on success. The
 * user id comes from CalvaZoApplication.app, so it is -1 when nobody is logged in.
 */
package com.calvazo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's password: the old one must match.
 */
public class changePasswordActivity extends AppCompatActivity {

    /**
     * Written on the background thread and read in onPostExecute. It starts false, so a missing
     * key or an empty reply that throws JSONException counts as not changed.
     */
    boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Final so the background task can read them; their text is taken when the request is
        // built.
        final EditText oldPassword = (EditText) findViewById(R.id.oldPassword);
        final EditText newPassword = (EditText) findViewById(R.id.newPassword);

        findViewById(R.id.changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask(changePasswordActivity.this) {
                    @Override
                    public void doInBackground() {
                        RestClient client = new RestClient(CalvaZoApplication.BaseURL + "/public/user/change_password");
                        JSONObject jsonParam = new JSONObject();
                        try {
                            // The account is identified by the in-memory id alone; no username is
                            // sent.
                            jsonParam.put("user_id", CalvaZoApplication.app.user_id);
                            jsonParam.put("old_password", oldPassword.getText());
                            jsonParam.put("new_password", newPassword.getText());
                            client.setBody(jsonParam.toString());
                            changed = new JSONObject(client.execute("POST")).getBoolean("is_successful");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // On failure the screen stays open with the typed passwords, so the user
                        // can try again.
                        Toast.makeText(changePasswordActivity.this,
                                changed ? R.string.passwordChanged : R.string.passwordNotChanged, Toast.LENGTH_LONG).show();
                        if (changed)
                            finish();
                    }
                }.execute();
            }
        });
    }
}
