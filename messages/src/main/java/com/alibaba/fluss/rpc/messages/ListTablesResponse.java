/*
 * Response message holding a repeated string field, table_name, as protobuf field 1. Each name
 * sits in a StringHolder together with its UTF-8 byte length. That length is computed when the
 * name is added or read from the wire, so totalSize and writeTo reuse it. Adding, clearing and
 * parsing all reset _cachedSize. parseFrom clears and then appends one holder per field-1 entry
 * until the given byte count is consumed. No field is required, so an empty response encodes to
 * zero bytes.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Api message for the response {@link ListTablesRequest}.
 *
 * <p>Protobuf type {@code ListTablesResponse}
 */
public final class ListTablesResponse implements ApiMessage {
    //
    // Class fields
    //
    private List<ProtoCodecUtils.StringHolder> tableNames = null;
    /**
     * Number of holders in tableNames. _newTableNameStringHolder raises it with each append, and
     * clear and clearTableName reset it to zero.
     */
    private int _tableNamesCount = 0;

    // Field descriptors
    private static final int _TABLE_NAME_FIELD_NUMBER = 1;
    private static final int _TABLE_NAME_TAG = 10;
    private static final int _TABLE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_NAME_TAG);

    // Bitfields
    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public ListTablesResponse() {}

    //
    // Getters and Setters for field: table_name
    //

    /** @return the number of <code>table_name</code> */
    public int getTableNamesCount() {
        return _tableNamesCount;
    }

    /** @return the <code>table_name</code> at the given index */
    public String getTableNameAt(int idx) {
        // Bounds are checked against the count before the holder is read.
        if (idx >= 0 && idx < _tableNamesCount) {
            ProtoCodecUtils.StringHolder _sh = tableNames.get(idx);
            return _sh.s;
        } else {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _tableNamesCount
                            + ") for field 'table_name'");
        }
    }

    /** @return all table names. */
    public List<String> getTableNamesList() {
        if (_tableNamesCount == 0) {
            return Collections.emptyList();
        } else {
            // Builds a new list on each call, so changes to the returned list do not reach this
            // message.
            List<String> _l = new ArrayList<>(_tableNamesCount);
            for (int i = 0; i < _tableNamesCount; i++) {
                _l.add(getTableNameAt(i));
            }
            return _l;
        }
    }

    /** Adds a {@code table_name} element. */
    public void addTableName(String tableName) {
        ProtoCodecUtils.StringHolder _sh = _newTableNameStringHolder();
        _cachedSize = -1;
        // The holder is already in the list and counted, so its fields are filled in place.
        _sh.s = tableName;
        _sh.len = ProtoCodecUtils.computeStringUTF8Size(_sh.s);
    }

    /** Adds all elements from {@code tableNames}. */
    public ListTablesResponse addAllTableNames(Collection<String> tableNames) {
        if (this.tableNames == null) {
            // Pre-sizes the list only when none exists; names are then added one by one through
            // addTableName, each into a new holder.
            this.tableNames = new ArrayList<>(tableNames.size());
        }

        for (String _s : tableNames) {
            addTableName(_s);
        }

        return this;
    }

    //
    // Helper and Factory methods
    //

    private ProtoCodecUtils.StringHolder _newTableNameStringHolder() {
        if (tableNames == null) {
            tableNames = new ArrayList<>();
        }

        ProtoCodecUtils.StringHolder _sh = new ProtoCodecUtils.StringHolder();

        tableNames.add(_sh);
        // List and count grow together and are reset together, so the list's size always equals
        // the count and slots are never reused.
        _tableNamesCount++;
        return _sh;
    }

    /** Clears all elements from {@code table_name}. */
    public ListTablesResponse clearTableName() {
        // Drops the list entirely instead of keeping its slots.
        tableNames = null;
        _tableNamesCount = 0;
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
        for (int i = 0; i < _tableNamesCount; i++) {
            ProtoCodecUtils.StringHolder _sh = tableNames.get(i);
            _w.writeVarInt(_TABLE_NAME_TAG); // write tag field 1, type TAG_LENGTH_DELIMITED
            // The length prefix is the byte length, not the char length.
            _w.writeVarInt(_sh.len);
            _w.writeString(_sh.s, _sh.len);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        for (int i = 0; i < _tableNamesCount; i++) {
            ProtoCodecUtils.StringHolder _sh = tableNames.get(i);
            _size += _TABLE_NAME_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_sh.len);
            // For the names "a" and "bc", this gives (1+1+1) + (1+1+2) = 7 bytes.
            _size += _sh.len;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No part of this message is sent by zero-copy.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_NAME_TAG:
                    {
                        // Each occurrence of the tag adds another name, so duplicate names are
                        // kept.
                        ProtoCodecUtils.StringHolder _tableNameSh = _newTableNameStringHolder();
                        _tableNameSh.len = ProtoCodecUtils.readVarInt(_buffer);
                        int _offset = _buffer.readerIndex();

                        _tableNameSh.s =
                                ProtoCodecUtils.readString(_buffer, _offset, _tableNameSh.len);
                        // Moves the reader past the string's bytes so the next tag is read after
                        // them.
                        _buffer.skipBytes(_tableNameSh.len);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public ListTablesResponse clear() {
        tableNames = null;
        _tableNamesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListTablesResponse copyFrom(ListTablesResponse _other) {
        _cachedSize = -1;
        // Appends the other message's names after any already held, since nothing is cleared
        // first.
        for (int i = 0; i < _other.getTableNamesCount(); i++) {
            addTableName(_other.getTableNameAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] a = new byte[totalSize()];
        // The writer index is reset because the wrapped array starts out counted as fully written.
        ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    @Override
    public void parseFrom(byte[] a) {
        ByteBuf b = Unpooled.wrappedBuffer(a);
        parseFrom(b, b.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
