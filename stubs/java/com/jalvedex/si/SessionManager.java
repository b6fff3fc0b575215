/**
 * Plain stand-in for the platform's sign-in session (not rebuilt here): nobody is ever signed in,
 * so there is no nickname, secret or receipt, and the user id is 0.
 */
package com.jalvedex.si;

public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return false;
    }

    public String getNickname() {
        return null;
    }

    public Integer getUID() {
        return 0;
    }

    public Integer getUserID() {
        return 0;
    }

    public String getSessionSecret() {
        return null;
    }

    public String getSessionReceipt() {
        return null;
    }
}
