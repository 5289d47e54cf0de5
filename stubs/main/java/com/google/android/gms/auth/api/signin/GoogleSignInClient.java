// Stand-in for Google sign-in (a sign-in service of the Play services app).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    /** Asks the sign-in service for an account; its result carries the account's email. */
    public Intent getSignInIntent() {
        // Carries no options; the real intent passes the client's sign-in options.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
