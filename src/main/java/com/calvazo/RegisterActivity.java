/*
 * Registration screen: a tap on the register button posts the five form fields as JSON to
 * /public/user/register on a background thread. If the reply's is_successful is true, the first
 * entry of its result array becomes the logged-in user, through UserManager.SaveCredential and the
 * fullName field, and the screen closes. Any other reply, an unreachable server or unparseable
 * JSON leaves registerSuccess false and shows R.string.registerFailed.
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
 * A new account: on success the user is logged in as after LoginActivity.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Written by doInBackground and read by onPostExecute; nothing ever sets it back to false.
     */
    boolean registerSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Final so the anonymous task below can read them; their text is read when the background
        // thread builds the request, after the click.
        final EditText userName = (EditText) findViewById(R.id.userName);
        final EditText password = (EditText) findViewById(R.id.password);
        final EditText firstName = (EditText) findViewById(R.id.firstName);
        final EditText lastName = (EditText) findViewById(R.id.lastName);
        final EditText phone = (EditText) findViewById(R.id.phone);

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts its own request, so a second tap before the reply sends
                // another one.
                new AsyncTask(RegisterActivity.this) {
                    @Override
                    public void doInBackground() {
                        RestClient client = new RestClient(CalvaZoApplication.BaseURL + "/public/user/register");
                        JSONObject jsonParam = new JSONObject();
                        try {
                            jsonParam.put("username", userName.getText());
                            jsonParam.put("password", password.getText());
                            jsonParam.put("firstname", firstName.getText());
                            jsonParam.put("lastname", lastName.getText());
                            jsonParam.put("phone", phone.getText());
                            client.setBody(jsonParam.toString());

                            // When the server is unreachable, RestClient returns "" and this
                            // constructor throws JSONException, which lands in the catch like any
                            // malformed reply.
                            JSONObject result = new JSONObject(client.execute("POST"));
                            if (result.getBoolean("is_successful")) {
                                // Only the first user in the array is used, and its id and
                                // username are saved from the reply, not from what was typed.
                                JSONObject user = result.getJSONArray("result").getJSONObject(0);
                                CalvaZoApplication.app.fullName = user.getString("firstname") + " " + user.getString("lastname");
                                UserManager.SaveCredential(getBaseContext(), user.getInt("id"), user.getString("username"));
                                // Set last, so a missing key in the reply leaves it false even if
                                // earlier lines already stored the full name.
                                registerSuccess = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // finish returns to the screen that opened this one; no result is passed
                        // back.
                        if (registerSuccess)
                            finish();
                        else
                            Toast.makeText(RegisterActivity.this, R.string.registerFailed, Toast.LENGTH_LONG).show();
                    }
                }.execute();
            }
        });
    }
}
