package com.mivaren.context;

import android.content.Context;

import com.mivaren.auth.UserMgr;
import com.mivaren.util.Digest;

import java.util.Locale;

/**
 * The auth manager Engine.Init builds: it gets the user's token from the identity service with
 * the user's name and credential. Built without them, it uses an identity derived from the device
 * id, as Engine.Init does for a hashed user id.
 */
public class DefaultAuthMgr implements Engine.AuthMgr {
    private static final String TAG = "DefaultAuthMgr";

    private String name;
    private String credential;
    private Context ctx;
    private String apiKey;

    public DefaultAuthMgr() {
        this(null, null);
    }

    public DefaultAuthMgr(String name, String credential) {
        this.name = name;
        this.credential = credential;
    }

    /**
     * Called by EngineManager.Init before UserId() is read.
     */
    public void InjectCtxApi(Context ctx, String apiKey) {
        this.ctx = ctx;
        this.apiKey = apiKey;
        if (name == null || name.isEmpty()) {
            name = Digest.Sha256(Data.DeviceId(ctx)).toUpperCase(Locale.US);
            credential = Digest.Sha256(name).toUpperCase(Locale.US);
        }
    }

    /**
     * Reports 1 without a token when InjectCtxApi has not run; otherwise the identity service's
     * status code on failure.
     */
    @Override
    public void RetrieveToken(final Engine.AuthClient client) {
        if (ctx == null) {
            Diag.e(TAG, "No context, cannot retrieve a token");
            client.OnUpdateToken(1, name, "");
            return;
        }
        new UserMgr(ctx, apiKey).EasyRegister(name, credential, new UserMgr.RegisterCB() {
            @Override
            public void OnSuccess(int group, String token, boolean invited) {
                client.OnUpdateToken(0, name, token);
            }

            @Override
            public void OnFail(int error) {
                Diag.w(TAG, "Token retrieval failed: " + error);
                client.OnUpdateToken(error, name, "");
            }
        });
    }

    /**
     * An invalid token is replaced by retrieving a new one.
     */
    @Override
    public void OnInvalidToken(int err, Engine.AuthClient client) {
        Diag.d(TAG, "Invalid token: " + err);
        RetrieveToken(client);
    }

    @Override
    public String UserId() {
        return name;
    }
}
