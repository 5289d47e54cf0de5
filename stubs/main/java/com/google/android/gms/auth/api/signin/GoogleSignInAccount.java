// Stand-in for Google sign-in (a sign-in service of the Play services app).
package com.google.android.gms.auth.api.signin;

/**
 * Only an email; the real account has more fields.
 */
public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
