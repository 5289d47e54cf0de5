/*
 * Signs the user in with a username and password or, when the app's user_id is 19, with a Google
 * account. Both paths POST JSON to the REST service and, when "is_successful" is true, take the
 * first entry of "result", store the username in CalvaZoApplication.app, save id and username with
 * UserManager.SaveCredential and close the screen. The shared loginSuccess flag is written in each
 * request's background step and read in its onPostExecute to choose between finishing and an error
 * toast. The register button and link both close this screen and open RegisterActivity.
 */
package com.calvazo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Shared by both login paths; set only when the response parses, so a JSONException leaves the
     * value from the previous attempt.
     */
    boolean loginSuccess = false;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_login);

        // The register button and the text link lead to the same place.
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegisterActivity();
            }
        });

        findViewById(R.id.clickHereTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegisterActivity();
            }
        });

        // Final so the background step of the login request can read the typed values.
        final EditText userName = (EditText)findViewById(R.id.userName);
        final EditText password = (EditText)findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new non-cancelable progress dialog is built on each click, so the screen can't
                // be used until the request finishes.
                progressDialog = new ProgressDialog(LoginActivity.this);
                String progressMessage=getResources().getString(R.string.loginInProgressMessage);
                progressDialog.setMessage(progressMessage);
                progressDialog.setCancelable(false);

                new AsyncTask(LoginActivity.this){
                    public JSONObject result;
                    String loginResult;

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.show();
                    }

                    @Override
                    public void doInBackground() {
                        RestClient loginServiceCaller=new RestClient(CalvaZoApplication.BaseURL + "/public/user/loginuser");
                        JSONObject jsonParam = new JSONObject();

                        try{

                            jsonParam.put("username",userName.getText());
                            jsonParam.put("password",password.getText());

                            loginServiceCaller.setBody(jsonParam.toString());
                            loginResult = loginServiceCaller.execute("POST");

                            //Parse JSON
                            result = new JSONObject(loginResult);
                            // getBoolean throws when the key is missing; the catch below then
                            // leaves loginSuccess unchanged.
                            boolean success=result.getBoolean("is_successful");
                            if(success){
                                JSONArray resultArray = result.getJSONArray("result");
                                JSONObject resultObject=resultArray.getJSONObject(0);
                                int user_id = resultObject.getInt("id");
                                // This local userName hides the EditText of the same name for the
                                // rest of the block.
                                String userName = resultObject.getString("username");
                                CalvaZoApplication.app.username=userName;

                                UserManager.SaveCredential(LoginActivity.this.getBaseContext(), user_id, userName);
                                loginSuccess = true;
                            } else {
                                loginSuccess = false;
                            }

                        } catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onPostExecute() {
                        if(progressDialog!=null)
                            progressDialog.dismiss();

                        // Success closes the screen; any other outcome keeps it open with an error
                        // toast.
                        if(loginSuccess)
                            finish();
                        else
                            Toast.makeText(LoginActivity.this, "حدث خطأ!", Toast.LENGTH_LONG).show();
                    }
                }.execute();
            }
        });
        // Email is requested because updateUI sends it as the username.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


        // The Google button is made visible and wired only when the app's user_id is 19; otherwise
        // it keeps the state set in the layout.
        if(CalvaZoApplication.app.user_id == 19) {
            Button googleLoginButton = (Button) findViewById(R.id.sign_in_button);
            googleLoginButton.setVisibility(View.VISIBLE);

            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signIn();
                }
            });
        }
    }

    /**
     * Finishing before starting RegisterActivity keeps this screen out of the back stack, so back
     * from registration does not return here.
     */
    private void openRegisterActivity() {
        finish();
        Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(registerIntent);
    }

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onStart() {
        super.onStart();

        GoogleSignIn.getLastSignedInAccount(this);
    }

    /**
     * Opens the Google account picker; its result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Request code that marks sign-in results; onActivityResult ignores any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult rethrows a failed sign-in as ApiException; on success the account goes to
     * updateUI, on failure the status code is logged and the exception text is shown in a toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateUI(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("Google Sign in", "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Sends the account email as "username" to the google_signin endpoint and, on success, stores
     * the username and the full name built from firstname and lastname, saves the credential and
     * closes the screen. Unlike the password path it shows no progress dialog.
     */
    private void updateUI(final GoogleSignInAccount account) {

        new AsyncTask(this){
            public JSONObject result;
            String loginResult;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void doInBackground() {
                RestClient googleSignInServiceCaller=new RestClient(CalvaZoApplication.BaseURL + "/public/user/google_signin");
                JSONObject jsonParam = new JSONObject();

                try{
                    jsonParam.put("username",account.getEmail());

                    googleSignInServiceCaller.setBody(jsonParam.toString());
                    loginResult = googleSignInServiceCaller.execute("POST");

                    //Parse JSON
                    result = new JSONObject(loginResult);
                    boolean success=result.getBoolean("is_successful");
                    if(success){
                        JSONArray resultArray = result.getJSONArray("result");
                        JSONObject resultObject=resultArray.getJSONObject(0);
                        int user_id = resultObject.getInt("id");
                        String userName = resultObject.getString("username");
                        CalvaZoApplication.app.username=userName;
                        String fullName = resultObject.getString("firstname") + " " + resultObject.getString("lastname");
                        CalvaZoApplication.app.fullName=fullName;

                        UserManager.SaveCredential(LoginActivity.this.getBaseContext(), user_id, userName);
                        loginSuccess = true;
                    } else {
                        loginSuccess = false;
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }

            }
            @Override
            public void onPostExecute() {
                if(loginSuccess)
                    finish();
                else
                    Toast.makeText(LoginActivity.this, "حدث خطأ!", Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item is reported as handled by returning true.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    /**
     * Has the public single-View signature that an android:onClick layout attribute needs, and
     * starts the same sign-in flow as the button listener.
     */
    public void googleSignIn(View view) {
        signIn();
    }
}
