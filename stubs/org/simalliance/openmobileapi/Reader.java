/*
 * Stand-in for the Open Mobile API's Reader, holding a plain SIM card that answers from a text
 * file: the system property sim.card names it, else stubs/sim-card.txt. Each line is a command
 * in hex, whole or only its first bytes, then the card's answer in hex, status word included;
 * # begins a comment. A command gets the answer of the line with the longest prefix of it. The
 * card keeps no state and checks no MAC.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reader {

	private final String name;
	private final Map<String, String> answers = new LinkedHashMap<String, String>();

	Reader(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Session openSession() throws IOException {
		for (String line : Files.readAllLines(Paths.get(System.getProperty("sim.card", "stubs/sim-card.txt")))) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+", 2);
			if (words.length == 2) {
				answers.put(words[0].toUpperCase(), words[1].replaceAll("\\s", "").toUpperCase());
			}
		}
		return new Session(this);
	}

	/**
	 * The answer of the line with the longest prefix of the command, or null when no line has one.
	 */
	byte[] answer(byte[] command) {
		StringBuilder hex = new StringBuilder();
		for (byte b : command) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		String sent = hex.toString();
		String best = null;
		for (String prefix : answers.keySet()) {
			if (sent.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		if (best == null) {
			return null;
		}
		String answer = answers.get(best);
		byte[] bytes = new byte[answer.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(answer.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
