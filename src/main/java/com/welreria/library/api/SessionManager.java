/*
 * Keeps one process-wide Session, loading it from the private "session" preferences on first
 * access and writing it back on each change. single() lazily builds the instance from the
 * application context. signIn, signOut and updateSession replace or modify the in-memory session
 * and persist it, and signIn and signOut then notify registered listeners. Only a signed-in
 * session is stored, as JSON without the transient password, so after a restart userPassword is
 * null. An anonymous session clears the preferences instead.
 */
package com.welreria.library.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welreria.library.IntegraApp;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static final String TAG = "SessionManager";
    private static SessionManager instance;

    public static SessionManager single() {
        if (instance == null) {
            instance = new SessionManager(IntegraApp.getContext());
        }
        return instance;
    }

    public static Session session() {
        return single().getSession();
    }

    public static boolean isSignedIn() {
        return session().status == Session.Status.SIGNED_IN;
    }

    private Session session;
    private Context context;
    private List<OnChangeUserSessionListener> listeners = new ArrayList<SessionManager.OnChangeUserSessionListener>();

    public interface OnChangeUserSessionListener{
        public void onUserSessionSignIn();
        public void onUserSessionSignOut();
    }

    private SessionManager(Context context) {
        this.context = context;
        this.session = loadSession();
    }

    public void signIn(String userName, String userPassword, String sessionId) {
        this.session = new Session(userName, userPassword, sessionId);
        storeSession(session);
        // Listeners are called in the order they were added, and null entries are skipped.
        for (OnChangeUserSessionListener callback : listeners) {
            if (callback != null) callback.onUserSessionSignIn();
        }        
    }

    public void signOut() {
        // Signing out while already anonymous neither stores anything nor notifies listeners.
        if (session.status != Session.Status.ANONYMOUS) {
            session = new Session(Session.Status.ANONYMOUS);
            storeSession(session);
            for (OnChangeUserSessionListener callback : listeners) {
                if (callback != null) callback.onUserSessionSignOut();
            }
        }
    }

    private Session loadSession() {
        Session session = null;
        SharedPreferences prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        String json = prefs.getString("session", null);
        if (json != null)
            session = new Gson().fromJson(json, Session.class);
        // Nothing stored, or JSON that parses to null, both fall back to an anonymous session, so
        // getSession does not return null.
        if (session == null)
            session = new Session(Session.Status.ANONYMOUS);        
        return session;
    }

    /**
     * Mutates the live session object; on an anonymous session storeSession clears the
     * preferences, so the new id is kept only in memory.
     */
    public void updateSession(String sessionId) {
        Session session = getSession();
        session.sessionId = sessionId;
        storeSession(session);
    }

    private void storeSession(Session session) {
        SharedPreferences.Editor editor = context.getSharedPreferences("session", Context.MODE_PRIVATE).edit();
        if (session.status == Session.Status.SIGNED_IN) {
            String json = new Gson().toJson(session);
            editor.putString("session", json).commit();
        } else {
            editor.clear().commit();
        }
    }

    public Session getSession() {
        return session;
    }

    public void addChangeUserSessionListener(OnChangeUserSessionListener callback) {
        // Duplicates are allowed, so a listener added twice is called twice, and a single remove
        // drops only its first occurrence.
        listeners.add(callback);
    }
    
    public void removeChangeUserSessionListener(OnChangeUserSessionListener callback) {
        listeners.remove(callback);
    }
}
