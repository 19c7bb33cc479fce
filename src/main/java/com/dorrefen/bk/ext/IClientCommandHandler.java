/*
 * Single-method callback that receives a ClientCommand and returns a boolean outcome.
 */
package com.dorrefen.bk.ext;

import com.dorrefen.engine.net.ClientCommand;

public interface IClientCommandHandler {
    public boolean onConsumeClientCommand(ClientCommand pClientCommand);
}
