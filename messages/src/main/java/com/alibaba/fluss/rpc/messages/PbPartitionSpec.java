/*
 * Holds a repeated list of PbKeyValue entries and encodes each as a length-delimited submessage
 * under tag 10. The backing list is reused across clears: a count marks the live entries, clear
 * resets them and zeroes the count, and adds fill old slots before growing the list. totalSize
 * sums each entry's size plus its tag and length prefix, and it caches the result until an add or
 * clear on this spec.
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

/** The partition spec: a key and value for each partition key, as repeated PbKeyValue. */
public final class PbPartitionSpec implements ApiMessage {
    /** Repeated field: each key and value is written as its own length-prefixed record, tag 10. */
    private List<PbKeyValue> partitionKeyValues = null;
    /**
     * The logical size is tracked separately from the list, so cleared entries stay in the list
     * for reuse but are hidden.
     */
    private int _partitionKeyValuesCount = 0;
    private static final int _PARTITION_KEY_VALUES_FIELD_NUMBER = 1;
    /**
     * Tag 10 is (1 << 3) | 2, because each entry is a length-delimited submessage.
     */
    private static final int _PARTITION_KEY_VALUES_TAG = 10;
    private static final int _PARTITION_KEY_VALUES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_KEY_VALUES_TAG);
    private int _bitField0;
    public int getPartitionKeyValuesCount() {
        return _partitionKeyValuesCount;
    }
    public PbKeyValue getPartitionKeyValueAt(int idx) {
        // The bound is the live count, so slots kept past it for reuse cannot be read.
        if (idx < 0 || idx >= _partitionKeyValuesCount) {
            throw new IndexOutOfBoundsException(
                            "Index "
                                    + idx
                                    + " is out of the list size ("
                                    + _partitionKeyValuesCount
                                    + ") for field 'partition_key_values'");
        }

        return partitionKeyValues.get(idx);
    }
    public List<PbKeyValue> getPartitionKeyValuesList() {
        // An empty spec returns the shared immutable empty list, so nothing can be added through
        // it.
        if (_partitionKeyValuesCount == 0) {
            return Collections.emptyList();
        }

        // Returns a view onto the backing list rather than a copy, limited to the live entries.
        return partitionKeyValues.subList(0, _partitionKeyValuesCount);
    }
    public PbKeyValue addPartitionKeyValue() {
        // Creates a fresh entry; the private overload stores it in the next free slot.
        return addPartitionKeyValue(new PbKeyValue());
    }

    private PbKeyValue addPartitionKeyValue(PbKeyValue partitionKeyValue) {
        if (partitionKeyValues == null) {
            partitionKeyValues = new ArrayList<>();
        }
        // A slot left by an earlier clear is overwritten with the given entry, so the old object
        // in it is dropped.
        if (_partitionKeyValuesCount < partitionKeyValues.size()) {
            partitionKeyValues.set(_partitionKeyValuesCount, partitionKeyValue);
        } else {
            partitionKeyValues.add(partitionKeyValue);
        }
        // The cached size is reset, since one more entry changes the encoded length.
        _cachedSize = -1;
        // Returns the element at the old count, which is the entry just stored.
        return partitionKeyValues.get(_partitionKeyValuesCount++);
    }

    public PbPartitionSpec addAllPartitionKeyValues(Collection<PbKeyValue> partitionKeyValues) {
        if (this.partitionKeyValues == null) {
            // Adoption happens only when this spec has never had a list; otherwise the elements
            // are appended one by one below.
            if (partitionKeyValues instanceof ArrayList) {
                // The caller's ArrayList is adopted without copying.
                this.partitionKeyValues = (ArrayList) partitionKeyValues;
                // The count becomes the adopted list's size, so every element is live.
                _partitionKeyValuesCount = partitionKeyValues.size();
                _cachedSize = -1;
                return this;
            } else {
                // Pre-sized to the incoming count before the loop appends to it.
                this.partitionKeyValues = new ArrayList<>(partitionKeyValues.size());
            }
        }
        // Each element is stored by reference through the private add, which fills free slots
        // first.
        for (PbKeyValue _o : partitionKeyValues) {
            addPartitionKeyValue(_o);
        }
        return this;
    }
    public PbPartitionSpec clearPartitionKeyValues() {
        // Only live entries are cleared; each nested clear resets that entry's own state.
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            PbKeyValue _item = partitionKeyValues.get(i);
            _item.clear();
        }
        // The list keeps its elements, and later adds overwrite those slots.
        _partitionKeyValuesCount = 0;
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
        // Each entry is framed as tag, length and body; e.g. an entry of 7 bytes writes 10, then
        // 7, then its 7 bytes.
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            PbKeyValue _item = partitionKeyValues.get(i);
            _w.writeVarInt(_PARTITION_KEY_VALUES_TAG);
            // The entry's own totalSize is the length prefix, so it must equal what the entry's
            // writeTo emits next.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Zero is a valid cached size for an empty spec, hence the test is > -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            PbKeyValue _item = partitionKeyValues.get(i);
            _size += _PARTITION_KEY_VALUES_TAG_SIZE;
            int MsgsizePartitionKeyValue = _item.totalSize();
            // Example: entries of 5 and 200 bytes give (1 + 1 + 5) + (1 + 2 + 200) = 210.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizePartitionKeyValue)
                            + MsgsizePartitionKeyValue;
        }
        // Changing an entry taken from getPartitionKeyValueAt does not reset this cache; only adds
        // and clears on this spec do.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Sums the entries' zero-copy sizes on every call, with no cache as totalSize has.
        int _size = 0;
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            PbKeyValue _item = partitionKeyValues.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Live entries are cleared and the count is zeroed, so parsed entries reuse the old slots.
        clear();

        // The end is relative to the current reader index, so the spec can sit inside a larger
        // buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _PARTITION_KEY_VALUES_TAG:
                    {
                        // The entry's length prefix bounds its own parse, so the nested parse
                        // stops at the entry's end.
                        int _partitionKeyValueSize = ProtoCodecUtils.readVarInt(_buffer);
                        // A new entry is stored in the next slot and then filled in place from the
                        // buffer.
                        addPartitionKeyValue().parseFrom(_buffer, _partitionKeyValueSize);
                        break;
                    }
                default:
                    {
                        // Tags this class does not define are passed over rather than rejected.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Keeps the buffer just parsed; clear sets this back to null.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public PbPartitionSpec clear() {
        // Only live entries are cleared; slots past the count are left as they are.
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            PbKeyValue _item = partitionKeyValues.get(i);
            _item.clear();
        }
        _partitionKeyValuesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        // No field of this message uses the bit field, so zeroing it changes nothing else shown.
        _bitField0 = 0;
        return this;
    }

    public PbPartitionSpec copyFrom(PbPartitionSpec _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getPartitionKeyValuesCount(); i++) {
            // Entries are appended after the current ones, not replacing them.
            addPartitionKeyValue().copyFrom(_other.getPartitionKeyValueAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize(), so writeTo fills it exactly.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with the writer index at the array's end; resetting it to 0 makes
        // writeTo write from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is taken as one spec.
        parseFrom(buf, buf.readableBytes());
    }
    /**
     * Holds -1 until totalSize computes a size; adds and clears set it back to -1.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
