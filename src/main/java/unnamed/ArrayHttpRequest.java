/*
 * Pairs an HTTP request header with the output stream that receives the reply body. Without a
 * stream given, a 2048-byte in-memory buffer is used, which the sender reads back and resets.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class ArrayHttpRequest
{
	private static final String TAG = "arrayHttpHeader";

	private HttpMessage header;
	private OutputStream body;

	public ArrayHttpRequest(HttpMessage header)
	{
		String method = "Constructor";
		this.header = header;
		this.body = new ByteArrayOutputStream(2048);
	}

	public ArrayHttpRequest(HttpMessage header, OutputStream body)
	{
		String method = "Constructor2";
		this.header = header;
		this.body = body;
	}

	public final HttpMessage getHeader()
	{
		return header;
	}

	public final OutputStream getBody()
	{
		return this.body;
	}
}
