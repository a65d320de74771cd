/*
 * Runs Google sign-in through a process-wide singleton and passes the resulting account id or ID
 * token to callbacks. Every request goes through a shared action queue. A queued step either
 * answers from the cached result intent or launches the sign-in activity. In the second case, the
 * activity result must be routed to onActivityResult to end that step. A failed sign-in is retried
 * on the next request, while a successful one is reused.
 */
package com.welvoto.framework;

import android.content.Intent;

import com.melnoren.rpg.LastApp;
import com.melnoren.rpg.LastLimitActivity;
import com.melnoren.rpg.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welvoto.support.Delegate;
import com.welvoto.support.DelegateData;
import com.welvoto.support.OnDoneActionsQueue;

public class FrameWorkAuth {
    public static final FrameWorkAuth instance = new FrameWorkAuth();

    private FrameWorkAuth() {
    }

    /**
     * Request code that links the launched sign-in activity to onActivityResult; any result
     * carrying it is consumed here.
     */
    private static int RC_SIGN_IN = 9001;
    /**
     * True once a sign-in attempt has finished, successfully or not; false while an attempt is in
     * flight.
     */
    private boolean authGoogleApiClientInit = false;
    private Intent authResultIntent = null;

    private GoogleApiClient authGoogleApiClient = null;
    private OnDoneActionsQueue authGoogleApiClientQueue = new OnDoneActionsQueue();

    /**
     * Queues a step that passes the cached result to onDone; with connectIfNeeded false, an
     * earlier failed attempt (client null) is reported as null instead of being retried.
     */
    private void getAuthResultIntent(final boolean connectIfNeeded, final DelegateData<Intent> onDone) {
        authGoogleApiClientQueue.addAction(new OnDoneActionsQueue.Action() {
            @Override
            public void action(final Delegate onDoneAction) {
                if (authGoogleApiClientInit && (authGoogleApiClient != null || !connectIfNeeded)) {
                    onDone.execute(authResultIntent);
                    onDoneAction.execute();
                    return;
                }
                // Queued before launching, so the caller is answered right after this step ends,
                // reading authResultIntent as onActivityResult set it.
                authGoogleApiClientQueue.addAction(new OnDoneActionsQueue.Action() {
                    @Override
                    public void action(Delegate onDoneAction) {
                        onDone.execute(authResultIntent);
                        onDoneAction.execute();
                    }
                });

                authGoogleApiClientInit = false;

                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestId()
                        .requestEmail()
                        .requestIdToken(LastApp.instance.getApplicationContext().getString(R.string.google_api_signin_client_token))
                        .build();

                authGoogleApiClient = new GoogleApiClient.Builder(LastLimitActivity.instance)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();

                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(authGoogleApiClient);

                // onDoneAction is not run here; the step stays active until onActivityResult calls
                // doneActive.
                LastLimitActivity.instance.startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            // Handled only while an attempt is pending; a later result with this code still
            // returns true but changes nothing.
            if (!authGoogleApiClientInit) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if (result == null || !result.isSuccess()) {
                    authResultIntent = null;
                    // Clearing the client makes the next request with connectIfNeeded true start
                    // sign-in again.
                    authGoogleApiClient = null;
                    authGoogleApiClientInit = true;
                    authGoogleApiClientQueue.doneActive(null);
                } else {
                    authResultIntent = intent;
                    authGoogleApiClientInit = true;
                    authGoogleApiClientQueue.doneActive(null);
                }
            }
            return true;
        }
        return false;
    }


    public void getAccountId(final DelegateData<String> onDone) {
        getAuthResultIntent(true, new DelegateData<Intent>() {
            @Override
            public void execute(Intent data) {
                // The stored intent is parsed again on each call; null means the sign-in failed or
                // was cancelled.
                onDone.execute(
                        data == null ? null : Auth.GoogleSignInApi.getSignInResultFromIntent(data).getSignInAccount().getId()
                );
            }
        });
    }

    public void getAuthToken(final DelegateData<String> onDone) {
        getAuthResultIntent(true, new DelegateData<Intent>() {
            @Override
            public void execute(Intent data) {

                onDone.execute(
                        data == null ? null : Auth.GoogleSignInApi.getSignInResultFromIntent(data).getSignInAccount().getIdToken()
                );
            }
        });
    }
}
