/*
 * Encodes and decodes an authentication response in protobuf wire format. Its only field, a
 * challenge byte array, is optional. setChallenge records a presence bit and the array length.
 * writeTo and totalSize emit or count the field only when that bit is set, so a response without a
 * challenge encodes to zero bytes. totalSize caches its result in _cachedSize, which setChallenge,
 * clearChallenge and clear reset. parseFrom clears the object, then reads tagged fields up to the
 * given length, with no required-field check.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Response carrying an optional authentication challenge. */
public final class AuthenticateResponse implements ApiMessage {
    public AuthenticateResponse() {
    }

    private byte[] challenge = null;
    private int _challengeLen = -1;
    private static final int _CHALLENGE_FIELD_NUMBER = 1;
    /**
     * Field 1, length-delimited: (1 << 3) | 2 = 10.
     */
    private static final int _CHALLENGE_TAG = 10;
    private static final int _CHALLENGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_CHALLENGE_TAG);
    private static final int _CHALLENGE_MASK = 0x1;
    private int _bitField0;
    /**
     * No field is required, so parsed input may lack the challenge entirely.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;
    public boolean hasChallenge() {
        return (_bitField0 & _CHALLENGE_MASK) != 0;
    }
    public int getChallengeSize() {
        if (!hasChallenge()) {
            throw new IllegalStateException("Field 'challenge' is not set");
        }

        // Returns the array length stored at set time or read by parseFrom.
        return _challengeLen;
    }
    public byte[] getChallenge() {
        // No presence check here, so this returns null when no challenge is set.
        return challenge;
    }
    public AuthenticateResponse setChallenge(byte[] challenge) {
        // Stored by reference; the length is fixed from the array as it is now.
        this.challenge = challenge;
        _bitField0 |= _CHALLENGE_MASK;
        _challengeLen = challenge.length;
        _cachedSize = -1;
        return this;
    }
    public AuthenticateResponse clearChallenge() {
        _bitField0 = (_bitField0 & ~_CHALLENGE_MASK);
        challenge = null;
        _challengeLen = -1;
        // The field no longer counts toward the size, so the cached total is dropped.
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // An absent challenge writes nothing at all, not even its tag.
        if (hasChallenge()) {
            _w.writeVarInt(_CHALLENGE_TAG);
            _w.writeVarInt(_challengeLen);
            _w.writeByteArray(challenge, 0, _challengeLen);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Example: a 3-byte challenge adds 1 tag byte + 1 length byte + 3 = 5 bytes.
        if (hasChallenge()) {
            _size += _CHALLENGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_challengeLen) + _challengeLen;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // The challenge is copied into the output, so nothing is zero-copy.
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first means a missing challenge in the input leaves the field unset rather than
        // keeping an old value.
        clear();

        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _CHALLENGE_TAG:
                    {
                        _bitField0 |= _CHALLENGE_MASK;
                        _challengeLen = ProtoCodecUtils.readVarInt(_buffer);
                        // A fresh array of the encoded length receives the bytes, independent of
                        // the buffer.
                        challenge = new byte[_challengeLen];
                        _buffer.readBytes(challenge);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped so extra fields do not break parsing.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // With a zero required mask, no completeness check is needed after the loop.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public AuthenticateResponse clear() {
        challenge = null;
        _challengeLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public AuthenticateResponse copyFrom(AuthenticateResponse _other) {
        // If _other has no challenge, this object keeps whatever challenge it already had.
        _cachedSize = -1;
        if (_other.hasChallenge()) {
            setChallenge(_other.getChallenge());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // A response without a challenge yields a zero-length array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The entire wrapped array is treated as one message.
        parseFrom(buf, buf.readableBytes());
    }
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
