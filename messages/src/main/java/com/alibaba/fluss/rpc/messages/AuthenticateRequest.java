/*
 * Encodes and decodes an authentication request in protobuf wire format. It has two required
 * fields: a UTF-8 protocol string and a raw token byte array. Each setter records a presence bit
 * in _bitField0 and precomputes the field's byte length, so totalSize and writeTo never re-measure
 * the payloads. totalSize caches its sum in _cachedSize, which the setters reset. writeTo and
 * totalSize refuse to run until both fields are set. parseFrom clears the object, reads tagged
 * fields until the given length is used up, and then fails if either field was absent.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Request carrying an authentication protocol and token. */
public final class AuthenticateRequest implements ApiMessage {
    public AuthenticateRequest() {
    }

    private String protocol;
    /**
     * -1 marks an unset length; otherwise it is the UTF-8 byte count, which can exceed the
     * character count for non-ASCII text.
     */
    private int _protocolLen = -1;
    private static final int _PROTOCOL_FIELD_NUMBER = 1;
    /**
     * Protobuf tag for field 1 with the length-delimited wire type: (1 << 3) | 2 = 10, which fits
     * in a one-byte varint.
     */
    private static final int _PROTOCOL_TAG = 10;
    private static final int _PROTOCOL_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PROTOCOL_TAG);
    private static final int _PROTOCOL_MASK = 0x1;
    public boolean hasProtocol() {
        return (_bitField0 & _PROTOCOL_MASK) != 0;
    }
    public String getProtocol() {
        // Throws rather than returning null when the field is unset.
        if (!hasProtocol()) {
            throw new IllegalStateException("Field 'protocol' is not set");
        }

        return protocol;
    }
    public AuthenticateRequest setProtocol(String protocol) {
        if (protocol == null) {
            throw new NullPointerException("Field 'protocol' cannot be null");
        }
        this.protocol = protocol;
        _bitField0 |= _PROTOCOL_MASK;
        // Measured once here so totalSize and writeTo can reuse the length without encoding the
        // string again.
        _protocolLen = ProtoCodecUtils.computeStringUTF8Size(protocol);
        // The encoded length changed, so any cached total is stale.
        _cachedSize = -1;
        return this;
    }
    public AuthenticateRequest clearProtocol() {
        _bitField0 = (_bitField0 & ~_PROTOCOL_MASK);
        protocol = null;
        _protocolLen = -1;
        return this;
    }
    private byte[] token = null;
    private int _tokenLen = -1;
    private static final int _TOKEN_FIELD_NUMBER = 2;
    /**
     * Field 2, length-delimited: (2 << 3) | 2 = 18.
     */
    private static final int _TOKEN_TAG = 18;
    private static final int _TOKEN_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TOKEN_TAG);
    private static final int _TOKEN_MASK = 0x2;
    private int _bitField0;
    /**
     * Both presence bits, 0x1 | 0x2; checkRequiredFields demands every bit of this mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;
    public boolean hasToken() {
        return (_bitField0 & _TOKEN_MASK) != 0;
    }
    public int getTokenSize() {
        if (!hasToken()) {
            throw new IllegalStateException("Field 'token' is not set");
        }

        // This is the array length recorded at set time, or the length read by parseFrom.
        return _tokenLen;
    }
    public byte[] getToken() {
        // Unlike getTokenSize, there is no presence check here, so this returns null when the
        // token is unset.
        return token;
    }
    public AuthenticateRequest setToken(byte[] token) {
        // The array is kept by reference, so later changes to its contents appear in the encoded
        // bytes, while _tokenLen stays at the length read below.
        this.token = token;
        _bitField0 |= _TOKEN_MASK;
        _tokenLen = token.length;
        _cachedSize = -1;
        return this;
    }
    public AuthenticateRequest clearToken() {
        _bitField0 = (_bitField0 & ~_TOKEN_MASK);
        token = null;
        _tokenLen = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The byte count is found by comparing the writer index before and after the write.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // Checked before anything is written, so a missing field leaves the output untouched.
        checkRequiredFields();
        // Each field is written as tag, varint byte length, then the payload bytes, matching what
        // parseFrom reads.
        _w.writeVarInt(_PROTOCOL_TAG);
        _w.writeVarInt(_protocolLen);
        _w.writeString(protocol, _protocolLen);
        _w.writeVarInt(_TOKEN_TAG);
        _w.writeVarInt(_tokenLen);
        _w.writeByteArray(token, 0, _tokenLen);
    }

    @Override
    public int totalSize() {
        // Example: protocol "abc" and a 4-byte token give 1+1+3 + 1+1+4 = 11 bytes.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _PROTOCOL_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_protocolLen);
        _size += _protocolLen;
        _size += _TOKEN_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_tokenLen) + _tokenLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // All bytes are copied into the output, so no part of this message counts as zero-copy.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resetting first keeps values from an earlier parse from surviving into this one.
        clear();

        // Only the _size bytes from the current reader index are consumed. A field that repeats
        // overwrites the earlier value.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _PROTOCOL_TAG:
                    {
                        _bitField0 |= _PROTOCOL_MASK;
                        _protocolLen = ProtoCodecUtils.readVarInt(_buffer);
                        _buffer.readerIndex();
                        // The string is read at an explicit index, and the skipBytes call that
                        // follows advances the reader past it.
                        protocol = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _protocolLen);
                        _buffer.skipBytes(_protocolLen);
                        break;
                    }
                case _TOKEN_TAG:
                    {
                        _bitField0 |= _TOKEN_MASK;
                        _tokenLen = ProtoCodecUtils.readVarInt(_buffer);
                        // The token is copied into a fresh array of the encoded length, so it does
                        // not alias the buffer.
                        token = new byte[_tokenLen];
                        _buffer.readBytes(token);
                        break;
                    }
                default:
                    {
                        // Unrecognised tags are skipped, so input carrying extra fields still
                        // parses.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws IllegalStateException if the input lacked the protocol or the token.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException(
                    "Some required fields are missing");
        }
    }

    /**
     * Returns every field to its unset state, including presence bits and the cached size.
     */
    public AuthenticateRequest clear() {
        protocol = null;
        _protocolLen = -1;
        token = null;
        _tokenLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Only fields present in _other are copied; absent ones keep this object's current values, and
     * the token array is shared rather than duplicated.
     */
    public AuthenticateRequest copyFrom(AuthenticateRequest _other) {
        _cachedSize = -1;
        if (_other.hasProtocol()) {
            setProtocol(_other.getProtocol());
        }
        if (_other.hasToken()) {
            setToken(_other.getToken());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize. The wrapped buffer starts with its writer index
        // at the array end, so it is reset to 0 for writeTo to fill from the start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole wrapped array is readable, so the entire array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
