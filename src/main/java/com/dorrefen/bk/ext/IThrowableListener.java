/*
 * Receives BkThrowableConsumer's notifications, sent after the user dismisses an error, exception
 * or client-command dialog.
 */
package com.dorrefen.bk.ext;

import com.dorrefen.engine.net.ClientCommand;

public interface IThrowableListener {

    void onClientCommandReceived(ClientCommand pClientCommand);

    void onError();

    void onException(Exception pException);
}
