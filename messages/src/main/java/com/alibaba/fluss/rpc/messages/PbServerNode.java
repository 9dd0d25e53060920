/*
 * Holds a server node's id, host and port plus optional listeners and rack as a protobuf-style
 * message, and encodes it to or decodes it from a Netty ByteBuf. A bit field records which fields
 * are set. Setters mark the field's bit, store the UTF-8 byte length of strings, and reset a
 * cached size so totalSize recomputes it. writeTo and totalSize both demand node_id, host and
 * port, and emit each set field as a varint tag followed by a varint value or a length-prefixed
 * string. parseFrom clears state, reads tagged fields until the given byte count is used up, and
 * then checks the required fields.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** @exclude */
public final class PbServerNode implements ApiMessage {
    /**
     * Presence bits: bit 0 node_id, bit 1 host, bit 2 port, bit 3 listeners, bit 4 rack. Getters
     * throw IllegalStateException when their bit is clear.
     */
    private int _bitField0;

    // required int32 node_id = 1;
    private int nodeId;
    private static final int _NODE_ID_FIELD_NUMBER = 1;
    /**
     * Protobuf tag is field number shifted left by three, OR'd with the wire type: 1 << 3 | 0 = 8,
     * where 0 is varint.
     */
    private static final int _NODE_ID_TAG = 8;
    /**
     * Any tag below 128 fits in one varint byte, so every tag size in this class is 1.
     */
    private static final int _NODE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_NODE_ID_TAG);
    private static final int _NODE_ID_MASK = 0b1 << 0;
    /** <code>required int32 node_id = 1;</code> */
    public boolean hasNodeId() {
        return (_bitField0 & _NODE_ID_MASK) != 0;
    }
    /** <code>required int32 node_id = 1;</code> */
    public int getNodeId() {
        if (!hasNodeId()) {
            throw new IllegalStateException("Field 'node_id' is not set");
        }
        return nodeId;
    }
    /** <code>required int32 node_id = 1;</code> */
    public PbServerNode setNodeId(int nodeId) {
        this.nodeId = nodeId;
        _bitField0 |= _NODE_ID_MASK;
        // The new value may have a different varint width, so the cached total must be recomputed.
        _cachedSize = -1;
        return this;
    }
    /** <code>required int32 node_id = 1;</code> */
    public PbServerNode clearNodeId() {
        // Only the bit is cleared; the old int stays in the field but hasNodeId now reports false
        // and getNodeId throws.
        _bitField0 &= ~_NODE_ID_MASK;
        return this;
    }

    // required string host = 2;
    private String host;
    /**
     * Holds the UTF-8 byte count, not the char count, and is -1 while host is unset. For example
     * "é" has length 1 but stores 2.
     */
    private int _hostLen = -1;
    private static final int _HOST_FIELD_NUMBER = 2;
    /**
     * 2 << 3 | 2 = 18, where wire type 2 marks a length-delimited value.
     */
    private static final int _HOST_TAG = 18;
    private static final int _HOST_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_HOST_TAG);
    private static final int _HOST_MASK = 0b1 << 1;
    /** <code>required string host = 2;</code> */
    public boolean hasHost() {
        return (_bitField0 & _HOST_MASK) != 0;
    }
    /** <code>required string host = 2;</code> */
    public String getHost() {
        if (!hasHost()) {
            throw new IllegalStateException("Field 'host' is not set");
        }
        return host;
    }
    /** <code>required string host = 2;</code> */
    public PbServerNode setHost(String host) {
        if (host == null) {
            throw new NullPointerException("Field 'host' cannot be null");
        }
        this.host = host;
        _bitField0 |= _HOST_MASK;
        // The byte length is computed once here, so totalSize and writeTo reuse it without
        // encoding the string again.
        this._hostLen = ProtoCodecUtils.computeStringUTF8Size(host);
        _cachedSize = -1;
        return this;
    }
    /** <code>required string host = 2;</code> */
    public PbServerNode clearHost() {
        _bitField0 &= ~_HOST_MASK;
        host = null;
        _hostLen = -1;
        return this;
    }

    // required int32 port = 3;
    private int port;
    private static final int _PORT_FIELD_NUMBER = 3;
    /**
     * 3 << 3 | 0 = 24, a varint field.
     */
    private static final int _PORT_TAG = 24;
    private static final int _PORT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PORT_TAG);
    private static final int _PORT_MASK = 0b1 << 2;
    /** <code>required int32 port = 3;</code> */
    public boolean hasPort() {
        return (_bitField0 & _PORT_MASK) != 0;
    }
    /** <code>required int32 port = 3;</code> */
    public int getPort() {
        if (!hasPort()) {
            throw new IllegalStateException("Field 'port' is not set");
        }
        return port;
    }
    /** <code>required int32 port = 3;</code> */
    public PbServerNode setPort(int port) {
        this.port = port;
        _bitField0 |= _PORT_MASK;
        _cachedSize = -1;
        return this;
    }
    /** <code>required int32 port = 3;</code> */
    public PbServerNode clearPort() {
        _bitField0 &= ~_PORT_MASK;
        return this;
    }

    // optional string listeners = 4;
    private String listeners;
    private int _listenersLen = -1;
    private static final int _LISTENERS_FIELD_NUMBER = 4;
    /**
     * 4 << 3 | 2 = 34, a length-delimited field.
     */
    private static final int _LISTENERS_TAG = 34;
    private static final int _LISTENERS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LISTENERS_TAG);
    private static final int _LISTENERS_MASK = 0b1 << 3;
    /** <code>optional string listeners = 4;</code> */
    public boolean hasListeners() {
        return (_bitField0 & _LISTENERS_MASK) != 0;
    }
    /** <code>optional string listeners = 4;</code> */
    public String getListeners() {
        if (!hasListeners()) {
            throw new IllegalStateException("Field 'listeners' is not set");
        }
        return listeners;
    }
    /** <code>optional string listeners = 4;</code> */
    public PbServerNode setListeners(String listeners) {
        if (listeners == null) {
            throw new NullPointerException("Field 'listeners' cannot be null");
        }
        this.listeners = listeners;
        _bitField0 |= _LISTENERS_MASK;
        this._listenersLen = ProtoCodecUtils.computeStringUTF8Size(listeners);
        _cachedSize = -1;
        return this;
    }
    /** <code>optional string listeners = 4;</code> */
    public PbServerNode clearListeners() {
        _bitField0 &= ~_LISTENERS_MASK;
        _cachedSize = -1;
        listeners = null;
        _listenersLen = -1;
        return this;
    }

    // optional string rack = 5;
    private String rack;
    private int _rackLen = -1;
    private static final int _RACK_FIELD_NUMBER = 5;
    /**
     * 5 << 3 | 2 = 42, a length-delimited field.
     */
    private static final int _RACK_TAG = 42;
    private static final int _RACK_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_RACK_TAG);
    private static final int _RACK_MASK = 0b1 << 4;
    /** <code>optional string rack = 5;</code> */
    public boolean hasRack() {
        return (_bitField0 & _RACK_MASK) != 0;
    }
    /** <code>optional string rack = 5;</code> */
    public String getRack() {
        if (!hasRack()) {
            throw new IllegalStateException("Field 'rack' is not set");
        }
        return rack;
    }
    /** <code>optional string rack = 5;</code> */
    public PbServerNode setRack(String rack) {
        if (rack == null) {
            throw new NullPointerException("Field 'rack' cannot be null");
        }
        this.rack = rack;
        _bitField0 |= _RACK_MASK;
        this._rackLen = ProtoCodecUtils.computeStringUTF8Size(rack);
        _cachedSize = -1;
        return this;
    }
    /** <code>optional string rack = 5;</code> */
    public PbServerNode clearRack() {
        _bitField0 &= ~_RACK_MASK;
        _cachedSize = -1;
        rack = null;
        _rackLen = -1;
        return this;
    }

    /**
     * Required bits 0, 1 and 2 together give 0b111 = 7. Listeners and rack are not included.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            0
                    | _NODE_ID_MASK
                    | _HOST_MASK
                    | _PORT_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // The writer index is saved so the method can return how many bytes this message appended.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before any byte is written, so a buffer never receives a message that lacks
        // node_id, host or port.
        checkRequiredFields();

        // write field: required int32 node_id = 1;
        _w.writeVarInt(_NODE_ID_TAG);
        _w.writeVarInt(nodeId);

        // write field: required string host = 2;
        _w.writeVarInt(_HOST_TAG);
        // The length prefix comes from the stored _hostLen, which setHost or parseFrom keeps in
        // step with host.
        _w.writeVarInt(_hostLen);
        _w.writeString(host, _hostLen);

        // write field: required int32 port = 3;
        _w.writeVarInt(_PORT_TAG);
        _w.writeVarInt(port);

        // write field: optional string listeners = 4;
        if (hasListeners()) {
            _w.writeVarInt(_LISTENERS_TAG);
            _w.writeVarInt(_listenersLen);
            _w.writeString(listeners, _listenersLen);
        }

        // write field: optional string rack = 5;
        if (hasRack()) {
            _w.writeVarInt(_RACK_TAG);
            _w.writeVarInt(_rackLen);
            _w.writeString(rack, _rackLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cache is reused only while it is not -1. Every setter, each optional clear and
        // clear() reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // field: required int32 node_id = 1;
        _size += _NODE_ID_TAG_SIZE;
        // A varint holds 7 bits per byte. For example, nodeId 5 takes 1 byte and 300 takes 2, so
        // the field costs 1 + 2 = 3 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(nodeId);

        // field: required string host = 2;
        _size += _HOST_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_hostLen);
        // For example, host "localhost" costs 1 tag byte + 1 length byte + 9 data bytes = 11.
        _size += _hostLen;

        // field: required int32 port = 3;
        _size += _PORT_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(port);

        // field: optional string listeners = 4;
        if (hasListeners()) {
            _size += _LISTENERS_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_listenersLen);
            _size += _listenersLen;
        }

        // field: optional string rack = 5;
        if (hasRack()) {
            _size += _RACK_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_rackLen);
            _size += _rackLen;
        }

        // Storing the size lets toByteArray and later size queries skip the recomputation.
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Returns zero because writeTo encodes every field inline.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all bits and strings first, so fields from an earlier parse cannot survive into
        // this message.
        clear();
        // The end is relative to the current reader index, so only the next _size bytes belong to
        // this message.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                // field: required int32 node_id = 1;
                case _NODE_ID_TAG:
                    this._bitField0 |= _NODE_ID_MASK;
                    this.nodeId = ProtoCodecUtils.readVarInt(_buffer);
                    break;

                // field: required string host = 2;
                case _HOST_TAG:
                    this._bitField0 |= _HOST_MASK;
                    this._hostLen = ProtoCodecUtils.readVarInt(_buffer);
                    // readString takes an explicit index and length. skipBytes then moves the
                    // reader index past the string's bytes.
                    int _hostIdx = _buffer.readerIndex();
                    this.host = ProtoCodecUtils.readString(_buffer, _hostIdx, _hostLen);
                    _buffer.skipBytes(_hostLen);
                    break;

                // field: required int32 port = 3;
                case _PORT_TAG:
                    this._bitField0 |= _PORT_MASK;
                    this.port = ProtoCodecUtils.readVarInt(_buffer);
                    break;

                // field: optional string listeners = 4;
                case _LISTENERS_TAG:
                    this._bitField0 |= _LISTENERS_MASK;
                    this._listenersLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _listenersIdx = _buffer.readerIndex();
                    this.listeners = ProtoCodecUtils.readString(_buffer, _listenersIdx, _listenersLen);
                    _buffer.skipBytes(_listenersLen);
                    break;

                // field: optional string rack = 5;
                case _RACK_TAG:
                    this._bitField0 |= _RACK_MASK;
                    this._rackLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _rackIdx = _buffer.readerIndex();
                    this.rack = ProtoCodecUtils.readString(_buffer, _rackIdx, _rackLen);
                    _buffer.skipBytes(_rackLen);
                    break;

                default:
                    // Unrecognised tags are skipped rather than rejected, so extra fields from a
                    // sender do not stop parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // If a required field was absent, this throws. The fields that were read stay set on the
        // object.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded eagerly in parseFrom, so nothing is parsed on access.
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * The int fields nodeId and port are not zeroed. Clearing the bit field alone makes them read
     * as unset.
     */
    public PbServerNode clear() {
        this.host = null;
        this._hostLen = -1;
        this.listeners = null;
        this._listenersLen = -1;
        this.rack = null;
        this._rackLen = -1;
        this._parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set on _other. Fields set here but absent there keep their current
     * values. Setters recompute string lengths and mark bits.
     */
    public PbServerNode copyFrom(PbServerNode _other) {
        _cachedSize = -1;
        if (_other.hasNodeId()) {
            this.setNodeId(_other.nodeId);
        }
        if (_other.hasHost()) {
            this.setHost(_other.getHost());
        }
        if (_other.hasPort()) {
            this.setPort(_other.port);
        }
        if (_other.hasListeners()) {
            this.setListeners(_other.getListeners());
        }
        if (_other.hasRack()) {
            this.setRack(_other.getRack());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize throws when a required field is missing, so no array is allocated for an
        // incomplete message. The array has the exact encoded size.
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts with its writer index at capacity. Resetting it to 0 makes
        // writeTo fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as a single message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means the size has not been computed since the last change.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
