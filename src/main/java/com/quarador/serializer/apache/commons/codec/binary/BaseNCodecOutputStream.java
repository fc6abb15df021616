/*
 * Streams bytes through a BaseNCodec, encoding or decoding them as chosen at construction, and
 * writes the codec's output to the wrapped stream. Each write hands its bytes to the codec along
 * with a per-stream Context that carries partial state between calls, then drains whatever output
 * is ready. close must be called to finish: it signals end of input so the codec emits any
 * trailing output, then flushes and closes the underlying stream.
 */
package com.quarador.serializer.apache.commons.codec.binary;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BaseNCodecOutputStream extends FilterOutputStream {

	private final BaseNCodec codec;
	private final boolean encode;
	private final byte[] singleByte = new byte[1];
	private final BaseNCodec.Context context = new BaseNCodec.Context();

	public BaseNCodecOutputStream(OutputStream outputStream,
			BaseNCodec baseNCodec, boolean doEncode) {
		super(outputStream);
		this.codec = baseNCodec;
		this.encode = doEncode;
	}

	public void write(int value) throws IOException {
		this.singleByte[0] = ((byte) value);
		write(this.singleByte, 0, 1);
	}

	public void write(byte[] bytes, int offset, int length)
			throws IOException {
		if (bytes == null)
			throw new NullPointerException();
		if ((offset < 0) || (length < 0))
			throw new IndexOutOfBoundsException();
		if ((offset > bytes.length)
				|| (offset + length > bytes.length))
			throw new IndexOutOfBoundsException();
		if (length > 0) {
			if (this.encode)
				this.codec.encode(bytes, offset, length,
						this.context);
			else
				this.codec.decode(bytes, offset, length,
						this.context);
			drain(false);
		}
	}

	/**
	 * Copies out only what the codec reports as available; propagate is false during writes so
	 * they do not flush the underlying stream.
	 */
	private void drain(boolean propagate) throws IOException {
		int available = this.codec.available(this.context);
		if (available > 0) {
			byte[] buffer = new byte[available];
			int count = this.codec.readResults(buffer, 0, available, this.context);
			if (count > 0)
				this.out.write(buffer, 0, count);
		}
		if (propagate)
			this.out.flush();
	}

	public void flush() throws IOException {
		drain(true);
	}

	public void close() throws IOException {
		// a negative length signals end of input to the codec
		if (this.encode)
			this.codec.encode(this.singleByte, 0, -1, this.context);
		else
			this.codec.decode(this.singleByte, 0, -1, this.context);
		flush();
		this.out.close();
	}
}
