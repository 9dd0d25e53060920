package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class DropTableRequest implements ApiMessage {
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
     * Creates the path object only on first use and then reuses it, so repeated calls return the
     * same instance and clear() can empty it in place.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /**
     * Unlike the no-argument form, this stores the given object itself, so later edits to that
     * object change this request.
     */
    public DropTableRequest setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * The nested path is cleared before the mask bit, so a later setter reuses an empty path.
     */
    public DropTableRequest clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    public boolean hasIgnoreIfNotExists() {
        return (_bitField0 & _IGNORE_IF_NOT_EXISTS_MASK) != 0;
    }

    public boolean isIgnoreIfNotExists() {
        if (!hasIgnoreIfNotExists()) {
            throw new IllegalStateException("Field 'ignore_if_not_exists' is not set");
        }
        return ignoreIfNotExists;
    }

    public DropTableRequest setIgnoreIfNotExists(boolean ignoreIfNotExists) {
        this.ignoreIfNotExists = ignoreIfNotExists;
        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    public DropTableRequest clearIgnoreIfNotExists() {
        _bitField0 &= ~_IGNORE_IF_NOT_EXISTS_MASK;

        return this;
    }

    public DropTableRequest clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: a field that _other lacks keeps this object's current value.
     */
    public DropTableRequest copyFrom(DropTableRequest _other) {

        _cachedSize = -1;
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }

        if (_other.hasIgnoreIfNotExists()) {
            setIgnoreIfNotExists(_other.ignoreIfNotExists);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    private PbTablePath tablePath;

    private static final int _TABLE_PATH_FIELD_NUMBER = 1;

    /**
     * Tag 10 is field 1 shifted left by three bits with wire type 2 (length-delimited); 16 below
     * is field 2 with wire type 0 (varint).
     */
    private static final int _TABLE_PATH_TAG = 10;

    private static final int _TABLE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);

    private static final int _TABLE_PATH_MASK = 1;
    private boolean ignoreIfNotExists;

    private static final int _IGNORE_IF_NOT_EXISTS_FIELD_NUMBER = 2;

    private static final int _IGNORE_IF_NOT_EXISTS_TAG = 16;

    private static final int _IGNORE_IF_NOT_EXISTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_NOT_EXISTS_TAG);

    private static final int _IGNORE_IF_NOT_EXISTS_MASK = 2;
    private int _bitField0;

    /**
     * Both fields must be present, so this mask is 3 and checkRequiredFields compares the masked
     * bits to it exactly.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _TABLE_PATH_MASK
                    | _IGNORE_IF_NOT_EXISTS_MASK;

    @Override
    public int writeTo(ByteBuf buf) {
        final int _writeIdx = buf.writerIndex();
        final ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput output) {
        checkRequiredFields();

        // Fields are written without has-checks because checkRequiredFields has already thrown if
        // either one is missing.
        output.writeVarInt(_TABLE_PATH_TAG);
        output.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(output);

        output.writeVarInt(_IGNORE_IF_NOT_EXISTS_TAG);
        output.writeBoolean(ignoreIfNotExists);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        // A value above -1 is a size computed since the last setter call; changes made inside the
        // nested path afterwards do not reset it.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        _size += _TABLE_PATH_TAG_SIZE;
        final int MsgsizeTablePath = tablePath.totalSize();
        // For example, a nested path of 20 bytes costs 1 tag byte plus 1 length byte plus 20, and
        // the flag adds 1 tag byte and 1 value byte, giving 24.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        _size += _IGNORE_IF_NOT_EXISTS_TAG_SIZE;
        // A boolean always encodes as a single varint byte, 0 or 1.
        _size++;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                    {
                        // The bit is set before the nested parse, and setTablePath() reuses the
                        // existing path object instead of allocating a new one.
                        _bitField0 |= _TABLE_PATH_MASK;
                        // message size
                        final int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                        setTablePath().parseFrom(_buffer, tablePathSize);
                        break;
                    }
                case _IGNORE_IF_NOT_EXISTS_TAG:
                    _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
                    // Any value other than 1 reads as false; if the tag appears twice, the last
                    // value wins.
                    ignoreIfNotExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Parsing fails only after consuming the whole range, if either required field never
        // appeared.
        checkRequiredFields();
        _parsedBuffer = _buffer;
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
}
