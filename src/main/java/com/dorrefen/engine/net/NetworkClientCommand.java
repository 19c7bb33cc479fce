/*
 * Unchecked Error carrying a message key, built from an exception's message, a plain string, or a
 * ClientCommand whose message it copies. Only the ClientCommand form keeps the command; in the
 * other two forms getClientCommand returns null.
 */
package com.dorrefen.engine.net;

public class NetworkClientCommand extends Error {
	private static final long serialVersionUID = -764658398553934756L;
	
	private final String messageKey;
	private final ClientCommand mClientCommand;
	
	public NetworkClientCommand(Exception pException) {
		super(pException);
		this.messageKey = pException.getMessage();
		this.mClientCommand = null;
	}
	
	public NetworkClientCommand(String pErrorMessage) {
		super(pErrorMessage);
		this.messageKey = pErrorMessage;
		this.mClientCommand = null;
	}
	
	public NetworkClientCommand(ClientCommand pClientCommand) {
		super(pClientCommand.message);
		this.messageKey = pClientCommand.message;
		this.mClientCommand = pClientCommand;
	}
	
	public String getMessageKey() {
		return this.messageKey;
	}
	
	public ClientCommand getClientCommand() {
		return this.mClientCommand;
	}
}
