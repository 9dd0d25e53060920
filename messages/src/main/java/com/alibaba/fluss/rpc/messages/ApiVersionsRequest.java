/*
 * Carries a client software name and version, both required strings, and converts them to and from
 * protobuf wire bytes. Each setter stores the string together with its UTF-8 byte length, and
 * writeTo and totalSize reuse that stored length for the length prefix instead of re-encoding the
 * string. parseFrom clears the message, reads tags up to the given byte count, fills both fields
 * and their lengths, and throws if either is missing. writeTo and totalSize throw the same way.
 * Setters reset _cachedSize to -1 so the next totalSize recomputes it.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * api message for class <code>ApiVersionsRequest</code>.
 */
public final class ApiVersionsRequest implements ApiMessage {

    /**
     * required string client_software_name = 1;
     */
    private String clientSoftwareName;

    // cached utf8 length for client_software_name
    private int _clientSoftwareNameLen = -1;



    private static final int _CLIENT_SOFTWARE_NAME_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10: field 1 with wire type 2, the length-delimited type used for strings.
     */
    private static final int _CLIENT_SOFTWARE_NAME_TAG =
            (_CLIENT_SOFTWARE_NAME_FIELD_NUMBER << 3) | 2;
    private static final int _CLIENT_SOFTWARE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_CLIENT_SOFTWARE_NAME_TAG);
    /**
     * Bit 0 marks the name as set and the version uses bit 1, so both bits together (value 3) form
     * the required mask.
     */
    private static final int _CLIENT_SOFTWARE_NAME_MASK = 0x1 << (0 % 32);
    public boolean hasClientSoftwareName() {
        return (_bitField0 & _CLIENT_SOFTWARE_NAME_MASK) != 0;
    }

    public String getClientSoftwareName() {
        if (!hasClientSoftwareName()) {
            throw new IllegalStateException(
                "Field 'client_software_name' is not set");
        }
        return clientSoftwareName;
    }

    public ApiVersionsRequest setClientSoftwareName(
            String clientSoftwareName) {
        // Null is rejected before any state changes, so a failed call leaves the previous value
        // and its presence bit intact.
        if (clientSoftwareName == null) {
            throw new NullPointerException(
                    "Field 'client_software_name' cannot be null");
        }
        this.clientSoftwareName = clientSoftwareName;
        _bitField0 |= _CLIENT_SOFTWARE_NAME_MASK;
        // This is a byte count, not a character count: a name containing a character such as é,
        // which is one char but two UTF-8 bytes, gets a length larger than its char count.
        _clientSoftwareNameLen =
                ProtoCodecUtils.computeStringUTF8Size(clientSoftwareName);
        _cachedSize = -1;
        return this;
    }

    public ApiVersionsRequest clearClientSoftwareName() {
        // Dropping the value and resetting its length to -1 makes the message fail the
        // required-field check until a new value is set.
        _bitField0 &= ~_CLIENT_SOFTWARE_NAME_MASK;
        clientSoftwareName = null;
        _clientSoftwareNameLen = -1;
        return this;
    }
    /**
     * required string client_software_version = 2;
     */
    private String clientSoftwareVersion;

    // cached utf8 length for client_software_version
    private int _clientSoftwareVersionLen = -1;



    private static final int _CLIENT_SOFTWARE_VERSION_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18: field 2, length-delimited.
     */
    private static final int _CLIENT_SOFTWARE_VERSION_TAG =
            (_CLIENT_SOFTWARE_VERSION_FIELD_NUMBER << 3) | 2;
    private static final int _CLIENT_SOFTWARE_VERSION_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_CLIENT_SOFTWARE_VERSION_TAG);
    private static final int _CLIENT_SOFTWARE_VERSION_MASK = 0x1 << (1 % 32);
    public boolean hasClientSoftwareVersion() {
        return (_bitField0 & _CLIENT_SOFTWARE_VERSION_MASK) != 0;
    }

    public String getClientSoftwareVersion() {
        if (!hasClientSoftwareVersion()) {
            throw new IllegalStateException(
                "Field 'client_software_version' is not set");
        }
        return clientSoftwareVersion;
    }

    public ApiVersionsRequest setClientSoftwareVersion(
            String clientSoftwareVersion) {
        if (clientSoftwareVersion == null) {
            throw new NullPointerException(
                    "Field 'client_software_version' cannot be null");
        }
        this.clientSoftwareVersion = clientSoftwareVersion;
        _bitField0 |= _CLIENT_SOFTWARE_VERSION_MASK;
        _clientSoftwareVersionLen =
                ProtoCodecUtils.computeStringUTF8Size(clientSoftwareVersion);
        _cachedSize = -1;
        return this;
    }

    public ApiVersionsRequest clearClientSoftwareVersion() {
        _bitField0 &= ~_CLIENT_SOFTWARE_VERSION_MASK;
        clientSoftwareVersion = null;
        _clientSoftwareVersionLen = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Both strings are required; checkRequiredFields throws unless both bits are set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _CLIENT_SOFTWARE_NAME_MASK |
            _CLIENT_SOFTWARE_VERSION_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checked before any bytes are written, so a missing string leaves the output untouched.
        checkRequiredFields();
        // write client_software_name
        _w.writeVarInt(_CLIENT_SOFTWARE_NAME_TAG);
        // The prefix and writeString both take the length stored by the setter or parser, so the
        // two agree.
        _w.writeVarInt(_clientSoftwareNameLen);
        _w.writeString(clientSoftwareName, _clientSoftwareNameLen);
        // write client_software_version
        _w.writeVarInt(_CLIENT_SOFTWARE_VERSION_TAG);
        _w.writeVarInt(_clientSoftwareVersionLen);
        _w.writeString(clientSoftwareVersion, _clientSoftwareVersionLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1){
            return _cachedSize;
        }
        int _size = 0;
        // compute client_software_name size
        _size += _CLIENT_SOFTWARE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_clientSoftwareNameLen);
        // Worked case: name "abc" and version "1.0" each cost 1 tag byte, 1 length byte and 3 data
        // bytes, so the message is 10 bytes.
        _size += _clientSoftwareNameLen;
        // compute client_software_version size
        _size += _CLIENT_SOFTWARE_VERSION_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_clientSoftwareVersionLen);
        _size += _clientSoftwareVersionLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Neither string field contributes zero-copy bytes, so this is always 0.
        int _size = 0;
        return _size;
    }
    @Override
    public void parseFrom( ByteBuf _buffer, int _size) {
        clear();
        // Reading continues while the reader index is below this absolute bound.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _CLIENT_SOFTWARE_NAME_TAG: {
                    // The presence bit is set as soon as the tag is seen, before the length and
                    // bytes are read.
                    _bitField0 |= _CLIENT_SOFTWARE_NAME_MASK;
                    // read client_software_name
                    _clientSoftwareNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    // read utf8 bytes directly from ByteBuf without concerning status of reader index
                    int _idx = _buffer.readerIndex();
                    clientSoftwareName = ProtoCodecUtils.readString(_buffer, _idx, _clientSoftwareNameLen);
                    // Advances the reader past the string bytes so the next loop iteration reads
                    // the following tag.
                    _buffer.skipBytes(_clientSoftwareNameLen);
                    break;
                }
                case _CLIENT_SOFTWARE_VERSION_TAG: {
                    _bitField0 |= _CLIENT_SOFTWARE_VERSION_MASK;
                    // read client_software_version
                    _clientSoftwareVersionLen = ProtoCodecUtils.readVarInt(_buffer);
                    // read utf8 bytes directly from ByteBuf without concerning status of reader index
                    int _idx = _buffer.readerIndex();
                    clientSoftwareVersion = ProtoCodecUtils.readString(_buffer, _idx, _clientSoftwareVersionLen);
                    _buffer.skipBytes(_clientSoftwareVersionLen);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Fails if either string tag was absent from the parsed range.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) !=
                _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public ApiVersionsRequest clear() {

        // Each string is cleared together with its stored length and its bit, so the message fails
        // the required check until both strings are set again.
        clientSoftwareName = null;
        _clientSoftwareNameLen = -1;
        clientSoftwareVersion = null;
        _clientSoftwareVersionLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set on the other message, through the setters, so lengths are
     * recomputed and this message keeps its own value where the other lacks one.
     */
    public ApiVersionsRequest copyFrom( ApiVersionsRequest _other) {
            _cachedSize = -1;
        if (_other.hasClientSoftwareName()) {
        setClientSoftwareName(_other.getClientSoftwareName());
        }
        if (_other.hasClientSoftwareVersion()) {
        setClientSoftwareVersion(_other.getClientSoftwareVersion());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Throws before allocating when a required string is missing; otherwise the array is sized
        // exactly.
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with the writer index at the array's end, so it is moved to
        // 0 before writing.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as a single message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;

}
