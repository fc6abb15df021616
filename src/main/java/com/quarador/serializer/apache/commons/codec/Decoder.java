/*
 * Declares the most general decoding contract: any object in, decoded object out.
 */
package com.quarador.serializer.apache.commons.codec;

import org.apache.commons.codec.DecoderException;

public abstract interface Decoder {

	public abstract Object decode(Object source) throws DecoderException;
}
