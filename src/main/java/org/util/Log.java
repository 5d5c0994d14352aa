package org.util;

import java.io.OutputStream;
import java.io.PrintStream;

/** Debug log: writes only while debug is set, to the stream set last. */
public class Log {
	public static boolean debug;
	private static PrintStream out = System.err;
	
	public static void setOutputStream(OutputStream stream) {
		out = new PrintStream(stream, true);
	}
	
	public static void debug(String message) {
		if(debug)
			out.println(message);
	}
	
	public static void debug(Throwable e) {
		if(debug)
			e.printStackTrace(out);
	}
}
