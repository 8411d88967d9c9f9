package com.galdarex.discoveryadapter.common;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads from a buffered reader one section at a time
 *
 */
public class Results {
	/**
	 * Call next() and, while it returns true, read the part with getResponse().
	 */
	private BufferedReader reader;
	private String currentResponse;
	private boolean endReached = false;
	
	
	protected Results(BufferedReader reader) {
		this.reader = reader;
	}
	
	/**
	 * Advances to the next part of the response
	 * 
	 * @return false when no further part is available
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public boolean next() throws IOException, InterruptedException {
		// Once the end marker has been seen, every later call returns false.
		if (endReached) {
			return false;
		}
		
		currentResponse = readSinglePart();

		if (currentResponse == null) {
			return false;
		}

		// A part that is just ";" marks the end of the block. It is still returned as the current
		// part, and the rest of the input is discarded.
		if (";".equals(currentResponse.trim())) {
			readToTrash();
			endReached = true;
		}
		
		return true;	
	}
	
	/**
	 * Reads a single part of a response.
	 * 
	 *  A single part of a response is defined as all characters up to the
	 *  end of the line or the ';'. This is returned as a string.
	 * 
	 * @return the part read, or null if the stream ended before anything was read
	 * @throws IOException
	 */
	private String readSinglePart() throws IOException {
		// "AB\r\nCD;" gives "AB", then "CD;" with the terminator kept. A '\n' at the start of a
		// part is skipped, but a '\r' at the start gives "".
		StringBuilder builder = new StringBuilder();
		
		char endLn = '\r';
		char skipEndLn = '\n';
		char terminator = ';';

		while(true) {
			int read = reader.read();
			
			if (read == -1) {
				// At end of stream, partial text is returned; only an empty part gives null.
				return builder.length() == 0 ? null : builder.toString();
			}
			
			char c = (char) read;
			
			if (c == skipEndLn) {
				if (builder.length() == 0) {
					continue;
				}
			
				return builder.toString();
			}
			
			if (c == endLn) {
				return builder.toString();
			}
			
			builder.append(c);
			
			if (c == terminator) {
				return builder.toString();
			}
		}
	}
	
	/**
	 * Reads any remaining characters so as to move the reader to a place where
	 * a new set of responses may be read.
	 * 
	 * Needs to be called after a END BLOCK marker is encountered.
	 */
	private void readToTrash() throws InterruptedException, IOException {
		// ready() is true only for characters available without blocking, so the pause lets
		// trailing output arrive before it is discarded. Anything arriving later stays in the
		// reader.
		Thread.sleep(500); // Just making sure everything is all set...
		
		char[] buf = new char[1024];
		while (reader.ready()) {
			reader.read(buf);
		}
	}

	public String getResponse() {
		return currentResponse;
	}
}
