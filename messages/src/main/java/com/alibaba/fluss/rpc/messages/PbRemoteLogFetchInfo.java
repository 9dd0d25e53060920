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

/** protocol for client to store remote log fetch info. */
public final class PbRemoteLogFetchInfo
    implements
        ApiMessage {

    private String remoteLogTabletDir;
    /**
     * Holds the UTF-8 byte length of the string, -1 while unset; it is worked out once in the
     * setter so totalSize and writeTo never re-encode the string.
     */
    private int _remoteLogTabletDirLen = -1;
    private static final int _REMOTE_LOG_TABLET_DIR_FIELD_NUMBER = 1;
    // field number 1, length-delimited wire type
    private static final int _REMOTE_LOG_TABLET_DIR_TAG = 10;
    /**
     * Tag 10 fits in one varint byte, so this is 1.
     */
    private static final int _REMOTE_LOG_TABLET_DIR_TAG_SIZE =
        ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_TABLET_DIR_TAG);
    /**
     * Bit 0 is also the only bit in the required mask, so this field alone must be set before
     * writing, sizing or after parsing.
     */
    private static final int _REMOTE_LOG_TABLET_DIR_MASK = 0x1 << 0;
    /**
     * Returns true if field 'remote_log_tablet_dir' is set.
     */
    public boolean hasRemoteLogTabletDir() {
        return (_bitField0 & _REMOTE_LOG_TABLET_DIR_MASK) != 0;
    }

    /**
     * Gets the field 'remote_log_tablet_dir'.
     *
     * <h3>Remote log tablet dir</h3>
     *
     * @throws IllegalStateException if field remote_log_tablet_dir is not set.
     */
    public String getRemoteLogTabletDir() {
        if (!hasRemoteLogTabletDir()) {
            throw new IllegalStateException("Field 'remote_log_tablet_dir' is not set");
        }
        return remoteLogTabletDir;
    }

    /**
     * Sets the field 'remote_log_tablet_dir'.
     *
     * <h3>Remote log tablet dir</h3>
     *
     * @param remoteLogTabletDir the remote_log_tablet_dir to set, which must be non-<code>null</code>.
     */
    public PbRemoteLogFetchInfo setRemoteLogTabletDir(final String remoteLogTabletDir) {
        if (remoteLogTabletDir == null) {
            throw new NullPointerException("Field 'remote_log_tablet_dir' cannot be null");
        }
        this.remoteLogTabletDir = remoteLogTabletDir;
        _bitField0 |= _REMOTE_LOG_TABLET_DIR_MASK;
        
        // Caching the encoded length here is what lets writeTo emit the length prefix before the
        // bytes; a direct field assignment that skips this leaves the prefix at -1.
        _remoteLogTabletDirLen = ProtoCodecUtils.computeStringUTF8Size(remoteLogTabletDir);
        
        // Any change to a field must reset the cached size, or totalSize returns the old size and
        // toByteArray allocates the wrong array.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'remote_log_tablet_dir'.
     */
    public PbRemoteLogFetchInfo clearRemoteLogTabletDir() {
        // Clearing this field leaves the message failing checkRequiredFields until it is set
        // again; the cached size is not reset here.
        _bitField0 &= ~_REMOTE_LOG_TABLET_DIR_MASK;
        remoteLogTabletDir = null;
        _remoteLogTabletDirLen = -1;
        return this;
    }

    /** for partitioned table, it's the partition name. For non-partitioned table, it's null.
              */
    private String partitionName;
    private int _partitionNameLen = -1;
    private static final int _PARTITION_NAME_FIELD_NUMBER = 2;
    // field number 2, length-delimited wire type
    private static final int _PARTITION_NAME_TAG = 18;
    /**
     * Tag 18 is two times eight plus two, still a one-byte varint.
     */
    private static final int _PARTITION_NAME_TAG_SIZE =
        ProtoCodecUtils.computeVarIntSize(_PARTITION_NAME_TAG);
    private static final int _PARTITION_NAME_MASK = 0x1 << 1;
    /**
     * Returns true if field 'partition_name' is set.
     */
    public boolean hasPartitionName() {
        return (_bitField0 & _PARTITION_NAME_MASK) != 0;
    }

    /**
     * Gets the field 'partition_name'.
     *
     * <h3>for partitioned table, it's the partition name. For non-partitioned table, it's null.</h3>
     *
     * @throws IllegalStateException if field partition_name is not set.
     */
    public String getPartitionName() {
        if (!hasPartitionName()) {
            throw new IllegalStateException("Field 'partition_name' is not set");
        }
        return partitionName;
    }

    /**
     * Sets the field 'partition_name'.
     *
     * <h3>for partitioned table, it's the partition name. For non-partitioned table, it's null.</h3>
     *
     * @param partitionName the partition_name to set, which must be non-<code>null</code>.
     */
    public PbRemoteLogFetchInfo setPartitionName(final String partitionName) {
        if (partitionName == null) {
            throw new NullPointerException("Field 'partition_name' cannot be null");
        }
        this.partitionName = partitionName;
        _bitField0 |= _PARTITION_NAME_MASK;
        
        _partitionNameLen = ProtoCodecUtils.computeStringUTF8Size(partitionName);
        
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'partition_name'.
     */
    public PbRemoteLogFetchInfo clearPartitionName() {
        _bitField0 &= ~_PARTITION_NAME_MASK;
        partitionName = null;
        _partitionNameLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * Remote Log segments to fetch.
     *
     */
    private List<PbRemoteLogSegment> remoteLogSegments = null;
    /**
     * Live element count, kept apart from the list size so cleared elements stay in the list for
     * reuse; only the first count entries are part of the message.
     */
    private int _remoteLogSegmentsCount = 0;
    private static final int _REMOTE_LOG_SEGMENTS_FIELD_NUMBER = 3;
    // field number 3, length-delimited wire type
    private static final int _REMOTE_LOG_SEGMENTS_TAG = 26;
    private static final int _REMOTE_LOG_SEGMENTS_TAG_SIZE =
        ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_SEGMENTS_TAG);
    /**
     * Gets the number of elements of the field 'remote_log_segments'.
     *
     * <h3>Remote Log segments to fetch.</h3>
     *
     */
    public int getRemoteLogSegmentsCount() {
        return _remoteLogSegmentsCount;
    }

    /**
     * Gets the element at the given index of the field 'remote_log_segments'.
     *
     * <h3>Remote Log segments to fetch.</h3>
     *
     * @param idx the index of the element to return.
     * @return the element at the given index.
     * @throws IndexOutOfBoundsException if the index is out of range (index &lt; 0 || index &gt;= count).
     */
    public PbRemoteLogSegment getRemoteLogSegmentAt(final int idx) {
        if (idx < 0 || idx >= _remoteLogSegmentsCount) {
            throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" +
                _remoteLogSegmentsCount + ") for field 'remote_log_segments'");
        }
        // Index is checked against the live count, not the list size, so reused but cleared
        // entries past the count are never returned.
        return remoteLogSegments.get(idx);
    }

    /**
     * Gets the underlying list of the field 'remote_log_segments'.
     *
     * <h3>Remote Log segments to fetch.</h3>
     *
     * Note that you should only read from this list but NEVER modify it.
     *
     * @return the underlying list of the 'remote_log_segments' field.
     */
    public List<PbRemoteLogSegment> getRemoteLogSegmentsList() {
        if (_remoteLogSegmentsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view limited to the live count, so trailing reused entries stay hidden;
        // changing it would change this message.
        return remoteLogSegments.subList(0, _remoteLogSegmentsCount);
    }

    /**
     * Adds and returns a new element of the field 'remote_log_segments'.
     *
     * <h3>Remote Log segments to fetch.</h3>
     *
     * @return the newly added element.
     */
    public PbRemoteLogSegment addRemoteLogSegment() {
        return addRemoteLogSegment(new PbRemoteLogSegment());
    }

    /**
     * Stores the element at the old count, replacing a spare entry left behind by a clear or
     * appending at the end of the backing list, and returns it.
     */
    private PbRemoteLogSegment addRemoteLogSegment(final PbRemoteLogSegment remoteLogSegment) {
        if (remoteLogSegments == null) {
            remoteLogSegments = 
                new ArrayList<PbRemoteLogSegment>();
        }
        if (_remoteLogSegmentsCount < remoteLogSegments.size()) {
            remoteLogSegments.set(_remoteLogSegmentsCount, remoteLogSegment);
        } else {
            remoteLogSegments.add(remoteLogSegment);
        }
        
        
        // Only the size of this message is reset; a later change to the returned element does not
        // reset it, so totalSize may return an older value.
        _cachedSize = -1;
        return remoteLogSegments.get(_remoteLogSegmentsCount++);
    }

    /**
     * Adds all elements of the given list to the field 'remote_log_segments'.
     *
     * <h3>Remote Log segments to fetch.</h3>
     *
     * @param remoteLogSegments the list whose elements are to be added to the field 'remote_log_segments'.
     */
    public PbRemoteLogFetchInfo addAllRemoteLogSegments(final Collection<PbRemoteLogSegment> remoteLogSegments) {
        if (this.remoteLogSegments == null) {
            // An ArrayList argument is adopted as the backing list, not copied, so later changes
            // to that list show up in this message and the other way round.
            if (remoteLogSegments instanceof ArrayList) {
                this.remoteLogSegments = (ArrayList<PbRemoteLogSegment>)remoteLogSegments;
                _remoteLogSegmentsCount = remoteLogSegments.size();
                
                
                _cachedSize = -1;
                return this;
            }
            // Presizing to the incoming size avoids growth while the loop appends each element.
            this.remoteLogSegments = new ArrayList<PbRemoteLogSegment>(remoteLogSegments.size());
        }
        for (final PbRemoteLogSegment _o : remoteLogSegments) {
            addRemoteLogSegment(_o);
        }
        return this;
    }

    /**
     * Clears the list containing all elements of the field 'remote_log_segments'.
     */
    public PbRemoteLogFetchInfo clearRemoteLogSegments() {
        // Elements are reset and kept in the list for reuse rather than removed.
        for (int i = 0; i < _remoteLogSegmentsCount; i++) {
            remoteLogSegments.get(i).clear();
        }
        _remoteLogSegmentsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * The log start position in the first segment.
     *
     */
    private int firstStartPos;
    private static final int _FIRST_START_POS_FIELD_NUMBER = 4;
    // field number 4, varint wire type
    private static final int _FIRST_START_POS_TAG = 32;
    private static final int _FIRST_START_POS_TAG_SIZE =
        ProtoCodecUtils.computeVarIntSize(_FIRST_START_POS_TAG);
    /**
     * Bit 3 is used although this is the fourth field; the list field at position three takes no
     * presence bit.
     */
    private static final int _FIRST_START_POS_MASK = 0x1 << 3;
    /**
     * Returns true if field 'first_start_pos' is set.
     */
    public boolean hasFirstStartPos() {
        return (_bitField0 & _FIRST_START_POS_MASK) != 0;
    }

    /**
     * Gets the field 'first_start_pos'.
     *
     * <h3>The log start position in the first segment.</h3>
     *
     * @throws IllegalStateException if field first_start_pos is not set.
     */
    public int getFirstStartPos() {
        if (!hasFirstStartPos()) {
            throw new IllegalStateException("Field 'first_start_pos' is not set");
        }
        return firstStartPos;
    }

    /**
     * Sets the field 'first_start_pos'.
     *
     * <h3>The log start position in the first segment.</h3>
     *
     * @param firstStartPos the first_start_pos to set.
     */
    public PbRemoteLogFetchInfo setFirstStartPos(final int firstStartPos) {
        this.firstStartPos = firstStartPos;
        _bitField0 |= _FIRST_START_POS_MASK;
        
        
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'first_start_pos'.
     */
    public PbRemoteLogFetchInfo clearFirstStartPos() {
        _bitField0 &= ~_FIRST_START_POS_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * The starting bitfield for denoting required fields.
     */
    private int _bitField0;

    /**
     * The bitmask of fields which must be set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    /** {@inheritDoc} */
    @Override
    public int writeTo(final ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns how many bytes this call appended, measured from the writer index before
        // writing.
        return _b.writerIndex() - _writeIdx;
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(final WritableOutput _w) {
        // Throws before any byte is written, so a message without tablet dir never leaves a
        // partial record in the output.
        checkRequiredFields();
        
        _w.writeVarInt(_REMOTE_LOG_TABLET_DIR_TAG);
        _w.writeVarInt(_remoteLogTabletDirLen);
        _w.writeString(remoteLogTabletDir, _remoteLogTabletDirLen);
        if (hasPartitionName()) {
            
            _w.writeVarInt(_PARTITION_NAME_TAG);
            _w.writeVarInt(_partitionNameLen);
            _w.writeString(partitionName, _partitionNameLen);
        }
        for (int i = 0; i < _remoteLogSegmentsCount; i++) {
            final PbRemoteLogSegment _item = remoteLogSegments.get(i);
            
            _w.writeVarInt(_REMOTE_LOG_SEGMENTS_TAG);
            // Each nested segment is written as a length-delimited field, so its size must be
            // known before its bytes are written.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        if (hasFirstStartPos()) {
            
            _w.writeVarInt(_FIRST_START_POS_TAG);
            // Written as a 32-bit varint; a negative value here takes ten bytes on the wire.
            _w.writeVarInt(firstStartPos);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cache holds -1 when invalid, so a valid size of 0 would still be served from it.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        _size += _REMOTE_LOG_TABLET_DIR_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_remoteLogTabletDirLen);
        _size += _remoteLogTabletDirLen;
        if (hasPartitionName()) {
            _size += _PARTITION_NAME_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_partitionNameLen);
            _size += _partitionNameLen;
        }
    
        for (int i = 0; i < _remoteLogSegmentsCount; i++) {
            final PbRemoteLogSegment _item = remoteLogSegments.get(i);
            _size += _REMOTE_LOG_SEGMENTS_TAG_SIZE;
            final int MsgsizeRemoteLogSegments = _item.totalSize();
            // Example: a 20-byte segment adds 1 tag byte, 1 length byte and 20 bytes, 22 in all.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeRemoteLogSegments) + MsgsizeRemoteLogSegments;
        }
        if (hasFirstStartPos()) {
            _size += _FIRST_START_POS_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(firstStartPos);
        }
        _cachedSize = _size;
        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _remoteLogSegmentsCount; i++) {
            final PbRemoteLogSegment _item = remoteLogSegments.get(i);
            // This message carries no zero-copy bytes of its own, only what its segments report.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        // Resets all state first, so parsing into a reused instance does not mix old and new
        // values.
        clear();
        // Reading stops at reader index plus size, so bytes after this message in the same buffer
        // are left for the caller.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _REMOTE_LOG_TABLET_DIR_TAG:
                    {
                    _bitField0 |= _REMOTE_LOG_TABLET_DIR_MASK;
                    _remoteLogTabletDirLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _readerIdx = _buffer.readerIndex();
                    remoteLogTabletDir = ProtoCodecUtils.readString(
                        _buffer, _readerIdx, _remoteLogTabletDirLen);
                    // readString reads at a given index without moving the reader, so the bytes
                    // are skipped here by hand.
                    _buffer.skipBytes(_remoteLogTabletDirLen);
                    
                    break;
                    }
                case _PARTITION_NAME_TAG:
                    {
                    _bitField0 |= _PARTITION_NAME_MASK;
                    _partitionNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _readerIdx = _buffer.readerIndex();
                    partitionName = ProtoCodecUtils.readString(
                        _buffer, _readerIdx, _partitionNameLen);
                    _buffer.skipBytes(_partitionNameLen);
                    
                    break;
                    }
                case _REMOTE_LOG_SEGMENTS_TAG:
                    {
                    
                    final int _remoteLogSegmentsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each segment occurrence appends one element, so repeated tags build the list
                    // in wire order.
                    addRemoteLogSegment()
                        .parseFrom(_buffer, _remoteLogSegmentsSize);
                    
                    break;
                    }
                case _FIRST_START_POS_TAG:
                    {
                    _bitField0 |= _FIRST_START_POS_MASK;
                    firstStartPos = ProtoCodecUtils.readVarInt(_buffer);
                    
                    break;
                    }
                default:
                    
                    // Unknown tags are skipped so fields from a newer schema do not break parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Checked after the loop, so the tablet dir may appear anywhere in the input, but a
        // message without it fails here.
        checkRequiredFields();
        
        // Kept so the parsed message keeps a reference to the buffer it was read from.
        _parsedBuffer = _buffer;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbRemoteLogFetchInfo clear() {
        
        remoteLogTabletDir = null;
        _remoteLogTabletDirLen = -1;
        partitionName = null;
        _partitionNameLen = -1;
        
        for (int i = 0; i < _remoteLogSegmentsCount; i++) {
            remoteLogSegments.get(i).clear();
        }
        _remoteLogSegmentsCount = 0;
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges into this message: set fields are overwritten, but segments are appended to any
     * already present.
     */
    public PbRemoteLogFetchInfo copyFrom(final PbRemoteLogFetchInfo _other) {
        _cachedSize = -1;
        if (_other.hasRemoteLogTabletDir()) {
            setRemoteLogTabletDir(_other.getRemoteLogTabletDir());
        }
        if (_other.hasPartitionName()) {
            setPartitionName(_other.getPartitionName());
        }
        
        for (int i = 0; i < _other.getRemoteLogSegmentsCount(); i++) {
            addRemoteLogSegment()
                .copyFrom(_other.getRemoteLogSegmentAt(i));
        }
        if (_other.hasFirstStartPos()) {
            // Reads the field directly, since the getter would throw only if unset and presence is
            // already checked.
            setFirstStartPos(_other.firstStartPos);
        }
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] toByteArray() {
        // Exact sizing makes the wrapped buffer fill the array with no spare bytes; a stale cached
        // size would break this.
        final byte[] a = new byte[totalSize()];
        // Writer index starts at 0 so writing fills the array from the start.
        final ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(final byte[] a) {
        final ByteBuf b = Unpooled.wrappedBuffer(a);
        parseFrom(b, b.readableBytes());
    }

    /**
     * Cached serialized size of this message.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
