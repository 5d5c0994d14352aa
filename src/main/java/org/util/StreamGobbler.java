package org.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a child process's stream to its end and logs each line with its type, so the process
 * never blocks on a full pipe.
 */
public class StreamGobbler extends Thread {
	private final InputStream is;
	private final String type;
	
	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}
	
	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while((line = br.readLine()) != null)
				Log.debug(type + "> " + line);
		} catch(IOException e) {
			Log.debug(e);
		}
	}
}
