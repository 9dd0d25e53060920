/*
 * Holds the response listing database names as one repeated string field, and encodes or decodes
 * it in protobuf-style wire format. Each name lives in a StringHolder paired with its UTF-8 byte
 * length. That length is computed once, when the name is added or read, and is then reused by
 * totalSize and writeTo. databaseNames is created on the first add and counted by
 * _databaseNamesCount, and every read path is bounded by that count. parseFrom rebuilds the list
 * through the same holder factory the adders use.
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

public final class ListDatabasesResponse implements ApiMessage {
    private List<ProtoCodecUtils.StringHolder> databaseNames = null;
    private int _databaseNamesCount = 0;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 shifted left by three with wire type 2, the length-delimited type
     * used for strings.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private int _bitField0;
    /**
     * No field is required, so an empty response is valid and no required-field check is made.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public int getDatabaseNamesCount() {
        return _databaseNamesCount;
    }

    public String getDatabaseNameAt(int idx) {
        // Bounds come from the counter, so a valid index runs from 0 to count - 1.
        if (idx < 0 || idx >= _databaseNamesCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _databaseNamesCount
                            + ") for field 'database_name'");
        }
        ProtoCodecUtils.StringHolder _sh = databaseNames.get(idx);
        return _sh.s;
    }

    public List<String> getDatabaseNamesList() {
        if (_databaseNamesCount == 0) {
            // Returns an immutable empty list when there are no names; otherwise it builds a new
            // list, so changes to it do not affect this message.
            return Collections.emptyList();
        }
        List<String> _l = new ArrayList<>(_databaseNamesCount);
        for (int i = 0; i < _databaseNamesCount; i++) {
            _l.add(getDatabaseNameAt(i));
        }
        return _l;
    }

    public void addDatabaseName(String value) {
        ProtoCodecUtils.StringHolder _sh = _newDatabaseNameStringHolder();
        _cachedSize = -1;
        _sh.s = value;
        // The length is the UTF-8 byte size, not the character count, so a name with non-ASCII
        // characters takes more bytes than it has characters.
        _sh.len = ProtoCodecUtils.computeStringUTF8Size(_sh.s);
    }

    public ListDatabasesResponse addAllDatabaseNames(Collection<String> values) {
        // Presizes the list only when none exists yet; new names always append after any already
        // present.
        if (databaseNames == null) {
            databaseNames = new ArrayList<>(values.size());
        }
        for (String _s : values) {
            addDatabaseName(_s);
        }
        return this;
    }

    /**
     * The single place that both grows the list and bumps the counter, which keeps the two in step
     * for the adders and for parsing.
     */
    private ProtoCodecUtils.StringHolder _newDatabaseNameStringHolder() {
        if (databaseNames == null) {
            databaseNames = new ArrayList<>();
        }
        ProtoCodecUtils.StringHolder _sh = new ProtoCodecUtils.StringHolder();
        databaseNames.add(_sh);
        _databaseNamesCount++;
        return _sh;
    }

    /**
     * Like the adders, this resets the cached size, so totalSize() after clearing is recomputed.
     */
    public ListDatabasesResponse clearDatabaseName() {
        databaseNames = null;
        _databaseNamesCount = 0;
        _cachedSize = -1;
        return this;
    }

    private static final int _DATABASE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Each name is written as tag, byte length and then UTF-8 bytes, in insertion order.
        for (int i = 0; i < _databaseNamesCount; i++) {
            ProtoCodecUtils.StringHolder _sh = databaseNames.get(i);
            _w.writeVarInt(_DATABASE_NAME_TAG);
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
        // Example: the names "db" and "sales" take 1 + 1 + 2 = 4 and 1 + 1 + 5 = 7 bytes, so the
        // total is 11.
        for (int i = 0; i < _databaseNamesCount; i++) {
            ProtoCodecUtils.StringHolder _sh = databaseNames.get(i);
            _size += _DATABASE_NAME_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_sh.len) + _sh.len;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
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
                case _DATABASE_NAME_TAG:
                    {
                        ProtoCodecUtils.StringHolder _databaseNameSh = _newDatabaseNameStringHolder();
                        // The string is read at an explicit index, and skipBytes then advances the
                        // reader past it so the next tag read starts after the name.
                        _databaseNameSh.len = ProtoCodecUtils.readVarInt(_buffer);
                        _databaseNameSh.s =
                                ProtoCodecUtils.readString(
                                        _buffer, _buffer.readerIndex(), _databaseNameSh.len);
                        _buffer.skipBytes(_databaseNameSh.len);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Keeps a reference to the source buffer until clear is called.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public ListDatabasesResponse clear() {
        // Drops the list instead of emptying it, so the next add or parse creates a fresh one.
        databaseNames = null;
        _databaseNamesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListDatabasesResponse copyFrom(ListDatabasesResponse other) {
        _cachedSize = -1;
        // Appends the other message's names after any already here; call clear first to get an
        // exact copy.
        for (int i = 0; i < other.getDatabaseNamesCount(); i++) {
            addDatabaseName(other.getDatabaseNameAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] b = new byte[totalSize()];
        // Moves the writer index to the start, since a wrapped array begins as fully written.
        ByteBuf buf = Unpooled.wrappedBuffer(b).writerIndex(0);
        writeTo(buf);
        return b;
    }

    @Override
    public void parseFrom(byte[] src) {
        ByteBuf buf = Unpooled.wrappedBuffer(src);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
