// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): options for EMClient.init.
package com.hyphenate.chat;

public class EMOptions {
    private boolean autoLogin = true;

    /** When on (the default), init restores the user logged in when the app last ran. */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
