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

/** @generated */
@SuppressWarnings("unchecked")
public final class LakeTieringHeartbeatResponse implements ApiMessage {
    private int coordinatorEpoch;

    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 1;

    private static final int _COORDINATOR_EPOCH_TAG = ((_COORDINATOR_EPOCH_FIELD_NUMBER << 3) | 0);

    /**
     * @return whether the coordinator_epoch field is set
     */
    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /**
     * @return the value of the coordinator_epoch field
     */
    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    /**
     * @param value the value to set
     */
    public LakeTieringHeartbeatResponse setCoordinatorEpoch(int value) {
        this.coordinatorEpoch = value;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Marks the field as not set. */
    public LakeTieringHeartbeatResponse clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);

    private static final int _COORDINATOR_EPOCH_MASK = 0x1;

    private PbLakeTieringTableInfo tieringTable;

    private static final int _TIERING_TABLE_FIELD_NUMBER = 2;

    private static final int _TIERING_TABLE_TAG = ((_TIERING_TABLE_FIELD_NUMBER << 3) | 2);

    /**
     * @return whether the tiering_table field is set
     */
    public boolean hasTieringTable() {
        return (_bitField0 & _TIERING_TABLE_MASK) != 0;
    }

    /**
     * @return the value of the tiering_table field
     */
    public PbLakeTieringTableInfo getTieringTable() {
        if (!hasTieringTable()) {
            throw new IllegalStateException("Field 'tiering_table' is not set");
        }
        return tieringTable;
    }

    /**
     * create if not exist
     *
     * @return the value of the tiering_table field
     */
    public PbLakeTieringTableInfo setTieringTable() {
        if (tieringTable == null) {
            tieringTable = new PbLakeTieringTableInfo();
        }
        _bitField0 |= _TIERING_TABLE_MASK;
        _cachedSize = -1;
        return tieringTable;
    }

    /**
     * @param value the value to set
     */
    public LakeTieringHeartbeatResponse setTieringTable(PbLakeTieringTableInfo value) {
        this.tieringTable = value;
        _bitField0 |= _TIERING_TABLE_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Marks the field as not set. */
    public LakeTieringHeartbeatResponse clearTieringTable() {
        if (hasTieringTable()) {
            tieringTable.clear();
        }
        _bitField0 &= ~_TIERING_TABLE_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _TIERING_TABLE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TIERING_TABLE_TAG);

    private static final int _TIERING_TABLE_MASK = 0x2;

    private List<PbHeartbeatRespForTable> tieringTableResps = null;

    private int _tieringTableRespsCount = 0;

    private static final int _TIERING_TABLE_RESP_FIELD_NUMBER = 3;

    private static final int _TIERING_TABLE_RESP_TAG =
            ((_TIERING_TABLE_RESP_FIELD_NUMBER << 3) | 2);

    /**
     * @param idx the index of the element to get
     * @return the element at the given index
     */
    public PbHeartbeatRespForTable getTieringTableRespAt(int idx) {
        if (idx >= 0 && idx < _tieringTableRespsCount) {
            return tieringTableResps.get(idx);
        }

        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _tieringTableRespsCount
                        + ") for field 'tiering_table_resp'");
    }

    /**
     * @return the number of elements in the field
     */
    public int getTieringTableRespsCount() {
        return _tieringTableRespsCount;
    }

    /**
     * @return the list of elements in the field
     */
    public List<PbHeartbeatRespForTable> getTieringTableRespsList() {
        if (_tieringTableRespsCount == 0) {
            return Collections.emptyList();
        }
        return tieringTableResps.subList(0, _tieringTableRespsCount);
    }

    /**
     * @return an empty element added to the field
     */
    public PbHeartbeatRespForTable addTieringTableResp() {
        return addTieringTableResp(new PbHeartbeatRespForTable());
    }

    /**
     * Adds the given element to the field.
     *
     * @return the added element
     */
    private PbHeartbeatRespForTable addTieringTableResp(PbHeartbeatRespForTable value) {
        if (tieringTableResps == null) {
            tieringTableResps = new ArrayList<>();
        }
        if (_tieringTableRespsCount < tieringTableResps.size()) {
            tieringTableResps.set(_tieringTableRespsCount, value);
        } else {
            tieringTableResps.add(value);
        }
        _cachedSize = -1;
        return tieringTableResps.get(_tieringTableRespsCount++);
    }

    /**
     * add all elements to the field
     *
     * @param values the values to add
     */
    public LakeTieringHeartbeatResponse addAllTieringTableResps(
            Collection<PbHeartbeatRespForTable> values) {
        if (tieringTableResps == null) {
            if (values instanceof ArrayList) {
                tieringTableResps = (ArrayList<PbHeartbeatRespForTable>) values;
                _tieringTableRespsCount = tieringTableResps.size();
                _cachedSize = -1;
                return this;
            }
            tieringTableResps = new ArrayList<>(values.size());
        }
        for (PbHeartbeatRespForTable _o : values) {
            this.addTieringTableResp(_o);
        }
        return this;
    }

    private static final int _TIERING_TABLE_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TIERING_TABLE_RESP_TAG);

    /** Clears all elements of the field. */
    public LakeTieringHeartbeatResponse clearTieringTableResp() {
        for (int i = 0; i < _tieringTableRespsCount; i++) {
            tieringTableResps.get(i).clear();
        }
        _tieringTableRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private List<PbHeartbeatRespForTable> finishedTableResps = null;

    private int _finishedTableRespsCount = 0;

    private static final int _FINISHED_TABLE_RESP_FIELD_NUMBER = 4;

    private static final int _FINISHED_TABLE_RESP_TAG =
            ((_FINISHED_TABLE_RESP_FIELD_NUMBER << 3) | 2);

    /**
     * @param idx the index of the element to get
     * @return the element at the given index
     */
    public PbHeartbeatRespForTable getFinishedTableRespAt(int idx) {
        if (idx >= 0 && idx < _finishedTableRespsCount) {
            return finishedTableResps.get(idx);
        }

        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _finishedTableRespsCount
                        + ") for field 'finished_table_resp'");
    }

    /**
     * @return the number of elements in the field
     */
    public int getFinishedTableRespsCount() {
        return _finishedTableRespsCount;
    }

    /**
     * @return the list of elements in the field
     */
    public List<PbHeartbeatRespForTable> getFinishedTableRespsList() {
        if (_finishedTableRespsCount == 0) {
            return Collections.emptyList();
        }
        return finishedTableResps.subList(0, _finishedTableRespsCount);
    }

    /**
     * @return an empty element added to the field
     */
    public PbHeartbeatRespForTable addFinishedTableResp() {
        return addFinishedTableResp(new PbHeartbeatRespForTable());
    }

    /**
     * Adds the given element to the field.
     *
     * @return the added element
     */
    private PbHeartbeatRespForTable addFinishedTableResp(PbHeartbeatRespForTable value) {
        if (finishedTableResps == null) {
            finishedTableResps = new ArrayList<>();
        }
        if (_finishedTableRespsCount < finishedTableResps.size()) {
            finishedTableResps.set(_finishedTableRespsCount, value);
        } else {
            finishedTableResps.add(value);
        }
        _cachedSize = -1;
        return finishedTableResps.get(_finishedTableRespsCount++);
    }

    /**
     * add all elements to the field
     *
     * @param values the values to add
     */
    public LakeTieringHeartbeatResponse addAllFinishedTableResps(
            Collection<PbHeartbeatRespForTable> values) {
        if (finishedTableResps == null) {
            if (values instanceof ArrayList) {
                finishedTableResps = (ArrayList<PbHeartbeatRespForTable>) values;
                _finishedTableRespsCount = finishedTableResps.size();
                _cachedSize = -1;
                return this;
            }
            finishedTableResps = new ArrayList<>(values.size());
        }
        for (PbHeartbeatRespForTable _o : values) {
            this.addFinishedTableResp(_o);
        }
        return this;
    }

    private static final int _FINISHED_TABLE_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FINISHED_TABLE_RESP_TAG);

    /** Clears all elements of the field. */
    public LakeTieringHeartbeatResponse clearFinishedTableResp() {
        for (int i = 0; i < _finishedTableRespsCount; i++) {
            finishedTableResps.get(i).clear();
        }
        _finishedTableRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private List<PbHeartbeatRespForTable> failedTableResps = null;

    private int _failedTableRespsCount = 0;

    private static final int _FAILED_TABLE_RESP_FIELD_NUMBER = 5;

    private static final int _FAILED_TABLE_RESP_TAG =
            ((_FAILED_TABLE_RESP_FIELD_NUMBER << 3) | 2);

    /**
     * @param idx the index of the element to get
     * @return the element at the given index
     */
    public PbHeartbeatRespForTable getFailedTableRespAt(int idx) {
        if (idx >= 0 && idx < _failedTableRespsCount) {
            return failedTableResps.get(idx);
        }

        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _failedTableRespsCount
                        + ") for field 'failed_table_resp'");
    }

    /**
     * @return the number of elements in the field
     */
    public int getFailedTableRespsCount() {
        return _failedTableRespsCount;
    }

    /**
     * @return the list of elements in the field
     */
    public List<PbHeartbeatRespForTable> getFailedTableRespsList() {
        if (_failedTableRespsCount == 0) {
            return Collections.emptyList();
        }
        return failedTableResps.subList(0, _failedTableRespsCount);
    }

    /**
     * @return an empty element added to the field
     */
    public PbHeartbeatRespForTable addFailedTableResp() {
        return addFailedTableResp(new PbHeartbeatRespForTable());
    }

    /**
     * Adds the given element to the field.
     *
     * @return the added element
     */
    private PbHeartbeatRespForTable addFailedTableResp(PbHeartbeatRespForTable value) {
        if (failedTableResps == null) {
            failedTableResps = new ArrayList<>();
        }
        if (_failedTableRespsCount < failedTableResps.size()) {
            failedTableResps.set(_failedTableRespsCount, value);
        } else {
            failedTableResps.add(value);
        }
        _cachedSize = -1;
        return failedTableResps.get(_failedTableRespsCount++);
    }

    /**
     * add all elements to the field
     *
     * @param values the values to add
     */
    public LakeTieringHeartbeatResponse addAllFailedTableResps(
            Collection<PbHeartbeatRespForTable> values) {
        if (failedTableResps == null) {
            if (values instanceof ArrayList) {
                failedTableResps = (ArrayList<PbHeartbeatRespForTable>) values;
                _failedTableRespsCount = failedTableResps.size();
                _cachedSize = -1;
                return this;
            }
            failedTableResps = new ArrayList<>(values.size());
        }
        for (PbHeartbeatRespForTable _o : values) {
            this.addFailedTableResp(_o);
        }
        return this;
    }

    private static final int _FAILED_TABLE_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FAILED_TABLE_RESP_TAG);

    /** Clears all elements of the field. */
    public LakeTieringHeartbeatResponse clearFailedTableResp() {
        for (int i = 0; i < _failedTableRespsCount; i++) {
            failedTableResps.get(i).clear();
        }
        _failedTableRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    /**
     * @return the serialized size
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * @param _w the output to write to
     */
    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        if (hasTieringTable()) {
            _w.writeVarInt(_TIERING_TABLE_TAG);
            _w.writeVarInt(tieringTable.totalSize());
            tieringTable.writeTo(_w);
        }
        for (int i = 0; i < _tieringTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = tieringTableResps.get(i);
            _w.writeVarInt(_TIERING_TABLE_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _finishedTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = finishedTableResps.get(i);
            _w.writeVarInt(_FINISHED_TABLE_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _failedTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = failedTableResps.get(i);
            _w.writeVarInt(_FAILED_TABLE_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    /**
     * @return the size of the serialized form
     */
    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        if (hasTieringTable()) {
            _size += _TIERING_TABLE_TAG_SIZE;
            final int MsgsizeTieringTable = tieringTable.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTieringTable) + MsgsizeTieringTable;
        }
        for (int i = 0; i < _tieringTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = tieringTableResps.get(i);
            _size += _TIERING_TABLE_RESP_TAG_SIZE;
            final int MsgsizeTieringTableResp = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTieringTableResp)
                    + MsgsizeTieringTableResp;
        }
        for (int i = 0; i < _finishedTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = finishedTableResps.get(i);
            _size += _FINISHED_TABLE_RESP_TAG_SIZE;
            final int MsgsizeFinishedTableResp = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeFinishedTableResp)
                    + MsgsizeFinishedTableResp;
        }
        for (int i = 0; i < _failedTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = failedTableResps.get(i);
            _size += _FAILED_TABLE_RESP_TAG_SIZE;
            final int MsgsizeFailedTableResp = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeFailedTableResp)
                    + MsgsizeFailedTableResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasTieringTable()) {
            _size += tieringTable.zeroCopySize();
        }
        for (int i = 0; i < _tieringTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = tieringTableResps.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _finishedTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = finishedTableResps.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _failedTableRespsCount; i++) {
            PbHeartbeatRespForTable _item = failedTableResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _TIERING_TABLE_TAG:
                    {
                        _bitField0 |= _TIERING_TABLE_MASK;
                        final int tieringTableSize = ProtoCodecUtils.readVarInt(_buffer);
                        setTieringTable().parseFrom(_buffer, tieringTableSize);
                        break;
                    }
                case _TIERING_TABLE_RESP_TAG:
                    {
                        final int _tieringTableRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        addTieringTableResp().parseFrom(_buffer, _tieringTableRespSize);
                        break;
                    }
                case _FINISHED_TABLE_RESP_TAG:
                    {
                        final int _finishedTableRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        addFinishedTableResp().parseFrom(_buffer, _finishedTableRespSize);
                        break;
                    }
                case _FAILED_TABLE_RESP_TAG:
                    {
                        final int _failedTableRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        addFailedTableResp().parseFrom(_buffer, _failedTableRespSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        int _missing = _REQUIRED_FIELDS_MASK0 & ~_bitField0;
        if (_missing != 0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public LakeTieringHeartbeatResponse clear() {
        if (hasTieringTable()) {
            tieringTable.clear();
        }
        for (int i = 0; i < _tieringTableRespsCount; i++) {
            tieringTableResps.get(i).clear();
        }
        _tieringTableRespsCount = 0;
        for (int i = 0; i < _finishedTableRespsCount; i++) {
            finishedTableResps.get(i).clear();
        }
        _finishedTableRespsCount = 0;
        for (int i = 0; i < _failedTableRespsCount; i++) {
            failedTableResps.get(i).clear();
        }
        _failedTableRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public LakeTieringHeartbeatResponse copyFrom(LakeTieringHeartbeatResponse _other) {
        _cachedSize = -1;
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }

        if (_other.hasTieringTable()) {
            setTieringTable().copyFrom(_other.tieringTable);
        }

        for (int i = 0; i < _other.getTieringTableRespsCount(); i++) {
            addTieringTableResp().copyFrom(_other.getTieringTableRespAt(i));
        }

        for (int i = 0; i < _other.getFinishedTableRespsCount(); i++) {
            addFinishedTableResp().copyFrom(_other.getFinishedTableRespAt(i));
        }

        for (int i = 0; i < _other.getFailedTableRespsCount(); i++) {
            addFailedTableResp().copyFrom(_other.getFailedTableRespAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] b = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(b).writerIndex(0);
        writeTo(buf);
        return b;
    }

    @Override
    public void parseFrom(byte[] b) {
        ByteBuf buf = Unpooled.wrappedBuffer(b);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
