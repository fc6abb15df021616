package com.quarador.serializer.apache.commons.codec;

public abstract interface StringDecoder extends Decoder {

	public abstract String decode(String source) throws DecoderException;
}
