/*
 * Stand-in for the Open Mobile API's Channel on the stand-in SIM card of Reader. A command the
 * card has no answer for gets 6D00.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {

	private final Reader reader;
	private final byte[] selectResponse;
	private boolean closed;

	Channel(Reader reader, byte[] selectResponse) {
		this.reader = reader;
		this.selectResponse = selectResponse;
	}

	/**
	 * Ignores close, unlike the Open Mobile API, which throws IllegalStateException on a closed
	 * channel.
	 */
	public byte[] transmit(byte[] command) throws IOException {
		byte[] response = reader.answer(command);
		return response == null ? new byte[] { 0x6D, 0x00 } : response;
	}

	public byte[] getSelectResponse() {
		return selectResponse;
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}
}
