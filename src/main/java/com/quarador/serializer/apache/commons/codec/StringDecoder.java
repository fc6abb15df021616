/*
 * Narrows Decoder to decoding a String into a String.
 */
package com.quarador.serializer.apache.commons.codec;

import org.apache.commons.codec.DecoderException;

public abstract interface StringDecoder extends Decoder {

	public abstract String decode(String source) throws DecoderException;
}
