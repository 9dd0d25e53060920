/*
 * Wraps a single required table path message and encodes it in protobuf wire format as one
 * length-delimited field. The path is set either by passing an object or by getting a reusable
 * instance from setTablePath(), and both mark presence and drop the cached size. writeTo,
 * totalSize and parseFrom throw IllegalStateException when the path is absent. parseFrom clears
 * first and fills the held path object in place.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class TableExistsRequest implements ApiMessage {

    // ==================== table_path Field ====================
    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 2 (length-delimited) gives 1 << 3 | 2 = 10.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 1;

    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Reuses the held path object if one exists, so parsing into the same request does not
     * allocate a new one; the caller fills in the returned object.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    public TableExistsRequest setTablePath(PbTablePath tablePath) {
        // Stores the given object by reference, replacing any held instance.
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    public TableExistsRequest clearTablePath() {
        // The nested path is cleared in place and kept for later reuse by setTablePath().
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    // ==================== Serialization Methods ====================
    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 1;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_TABLE_PATH_TAG);
        // The length prefix comes from the nested message's totalSize and must come before its
        // bytes so a reader can bound the nested parse.
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        int MsgsizeTablePath = tablePath.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath);
        // Example: a path encoding to 15 bytes gives 1 tag byte, 1 length byte and 15 content
        // bytes, 17 in all.
        _size += MsgsizeTablePath;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // With no path set, nothing nested contributes.
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                    {
                        // Presence is recorded before parsing, so the path counts as set even if
                        // the nested content is empty.
                        _bitField0 |= _TABLE_PATH_MASK;
                        int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Reads exactly the prefixed number of bytes into the reused path object.
                        setTablePath().parseFrom(_buffer, tablePathSize);
                        continue;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Throws if the input had no table path tag.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((this._bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public TableExistsRequest clear() {
        if (hasTablePath()) {
            // Keeps the nested object but clears its contents.
            tablePath.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public TableExistsRequest copyFrom(TableExistsRequest _other) {
        _cachedSize = -1;
        if (_other.hasTablePath()) {
            // Copies the other path's contents into this request's own instance rather than
            // sharing the object.
            setTablePath().copyFrom(_other.tablePath);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // ==================== Size Caching ====================
    private int _cachedSize = -1;

    // ==================== Parsed Buffer ====================
    private ByteBuf _parsedBuffer;
}
