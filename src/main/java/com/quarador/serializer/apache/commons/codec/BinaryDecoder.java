/*
 * Narrows Decoder to decoding a byte array into a byte array.
 */
package com.quarador.serializer.apache.commons.codec;

import org.apache.commons.codec.DecoderException;

public abstract interface BinaryDecoder extends Decoder {

	public abstract byte[] decode(byte[] source)
			throws DecoderException;
}
