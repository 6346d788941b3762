/*
 * Runnable that closes the shared static XMPP connection when run.
 */
package com.almelio.Chat;

class DisconnectRunnable implements Runnable {

    @Override
    public void run() {
        XmppManager.connection.disconnect();
    }
}
