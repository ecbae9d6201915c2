// Stand-in for Google Sign-In's signed-in account (a sign-in service); the launcher only holds a reference.
package com.google.android.gms.auth.api.signin;

/**
 * Has none of the account's getters.
 */
public class GoogleSignInAccount {
}
