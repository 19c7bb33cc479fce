/*
 * Reader wrapper that strips a JSONP callback wrapper: on the first successful read everything up
 * to and including the first '(' is shifted out, and a ')' ending a chunk is dropped.
 */
package com.dorrefen.bk.map.data;

import java.io.IOException;
import java.io.Reader;

public class JsonpReader extends Reader {
	
	private static final char JSONFUNC_OPEN = '(';
	private static final char JSONFUNC_CLOSE = ')';
	
	private final Reader reader;
	
	private State state = State.BEGIN;

	public JsonpReader(Reader reader) {
		this.reader = reader;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
	
	@Override
	public int read(char[] buffer, int offset, int count) throws IOException {
		int read = reader.read(buffer, offset, count);
		if (read != -1) {
			if (state.equals(State.BEGIN)) {
				int i = 0;
				// Example: for "cb({..." the loop stops at i = 2, the increment makes it 3, and
				// read shrinks by 3.
				while (buffer[i] != JSONFUNC_OPEN) {
					i++;
				}
				// move left
				i++; // move also open parenthesis
				System.arraycopy(buffer, offset + i, buffer, offset, buffer.length - i - offset);
				read -= i;
				state = State.PARSING;
			}
			if (buffer[read - 1] == JSONFUNC_CLOSE) {
				read--;
			}
		}
		return read;
	}

	private enum State {
		BEGIN, PARSING;
	}

}
