package com.dorrefen.engine.net;

/**
 * A failed request. The type tells a connection failure (NETWORK) from an answer that could not be
 * read (PARSING). The message is taken from the cause, so it carries the cause's class name and
 * text.
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public enum Type {
		NETWORK,
		PARSING
	}
	
	public final Type type;
	
	public NetworkException(Throwable pCause, Type pType) {
		super(pCause);
		this.type = pType;
	}
}
