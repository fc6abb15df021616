package com.quarador.serializer.apache.commons.codec;

public abstract interface BinaryDecoder extends Decoder {

	public abstract byte[] decode(byte[] source)
			throws DecoderException;
}
