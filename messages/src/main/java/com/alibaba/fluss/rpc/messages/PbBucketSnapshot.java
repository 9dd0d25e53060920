/*
 * Holds one bucket snapshot as a protobuf-encoded message: a required varint log offset and a
 * repeated list of nested PbRemotePathAndLocalFile messages. Setters record presence in a bit
 * field and invalidate the cached size. totalSize computes and caches the encoded length, and
 * writeTo uses each nested file's totalSize as that file's length prefix. parseFrom clears the
 * message, reads tag by tag until the given byte count is consumed, then requires that the log
 * offset was present. The file list keeps its allocated slots after clear and tracks the live
 * length in a separate count, so later adds overwrite old slots.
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

public final class PbBucketSnapshot implements ApiMessage {
    private long logOffset;
    private static final int _LOG_OFFSET_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left by three plus the wire type: 1<<3 | 0
     * (varint) = 8, which takes one byte on the wire.
     */
    private static final int _LOG_OFFSET_TAG = 8;
    private static final int _LOG_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LOG_OFFSET_TAG);
    /**
     * Bit in _bitField0 that marks log_offset as set; it is also the only bit in
     * _REQUIRED_FIELDS_MASK0.
     */
    private static final int _LOG_OFFSET_MASK = 0x1;

    public boolean hasLogOffset() {
        return (_bitField0 & _LOG_OFFSET_MASK) != 0;
    }

    public long getLogOffset() {
        if (!hasLogOffset()) {
            throw new IllegalStateException("Field 'log_offset' is not set");
        }
        return logOffset;
    }

    public PbBucketSnapshot setLogOffset(long logOffset) {
        this.logOffset = logOffset;
        _bitField0 |= _LOG_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbBucketSnapshot clearLogOffset() {
        _bitField0 &= ~_LOG_OFFSET_MASK;
        return this;
    }

    private List<PbRemotePathAndLocalFile> snapshotFiles = null;
    /**
     * Number of live entries. After a clear, snapshotFiles can hold more elements than this, and
     * every read path is bounded by this count rather than by the list size.
     */
    private int _snapshotFilesCount = 0;
    private static final int _SNAPSHOT_FILES_FIELD_NUMBER = 2;
    /**
     * 2<<3 | 2 (length-delimited) = 18, because each file is written as a length prefix followed
     * by its nested bytes.
     */
    private static final int _SNAPSHOT_FILES_TAG = 18;
    private static final int _SNAPSHOT_FILES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_FILES_TAG);

    public int getSnapshotFilesCount() {
        return _snapshotFilesCount;
    }

    public PbRemotePathAndLocalFile getSnapshotFileAt(int idx) {
        if (idx >= 0 && idx < _snapshotFilesCount) {
            return snapshotFiles.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _snapshotFilesCount
                        + ") for field 'snapshot_files'");
    }

    public List<PbRemotePathAndLocalFile> getSnapshotFilesList() {
        if (_snapshotFilesCount == 0) {
            return Collections.emptyList();
        }
        // Returns a subList view of the backing list trimmed to the live count, which hides stale
        // slots left by clear; it is a view, not a copy.
        return snapshotFiles.subList(0, _snapshotFilesCount);
    }

    public PbRemotePathAndLocalFile addSnapshotFile() {
        return addSnapshotFile(new PbRemotePathAndLocalFile());
    }

    private PbRemotePathAndLocalFile addSnapshotFile(PbRemotePathAndLocalFile snapshotFile) {
        if (snapshotFiles == null) {
            snapshotFiles = new ArrayList<>();
        }
        // When every allocated slot is live the list grows; otherwise the slot at the count, left
        // from an earlier clear, is overwritten. Example: after three adds and a clear, the next
        // add sets index 0 and the count becomes 1.
        if (snapshotFiles.size() == _snapshotFilesCount) {
            snapshotFiles.add(snapshotFile);
        } else {
            snapshotFiles.set(_snapshotFilesCount, snapshotFile);
        }
        _cachedSize = -1;
        // Returns the element at the old count, which is the one just stored.
        return snapshotFiles.get(_snapshotFilesCount++);
    }

    public PbBucketSnapshot addAllSnapshotFiles(Collection<PbRemotePathAndLocalFile> snapshotFiles) {
        if (this.snapshotFiles == null) {
            // With no list yet, an ArrayList argument becomes the backing list itself rather than
            // a copy, and its whole size becomes the live count; any other collection is added
            // element by element through addSnapshotFile.
            if (snapshotFiles instanceof ArrayList) {
                this.snapshotFiles = (ArrayList<PbRemotePathAndLocalFile>) snapshotFiles;
                this._snapshotFilesCount = snapshotFiles.size();
                this._cachedSize = -1;
                return this;
            }

            this.snapshotFiles = new ArrayList<>(snapshotFiles.size());
        }

        for (PbRemotePathAndLocalFile _o : snapshotFiles) {
            addSnapshotFile(_o);
        }
        return this;
    }

    public PbBucketSnapshot clearSnapshotFiles() {
        // Clears each live nested message and resets the count, but keeps the list and its element
        // objects allocated.
        for (int i = 0; i < _snapshotFilesCount; i++) {
            snapshotFiles.get(i).clear();
        }
        _snapshotFilesCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before any byte is written if log_offset is unset, which is why the offset below
        // is written without a presence check.
        checkRequiredFields();
        // write tag of field 'log_offset'
        _w.writeVarInt(_LOG_OFFSET_TAG);

        // write field 'log_offset'
        _w.writeVarInt64(logOffset);

        // write snapshot_files
        for (int i = 0; i < _snapshotFilesCount; i++) {
            PbRemotePathAndLocalFile _item = snapshotFiles.get(i);
            // write tag of field 'snapshot_files'
            _w.writeVarInt(_SNAPSHOT_FILES_TAG);

            // write field 'snapshot_files'
            _w.writeVarInt(_item.totalSize());
            // The parser reads the length prefix written just above to know where this nested
            // message ends, so the prefix must equal what this call emits.
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // -1 means no valid cached value; setters, adds and clears reset it. Example: log offset
        // 300 and one file of size 10 give 1 + 2 + (1 + 1 + 10) = 15 bytes.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // compute size of log_offset
        _size += _LOG_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(logOffset);

        // compute size of snapshot_files
        for (int i = 0; i < _snapshotFilesCount; i++) {
            PbRemotePathAndLocalFile _item = snapshotFiles.get(i);
            _size += _SNAPSHOT_FILES_TAG_SIZE;
            final int MsgsizeSnapshotFiles = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeSnapshotFiles) + MsgsizeSnapshotFiles;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // compute size of snapshot_files
        for (int i = 0; i < _snapshotFilesCount; i++) {
            PbRemotePathAndLocalFile _item = snapshotFiles.get(i);
            // Only the nested files contribute; the varint log offset adds nothing to the
            // zero-copy portion.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Reading stops at readerIndex + _size, so this message consumes exactly its own bytes
        // even when the buffer holds more.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _LOG_OFFSET_TAG:
                    {
                        _bitField0 |= _LOG_OFFSET_MASK;
                        // parse field 'log_offset'
                        logOffset = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _SNAPSHOT_FILES_TAG:
                    {
                        // Length prefix of the nested message; the new element parses exactly that
                        // many bytes, which moves the reader past it.
                        final int _snapshotFilesSize = ProtoCodecUtils.readVarInt(_buffer);
                        // parse field 'snapshot_files'
                        addSnapshotFile().parseFrom(_buffer, _snapshotFilesSize);
                        break;
                    }
                default:
                    {
                        // Tags this class does not define are skipped according to their wire
                        // type, so they do not stop the parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Fails after parsing if no log_offset tag appeared in the input.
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

    public PbBucketSnapshot clear() {
        for (int i = 0; i < _snapshotFilesCount; i++) {
            snapshotFiles.get(i).clear();
        }
        _snapshotFilesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Does not clear first. log_offset is copied only if it is set in _other, and _other's files
     * are appended after any files already here, each copied into a new element through its
     * copyFrom.
     */
    public PbBucketSnapshot copyFrom(PbBucketSnapshot _other) {
        _cachedSize = -1;
        if (_other.hasLogOffset()) {
            setLogOffset(_other.logOffset);
        }

        for (int i = 0; i < _other.getSnapshotFilesCount(); i++) {
            addSnapshotFile().copyFrom(_other.getSnapshotFileAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize and wrapped with writerIndex reset to 0, so writeTo
        // fills it from the start exactly to the end.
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

    /**
     * -1 marks the size as not computed; totalSize stores its result here.
     */
    private int _cachedSize = -1;
    /**
     * Reference to the buffer last parsed from; clear sets it back to null.
     */
    private ByteBuf _parsedBuffer;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;
}
