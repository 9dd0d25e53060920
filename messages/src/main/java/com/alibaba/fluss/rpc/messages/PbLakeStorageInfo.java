/*
 * Holds a required lake storage type string and a list of catalog key-value entries, and encodes
 * or decodes them in protobuf wire format over Netty ByteBufs. Setters and list mutators record
 * presence in _bitField0 and reset _cachedSize, which totalSize fills with its computed sum until
 * the next change. writeTo emits the type as field 1, then each entry as a length-prefixed field 2
 * whose size is asked of the entry first. parseFrom clears the message, reads tags until the given
 * byte count is consumed, and throws if no type was seen.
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

public final class PbLakeStorageInfo implements ApiMessage {
    
    
    private String lakeStorageType;
    /**
     * UTF-8 byte length of lakeStorageType, computed once by the setter or read by the parser so
     * writeTo and totalSize never re-encode the string; -1 while unset.
     */
    private int _lakeStorageTypeLen = -1;
    private static final int _LAKE_STORAGE_TYPE_FIELD_NUMBER = 1;
    /**
     * Tag is the field number shifted left three bits ORed with the wire type; for field 1,
     * length-delimited, that is (1 << 3) | 2 = 10, which fits in one varint byte.
     */
    private static final int _LAKE_STORAGE_TYPE_TAG =
          (_LAKE_STORAGE_TYPE_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _LAKE_STORAGE_TYPE_TAG_SIZE
        = ProtoCodecUtils.computeVarIntSize(_LAKE_STORAGE_TYPE_TAG);
    /**
     * Bit 0 of _bitField0 marks lake_storage_type as present.
     */
    private static final int _LAKE_STORAGE_TYPE_MASK = 0x1 << (0 % 32);
    
    public boolean hasLakeStorageType() {
        return (_bitField0 & _LAKE_STORAGE_TYPE_MASK) != 0;
    }
    
    public String getLakeStorageType() {
        if (!hasLakeStorageType()) {
            throw new IllegalStateException("Field 'lake_storage_type' is not set");
        }
        return lakeStorageType;
    }
    
    /**
     * Null is rejected here, so a present type always has a non-null value and a valid cached
     * length.
     */
    public PbLakeStorageInfo setLakeStorageType(String lakeStorageType) {
        if (lakeStorageType == null) {
            throw new NullPointerException("Field 'lake_storage_type' cannot be null");
        }
        this.lakeStorageType = lakeStorageType;
        _bitField0 |= _LAKE_STORAGE_TYPE_MASK;
        _lakeStorageTypeLen = ProtoCodecUtils.computeStringUTF8Size(lakeStorageType);
        _cachedSize = -1;
        return this;
    }
    
    /**
     * Since lake_storage_type is required, writeTo, totalSize and toByteArray throw after this
     * until a type is set again.
     */
    public PbLakeStorageInfo clearLakeStorageType() {
        _bitField0 &= ~_LAKE_STORAGE_TYPE_MASK;
        this.lakeStorageType = null;
        _lakeStorageTypeLen = -1;
        return this;
    }
    
    
    /**
     * Only the first _catalogPropertiesCount elements are live; slots past the count hold cleared
     * entries and are overwritten by later adds.
     */
    private List<PbKeyValue> catalogProperties = null;
    private int _catalogPropertiesCount = 0;
    private static final int _CATALOG_PROPERTIES_FIELD_NUMBER = 2;
    private static final int _CATALOG_PROPERTIES_TAG =
          (_CATALOG_PROPERTIES_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _CATALOG_PROPERTIES_TAG_SIZE
        = ProtoCodecUtils.computeVarIntSize(_CATALOG_PROPERTIES_TAG);
    
    public int getCatalogPropertiesCount() {
        return _catalogPropertiesCount;
    }
    
    public PbKeyValue getCatalogPropertyAt(int idx) {
        if (idx < 0 || idx >= _catalogPropertiesCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" +
            _catalogPropertiesCount + ") for field 'catalog_properties'");
        }
        return catalogProperties.get(idx);
    }
    
    /**
     * Returns a subList view of the live slots, so writes through it reach the backing list; with
     * no entries an empty list is returned.
     */
    public List<PbKeyValue> getCatalogPropertiesList() {
        if (_catalogPropertiesCount == 0) {
            return Collections.emptyList();
        }
        return catalogProperties.subList(0, _catalogPropertiesCount);
    }
    
    /**
     * Stores a fresh PbKeyValue and returns that same object, so the caller fills the entry in
     * place.
     */
    public PbKeyValue addCatalogProperty() {
        return addCatalogProperty(new PbKeyValue());
    }
    
    private PbKeyValue addCatalogProperty(PbKeyValue catalogProperty) {
        if (catalogProperties == null) {
            catalogProperties = new ArrayList<PbKeyValue>();
        }
        if (_catalogPropertiesCount < catalogProperties.size()) {
            catalogProperties.set(_catalogPropertiesCount, catalogProperty);
        } else {
            catalogProperties.add(catalogProperty);
        }
        _cachedSize = -1;
        // After a clear() the given entry takes the slot at the old count instead of being
        // appended past it.
        return catalogProperties.get(_catalogPropertiesCount++);
    }
    
    /**
     * If no backing list exists yet and the argument is an ArrayList, that very list becomes the
     * backing list and its full size becomes the count, so later changes to either are seen by
     * both; otherwise entries are added one by one.
     */
    public PbLakeStorageInfo addAllCatalogProperties(Collection<PbKeyValue> catalogProperties) {
        if (this.catalogProperties == null) {
            if (catalogProperties instanceof ArrayList<?>) {
                this.catalogProperties = (ArrayList<PbKeyValue>) catalogProperties;
                _catalogPropertiesCount = catalogProperties.size();
                _cachedSize = -1;
                return this;
            } else {
            // Pre-sized to the incoming collection so the loop below does not grow it.
            this.catalogProperties = new ArrayList<PbKeyValue>(catalogProperties.size());
            }
        }
        for (PbKeyValue _o : catalogProperties) {
            addCatalogProperty(_o);
        }
        return this;
    }
    
    public PbLakeStorageInfo clearCatalogProperties() {
        for (int i = 0; i < _catalogPropertiesCount; i++) {
            // Entries are cleared and kept for reuse instead of being removed.
            this.catalogProperties.get(i).clear();
        }
        _catalogPropertiesCount = 0;
        _cachedSize = -1;
        return this;
    }
    

    private int _bitField0;
    /**
     * Only the type bit is required, so a message with zero catalog entries is valid.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 
          _LAKE_STORAGE_TYPE_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // The return value is the number of bytes written, measured as the change in the writer
        // index.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        
        // No presence check is needed here, since checkRequiredFields has just thrown if the type
        // is unset.
        _w.writeVarInt(_LAKE_STORAGE_TYPE_TAG);
        _w.writeVarInt(_lakeStorageTypeLen);
        _w.writeString(lakeStorageType, _lakeStorageTypeLen);
        for (int i = 0; i < _catalogPropertiesCount; i++) {
            PbKeyValue _item = catalogProperties.get(i);
            _w.writeVarInt(_CATALOG_PROPERTIES_TAG);
            // The nested size must be known before the entry's bytes because the length prefix
            // precedes them; an entry of 12 bytes is written as one tag byte, one length byte 12,
            // then the 12 bytes.
            final int _msgSize = _item.totalSize();
            _w.writeVarInt(_msgSize);
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        _size += _LAKE_STORAGE_TYPE_TAG_SIZE;
        // A 6-byte type string adds 1 tag byte, 1 length byte and 6 data bytes, 8 in all.
        _size += ProtoCodecUtils.computeVarIntSize(_lakeStorageTypeLen) + _lakeStorageTypeLen;
        for (int i = 0; i < _catalogPropertiesCount; i++) {
            PbKeyValue _item = catalogProperties.get(i);
            _size += _CATALOG_PROPERTIES_TAG_SIZE;
            final int MsgsizeCatalogProperties = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeCatalogProperties) + MsgsizeCatalogProperties;
        }
        
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // The string field adds nothing here; only nested entries report zero-copy bytes.
        int _size = 0;
        for (int i = 0; i < _catalogPropertiesCount; i++) {
            PbKeyValue _item = catalogProperties.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // The message is reset first, so a parse replaces rather than merges earlier contents, and
        // list slots are reused through addCatalogProperty.
        clear();
        // The end is an absolute reader index, so parsing stops at this message's boundary even
        // inside a larger buffer.
        final int _endIdx = _buffer.readerIndex() + _size;
        
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                
                case _LAKE_STORAGE_TYPE_TAG:
                    _bitField0 |= _LAKE_STORAGE_TYPE_MASK;
                    _lakeStorageTypeLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int offsetLakeStorageType = _buffer.readerIndex();
                    // readString is given an explicit offset and length, and the reader index is
                    // moved past the string separately by skipBytes.
                    this.lakeStorageType = ProtoCodecUtils.readString(_buffer, offsetLakeStorageType, _lakeStorageTypeLen);
                    _buffer.skipBytes(_lakeStorageTypeLen);
                    break;
                
                case _CATALOG_PROPERTIES_TAG:
                    final int _catalogPropertiesSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parse is bounded by the length prefix, so each entry consumes
                    // exactly its own bytes.
                    addCatalogProperty().parseFrom(_buffer, _catalogPropertiesSize);
                    break;
                 
                default:
                    // Tags not listed above are skipped, so unknown fields do not stop parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // A missing type is detected only after the whole input is consumed and throws
        // IllegalStateException.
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
    
    
    
    /**
     * Resets every field and presence bit; catalog entries are cleared in place and their slots
     * kept.
     */
    public PbLakeStorageInfo clear() {
        lakeStorageType = null;
        _lakeStorageTypeLen = -1;
        for (int i = 0; i < _catalogPropertiesCount; i++) {
            catalogProperties.get(i).clear();
        }
    _catalogPropertiesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
     /**
      * Merges rather than replaces: the type is copied only if the source has one, and each source
      * entry is deep-copied into a new entry appended after any existing ones.
      */
     public PbLakeStorageInfo copyFrom(PbLakeStorageInfo _other) {
         _cachedSize = -1;
        if (_other.hasLakeStorageType()) {
            setLakeStorageType(_other.getLakeStorageType());
        }
        for (int i = 0; i < _other.getCatalogPropertiesCount(); i++) {
            addCatalogProperty().copyFrom(_other.getCatalogPropertyAt(i));
        }
        return this;
     }
     
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with the writer index at the array's end, so it is set back
        // to 0 before writing into the array sized exactly by totalSize.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // cached size of this message.
    private int _cachedSize = -1;

    // only not-null when this PbRequest is readFrom ByteBuf.
    private ByteBuf _parsedBuffer;
}
