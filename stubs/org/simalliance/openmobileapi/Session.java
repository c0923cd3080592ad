/*
 * Stand-in for the Open Mobile API's Session on the stand-in SIM card of Reader.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.NoSuchElementException;

public class Session {

	private final Reader reader;
	private boolean closed;

	Session(Reader reader) {
		this.reader = reader;
	}

	/**
	 * Sends SELECT by name. With no answer for it the applet is not on the card.
	 */
	public Channel openLogicalChannel(byte[] aid) throws IOException {
		// Opens even on a closed session, unlike the Open Mobile API, which throws
		// IllegalStateException there.
		byte[] select = new byte[5 + aid.length];
		select[1] = (byte) 0xA4;
		select[2] = 0x04;
		select[4] = (byte) aid.length;
		System.arraycopy(aid, 0, select, 5, aid.length);
		byte[] response = reader.answer(select);
		if (response == null) {
			throw new NoSuchElementException("applet not found");
		}
		return new Channel(reader, response);
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}
}
