/*
 * Serialises a list of PbTablePath entries, its one repeated field, to protobuf wire format and
 * back. Entries are added with addTablePath or addAllTablePaths, then writeTo or toByteArray emit
 * each live entry as tag 10, varint length and entry bytes, while parseFrom rebuilds the list from
 * those triples. A live count, kept apart from the backing list's size, lets clearTablePath and
 * clear keep the list and overwrite its slots later. The total encoded size is cached and reset by
 * each add, clear, copy or parse.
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
 * init writer request for a list of table paths
 */
public final class InitWriterRequest implements ApiMessage {
    // repeated
    private List<PbTablePath> tablePaths = null;
    /**
     * Number of live entries; all loops and index checks use this, never tablePaths.size().
     */
    private int _tablePathsCount = 0;

    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public InitWriterRequest() {
    }

    // getters
    
    /**
     * Returns the number of tablePaths
     *
     */
    public int getTablePathsCount() {
        return _tablePathsCount;
    }

    

    /**
     * Gets tablePath at the list position
     *
     */
    public PbTablePath getTablePathAt(int idx) {
        // Rejects negatives and any index at or past the live count, even if a stale slot exists
        // there.
        if (idx < 0 || idx >= _tablePathsCount) {
            throw new IndexOutOfBoundsException("Index "
                    + idx + " is out of the list size ("
                    + _tablePathsCount + ") for field 'table_path'");
        }
        return tablePaths.get(idx);
    }

    /**
     * Returns tablePaths as a list
     */
    public List<PbTablePath> getTablePathsList() {
        if (_tablePathsCount == 0) {
            return Collections.emptyList();
        }
        return tablePaths.subList(0, _tablePathsCount);
    }

    
    /**
     * Adds a new element to tablePaths
     */
    public PbTablePath addTablePath() {
        return addTablePath(new PbTablePath());
    }

    private PbTablePath addTablePath(PbTablePath tablePath) {
        if (tablePaths == null) {
            tablePaths = new ArrayList<>();
        }
        // A list longer than the count has a stale slot at index count to overwrite; otherwise the
        // new entry is appended.
        if (tablePaths.size() == _tablePathsCount) {
            tablePaths.add(tablePath);
        } else {
            tablePaths.set(_tablePathsCount, tablePath);
        }
        
        _cachedSize = -1;
        // Returns the element just stored, at the old count, then moves the count past it.
        return tablePaths.get(_tablePathsCount++);
    }

    public InitWriterRequest addAllTablePaths(Collection<PbTablePath> tablePaths) {
        if (this.tablePaths == null) {
            if (tablePaths instanceof ArrayList<?>) {
                // The caller's ArrayList becomes the backing list itself, so it is not copied and
                // all its elements count as live.
                this.tablePaths = (ArrayList<PbTablePath>) tablePaths;
                _tablePathsCount = tablePaths.size();
                
                _cachedSize = -1;
                return this;
            }
            // Other collection types get a fresh list presized for the input; elements are then
            // added one by one.
            this.tablePaths = new ArrayList<>(tablePaths.size());
        }
        
        for (PbTablePath _o : tablePaths) {
            addTablePath(_o);
        }

        return this;
    }
    
    /**
     * Clears all element from tablePath.
     *
     */
    public InitWriterRequest clearTablePath() {
        // Elements are cleared and left in the list; the count reset hides them, and later adds
        // replace them.
        for (int i = 0; i < _tablePathsCount; i++) {
            tablePaths.get(i).clear();
        }
        _tablePathsCount = 0;
        _cachedSize = -1;
        return this;
    }

    

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        
        // write table_path
        for (int i = 0; i < _tablePathsCount; i++) {
            PbTablePath _item = tablePaths.get(i);
            _w.writeVarInt(_TABLE_PATH_TAG);
            // Each entry is prefixed with its own encoded size so the reader knows where it ends.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Returns the cached value unless an add, clear, copy or parse has reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        
        int _size = 0;
        
        // compute size of table_path
        for (int i = 0; i < _tablePathsCount; i++) {
            PbTablePath _item = tablePaths.get(i);
            _size += _TABLE_PATH_TAG_SIZE;
            int MsgsizeTablePath = _item.totalSize();
            // A 130-byte entry adds 1 tag byte, 2 length bytes (130 needs two varint bytes) and
            // 130, so 133.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
            
        }
        
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
            
        // zero-copy size of table_path
        for (int i = 0; i < _tablePathsCount; i++) {
            PbTablePath _item = tablePaths.get(i);
            _size += _item.zeroCopySize();
        }
        
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first means a reused message holds only what this buffer contains.
        clear();
        
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                
                // parse table_path
                case _TABLE_PATH_TAG:
                    int _tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    addTablePath().parseFrom(_buffer, _tablePathSize);
                    break;
                default:
                    // Unknown tags are skipped rather than rejected.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public InitWriterRequest clear() {
        
        for (int i = 0; i < _tablePathsCount; i++) {
            // Each live entry is cleared before the count is reset; the list and its objects stay
            // allocated.
            tablePaths.get(i).clear();
        }
        _tablePathsCount = 0;
        
        
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    public InitWriterRequest copyFrom(InitWriterRequest _other) {
        _cachedSize = -1;
        
        // copy _tablePaths
        for (int i = 0; i < _other.getTablePathsCount(); i++) {
            // Each entry is added fresh and filled by its own copyFrom; entries already live here
            // are kept ahead of the copies.
            addTablePath().copyFrom(_other.getTablePathAt(i));
        }
        
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is reset to 0 because wrappedBuffer leaves it at the end of the array.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
