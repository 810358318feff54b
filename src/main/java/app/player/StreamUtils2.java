/*
 * Copies character data from a reader into a writer in 4096-char chunks and counts the chars
 * copied; readToString decodes a whole InputStream into a String with the given charset. The
 * static block records the platform file separator and the line separator as written by
 * PrintWriter.println.
 */
package app.player;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.output.StringBuilderWriter;

public class StreamUtils2 {
	public static final char fileSeparator;
	public static final String lineSeparator;

	public static String readToString(InputStream in, Charset charset) throws IOException{
		try (StringBuilderWriter writer = new StringBuilderWriter()) {
			copyStream(in, writer, charset);
			return writer.toString();
		}
	}

	public static void copyStream(InputStream src, Writer dest, Charset charset) throws IOException{
		// Commons IO's toCharset turns a null charset into the platform default; the reader is not
		// closed here.
		InputStreamReader streamReader = new InputStreamReader(src, Charsets.toCharset(charset));
		copyAsInt(streamReader, dest);
	}

	public static int copyAsInt(Reader input, Writer output)
		throws IOException
	{
		long count = copyAsLong(input, output);
		// More than Integer.MAX_VALUE chars gives -1 even though everything was copied.
		return count > Integer.MAX_VALUE ? -1 : (int)count;
	}

	public static long copyAsLong(Reader input, Writer output)
		throws IOException
	{
		char[] buffer = new char[4096];
		return copyWithBuffer(input, output, buffer);
	}

	public static long copyWithBuffer(Reader input, Writer output, char[] buffer)
		throws IOException
	{
		long count = 0;
		int n;
		// Loops until read returns -1 at end of input, writing only the n chars filled on each
		// pass.
		while((n = input.read(buffer)) != -1){
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	static {
		fileSeparator = File.separatorChar;
		try(StringBuilderWriter buf = new StringBuilderWriter(4)){
			// println writes the system line separator, so the buffer holds exactly that
			// separator.
			try(PrintWriter out = new PrintWriter(buf)){
				out.println();
				lineSeparator = buf.toString();
			}
		}
	}
}
