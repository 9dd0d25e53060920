/*
 * Holds one server node's id, host and port and converts it to and from the protobuf wire format,
 * in which all three fields are required. Each setter stores a value, sets its bit in _bitField0
 * and drops the cached size. totalSize and writeTo first check that all three bits are set, then
 * emit the fields in field-number order, each after its precomputed tag. parseFrom resets the
 * message, reads tag after tag until the given length is consumed, sets bits as fields arrive, and
 * rejects the result if a required field is absent; toByteArray and parseFrom(byte[]) wrap these
 * for plain arrays.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class PbServerNode implements ApiMessage {
    private int nodeId;
    private static final int _NODE_ID_FIELD_NUMBER = 1;
    /**
     * The tag is the protobuf key (field number << 3) | wire type, so field 1 with varint type 0
     * gives 8; the branch for field numbers of 16 and above builds a two-byte varint key and is
     * not taken here.
     */
    private static final int _NODE_ID_TAG =
            (_NODE_ID_FIELD_NUMBER < 16)
                    ? ((_NODE_ID_FIELD_NUMBER << 3) | 0)
                    : (0x80 | (0 & 7) | ((_NODE_ID_FIELD_NUMBER & 0x7F) << 3))
                            | ((_NODE_ID_FIELD_NUMBER >>> 4 & 0x7F) << 8);
    private static final int _NODE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_NODE_ID_TAG);
    /**
     * Bit in _bitField0 that records node_id as set or parsed; host uses 0x2 and port 0x4.
     */
    private static final int _NODE_ID_MASK = 0x1;
    public boolean hasNodeId() {
        return (_bitField0 & _NODE_ID_MASK) != 0;
    }
    public int getNodeId() {
        // Throws instead of returning the default 0, so callers must check hasNodeId for a value
        // that may be unset.
        if (!hasNodeId()) {
            throw new IllegalStateException("Field 'node_id' is not set");
        }
        return this.nodeId;
    }
    
    public PbServerNode setNodeId(int nodeId) {
        this.nodeId = nodeId;
        _bitField0 |= _NODE_ID_MASK;
        // Every setter resets the cached size to -1 so the next totalSize recomputes it.
        _cachedSize = -1;
        return this;
        
    }
    
    
    public PbServerNode clearNodeId() {
        _bitField0 &= ~_NODE_ID_MASK;
        return this;
    }

    /**
     * UTF-8 byte length of host, computed once in setHost or read from the wire and reused by
     * totalSize and writeTo; -1 while unset.
     */
    private int _hostLen = -1;
    private static final int _HOST_FIELD_NUMBER = 2;
    /**
     * Wire type 2 marks a length-delimited field, so field 2 gives the tag 18.
     */
    private static final int _HOST_TAG =
            (_HOST_FIELD_NUMBER < 16)
                    ? ((_HOST_FIELD_NUMBER << 3) | 2)
                    : (0x80 | (2 & 7) | ((_HOST_FIELD_NUMBER & 0x7F) << 3))
                            | ((_HOST_FIELD_NUMBER >>> 4 & 0x7F) << 8);
    private static final int _HOST_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_HOST_TAG);
    private static final int _HOST_MASK = 0x2;
    public boolean hasHost() {
        return (_bitField0 & _HOST_MASK) != 0;
    }
    public String getHost() {
        if (!hasHost()) {
            throw new IllegalStateException("Field 'host' is not set");
        }
        return this.host;
    }
    
    public PbServerNode setHost(String host) {
        if (host == null) {
            throw new NullPointerException("Field 'host' cannot be null");
        }
        this.host = host;
        _bitField0 |= _HOST_MASK;
        
        // The length counts bytes, not chars: a character such as é takes two bytes, so the length
        // prefix matches what writeString emits.
        _hostLen = ProtoCodecUtils.computeStringUTF8Size(host);
        _cachedSize = -1;
        return this;
        
    }
    
    
    public PbServerNode clearHost() {
        _bitField0 &= ~_HOST_MASK;
        this.host = null;
        _hostLen = -1;
        return this;
    }

    private String host;

    private static final int _PORT_FIELD_NUMBER = 3;
    private static final int _PORT_TAG =
            (_PORT_FIELD_NUMBER < 16)
                    ? ((_PORT_FIELD_NUMBER << 3) | 0)
                    : (0x80 | (0 & 7) | ((_PORT_FIELD_NUMBER & 0x7F) << 3))
                            | ((_PORT_FIELD_NUMBER >>> 4 & 0x7F) << 8);
    private static final int _PORT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PORT_TAG);
    private static final int _PORT_MASK = 0x4;
    public boolean hasPort() {
        return (_bitField0 & _PORT_MASK) != 0;
    }
    public int getPort() {
        if (!hasPort()) {
            throw new IllegalStateException("Field 'port' is not set");
        }
        return this.port;
    }
    
    public PbServerNode setPort(int port) {
        this.port = port;
        _bitField0 |= _PORT_MASK;
        _cachedSize = -1;
        return this;
        
    }
    
    
    public PbServerNode clearPort() {
        _bitField0 &= ~_PORT_MASK;
        return this;
    }

    /* required int32 port = 3; */
    private int port;

    private int _bitField0;
    /**
     * 0x7 is 0x1 | 0x2 | 0x4, so all three fields must be set before sizing, writing or finishing
     * a parse.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x7;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput  _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the number of bytes appended, taken as the advance of the writer index.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before anything is written, so an incomplete message leaves the output untouched.
        checkRequiredFields();
        _w.writeVarInt(_NODE_ID_TAG);
        _w.writeVarInt(nodeId);
        
        _w.writeVarInt(_HOST_TAG);
        // A length prefix, then exactly _hostLen bytes of the string.
        _w.writeVarInt(_hostLen);
        _w.writeString(this.host, _hostLen);
        
        _w.writeVarInt(_PORT_TAG);
        _w.writeVarInt(port);
        
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cache is read only after the required check, so an incomplete message throws even
        // when a size was cached earlier.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: nodeId 5, host "abc" and port 9092 give 1+1 for the id, 1+1+3 for the host and
        // 1+2 for the port, because 9092 needs two 7-bit groups, which is 10 bytes in all.
        int _size = 0;
        _size += _NODE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(nodeId);
        _size += _HOST_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_hostLen);
        _size += _hostLen;
        _size += _PORT_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(port);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field is sent without copying, so this is always 0.
        int _size = 0;
        return _size;
    }


    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Reset first so that bits and lengths from an earlier parse do not carry over.
        clear();
        // _size bounds the parse: reading stops at readerIndex + _size even when the buffer holds
        // more.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _NODE_ID_TAG:
                    _bitField0 |= _NODE_ID_MASK;
                    this.nodeId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _HOST_TAG:
                    _bitField0 |= _HOST_MASK;
                    _hostLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _hostIdx = _buffer.readerIndex();
                    this.host =  ProtoCodecUtils.readString(_buffer, _hostIdx, _hostLen);
                    // The string is read at an explicit index, so skipBytes then moves the reader
                    // past its bytes to the next tag.
                    _buffer.skipBytes(_hostLen);
                    break;
                case _PORT_TAG:
                    _bitField0 |= _PORT_MASK;
                    this.port = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                default:
                    // Skipping unknown tags lets data that carries extra fields still parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Unsets every field; nodeId and port keep their old values, but the cleared bits hide them
     * and the getters throw until they are set again.
     */
    public PbServerNode clear() {
        host = null;
        _hostLen = -1;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other, through the setters so bits and the host length are
     * refreshed; a field set here but unset there is kept.
     */
    public PbServerNode copyFrom(PbServerNode _other) {
        _cachedSize = -1;
        if (_other.hasNodeId()) {
            setNodeId(_other.nodeId);
        }
        if (_other.hasHost()) {
            setHost(_other.host);
        }
        if (_other.hasPort()) {
            setPort(_other.port);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize and wrapped without copying, with writerIndex 0 so that
        // writeTo fills it from the start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    @Override
    public void parseFrom(byte[] bytes) {
        // Treats the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;

}
