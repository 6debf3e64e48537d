/*
 * Holds the user's name, password and session id together with an anonymous or signed-in status.
 * The password is transient, so Gson leaves it out of the JSON form.
 */
package com.welreria.library.api;

public class Session {
    public enum Status {
        ANONYMOUS, SIGNED_IN
    }

    public String userName;
    public transient String userPassword;
    public String sessionId;
    public Status status;

    public Session(Status status) {
        this.status = status;
    }

    /**
     * Only this constructor produces a SIGNED_IN session; the other one leaves every identity
     * field null.
     */
    public Session(String userName, String userPassword, String sessionId) {
        this.userName = userName;
        this.userPassword = userPassword;
        this.sessionId = sessionId;
        this.status = Status.SIGNED_IN;
    }
}
