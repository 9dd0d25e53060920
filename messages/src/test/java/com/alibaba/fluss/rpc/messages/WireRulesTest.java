/*
 * Covers the wire-format rules that every message type shares: checks for required fields, size
 * caching, skipping unknown fields, varint limits, and how record payloads are carried. Most tests
 * build messages with setters, encode them, and compare the bytes or the parsed fields; RoundTrip
 * performs the common write-parse-re-encode check. Some tests hand-write raw protobuf tags through
 * ByteBufWritableOutput to send inputs that the generated writers never produce. RECORDS and the
 * views built over it are shared fixtures, so every record path is compared against the same
 * payload bytes.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.memory.MemorySegment;
import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import static com.alibaba.fluss.rpc.messages.RoundTrip.roundTrip;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The wire rules that every job rests on: required fields, sizes, unknown fields, records. */
class WireRulesTest {

    /**
     * The check mark takes three UTF-8 bytes, so the payload is 16 bytes for 14 characters; any
     * code that confuses the byte length with the character length gives a different size.
     */
    private static final byte[] RECORDS = "record batch ✓".getBytes(StandardCharsets.UTF_8);

    @Test
    void missingRequiredFieldIsRefusedWhenWritingSizingAndParsing() {
        PbTableBucket noBucketId = new PbTableBucket().setTableId(1L);
        ByteBuf buf = Unpooled.buffer();
        assertMissing(() -> noBucketId.writeTo(buf));
        // The buffer was empty, so a writer index of 0 proves the check ran before any byte was
        // appended.
        assertEquals(0, buf.writerIndex(), "nothing is written before the check");
        assertMissing(noBucketId::totalSize);
        assertMissing(noBucketId::toByteArray);

        // table_id = 1 alone on the wire: bucket_id never arrives.
        assertMissing(() -> new PbTableBucket().parseFrom(new byte[] {8, 1}));
        // A nested message missing its field fails the outer parse too.
        ProduceLogRequest request = new ProduceLogRequest().setAcks(1).setTableId(2L).setTimeoutMs(3);
        // Clearing records after setting them leaves the nested bucket without a required field,
        // while the outer request's own fields are all set.
        request.addBucketsReq().setBucketId(0).setRecords(RECORDS).clearRecords();
        assertMissing(request::toByteArray);
    }

    private static void assertMissing(Runnable call) {
        // Every entry point reports a missing required field through the same exception and the
        // same message text.
        IllegalStateException e = assertThrows(IllegalStateException.class, call::run);
        assertEquals("Some required fields are missing", e.getMessage());
    }

    @Test
    void sizeBytesAndByteArrayPathsAgree() {
        PbTableBucket bucket = new PbTableBucket().setTableId(300L).setBucketId(2);
        int before = bucket.totalSize();
        // 2^40 needs 41 bits, which is six 7-bit varint groups, plus a one-byte tag, hence 7 more
        // bytes; this holds only if the setter dropped any cached size.
        bucket.setPartitionId(1L << 40);
        assertEquals(before + 1 + 6, bucket.totalSize(), "a setter drops the cached size");

        // A prefix byte is written first so that writeTo's return value must be the count it
        // appended, not the writer index.
        ByteBuf buf = Unpooled.buffer().writeByte(99);
        assertEquals(bucket.totalSize(), bucket.writeTo(buf), "writeTo returns what it appended");
        // Skipping the prefix leaves exactly the message bytes to compare with toByteArray.
        buf.skipBytes(1);
        byte[] fromBuf = new byte[buf.readableBytes()];
        buf.readBytes(fromBuf);
        assertArrayEquals(fromBuf, bucket.toByteArray());

        PbTableBucket parsed = new PbTableBucket();
        parsed.parseFrom(fromBuf);
        assertEquals(1L << 40, parsed.getPartitionId());
        assertEquals(300L, parsed.getTableId());
        assertEquals(2, parsed.getBucketId());
    }

    @Test
    void fieldsOfNewerSendersAreSkippedOfEveryWireType() {
        ByteBuf buf = Unpooled.buffer();
        ByteBufWritableOutput out = new ByteBufWritableOutput(buf);
        // A tag is the field number shifted left three bits, ORed with the wire type; fields 20 to
        // 23 are unknown to PbTableBucket, and one of each skippable wire type surrounds the real
        // fields.
        out.writeVarInt(20 << 3 | ProtoCodecUtils.WIRETYPE_VARINT);
        // Long.MIN_VALUE takes the full ten varint bytes, so the skipper must handle the longest
        // varint.
        out.writeVarInt64(Long.MIN_VALUE);
        new PbTableBucket().setTableId(7L).setBucketId(3).writeTo(buf);
        out.writeVarInt(21 << 3 | ProtoCodecUtils.WIRETYPE_FIXED64);
        buf.writeLong(-1L);
        out.writeVarInt(22 << 3 | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED);
        // A length-delimited field gives its byte count first, here 3, and then that many bytes
        // follow.
        out.writeVarInt(3);
        buf.writeBytes(new byte[] {8, 8, 8});
        out.writeVarInt(23 << 3 | ProtoCodecUtils.WIRETYPE_FIXED32);
        buf.writeInt(-1);

        PbTableBucket parsed = new PbTableBucket();
        parsed.parseFrom(buf, buf.readableBytes());
        assertEquals(7L, parsed.getTableId());
        assertEquals(3, parsed.getBucketId());
        assertFalse(parsed.hasPartitionId());
        // Everything was consumed, including the unknown fields that came after the known ones.
        assertEquals(0, buf.readableBytes());

        // The tag's low three bits are 3, the group wire type, which parseFrom refuses with
        // IllegalArgumentException instead of skipping.
        ByteBuf groupField = Unpooled.wrappedBuffer(new byte[] {(byte) (24 << 3 | 3), 0});
        IllegalArgumentException e =
                assertThrows(
                        IllegalArgumentException.class,
                        () -> new PbTableBucket().parseFrom(groupField, groupField.readableBytes()));
        assertEquals("Invalid unknown tag type: 3", e.getMessage());
    }

    @Test
    void varIntsRoundTripAtTheirSizeBoundaries() {
        int[] ints = {0, 127, 128, 16383, 16384, Integer.MAX_VALUE, -1, Integer.MIN_VALUE};
        // Each pair sits on a size boundary: 127/128 crosses from one varint byte to two,
        // 16383/16384 from two to three, and 2^35-1/2^35 from five to six.
        long[] longs = {0L, 127L, 128L, (1L << 35) - 1, 1L << 35, Long.MAX_VALUE, -1L, Long.MIN_VALUE};
        for (int i = 0; i < ints.length; i++) {
            PbTableBucket bucket = new PbTableBucket().setTableId(longs[i]).setBucketId(ints[i]);
            PbTableBucket parsed = roundTrip(bucket, new PbTableBucket());
            assertEquals(ints[i], parsed.getBucketId());
            assertEquals(longs[i], parsed.getTableId());
        }
        // A negative int32 is sign-extended to ten bytes, as protobuf encodes it.
        assertEquals(1 + 1 + 1 + 10, new PbTableBucket().setTableId(0L).setBucketId(-1).totalSize());
        assertEquals(10, ProtoCodecUtils.computeVarIntSize(-1));
        // 31 bits need five 7-bit groups, and the 63 bits of Long.MAX_VALUE need nine.
        assertEquals(5, ProtoCodecUtils.computeVarIntSize(Integer.MAX_VALUE));
        assertEquals(9, ProtoCodecUtils.computeVarInt64Size(Long.MAX_VALUE));

        // Ten continuation bytes and then an eleventh byte make a varint longer than any 64-bit
        // value can need, so the read must fail.
        ByteBuf tooLong = Unpooled.wrappedBuffer(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1});
        assertThrows(IllegalArgumentException.class, () -> ProtoCodecUtils.readVarInt64(tooLong));
    }

    @Test
    void recordsFromEveryKindOfViewEncodeTheSameBytes(@TempDir Path dir) throws IOException {
        // The 4-byte int is skipped, so only the records are readable, and setRecords has to
        // honour the reader index rather than the start of the buffer.
        ByteBuf withHeader = Unpooled.buffer().writeInt(42).writeBytes(RECORDS);
        withHeader.skipBytes(4);
        byte[] padded = new byte[RECORDS.length + 8];
        // The records are placed at offset 5 with trailing padding, so the segment and file views
        // must use the offset and length and not the whole backing array.
        System.arraycopy(RECORDS, 0, padded, 5, RECORDS.length);
        MemorySegment segment = MemorySegment.wrap(padded);
        int len = RECORDS.length;
        try (FileChannel file =
                FileChannel.open(
                        dir.resolve("records"),
                        StandardOpenOption.CREATE,
                        StandardOpenOption.READ,
                        StandardOpenOption.WRITE)) {
            file.write(ByteBuffer.wrap(padded));
            assertSameBytes(
                    new PbProduceLogReqForBucket().setBucketId(1).setRecords(RECORDS),
                    new PbProduceLogReqForBucket().setBucketId(1).setRecords(withHeader),
                    new PbProduceLogReqForBucket().setBucketId(1).setRecords(segment, 5, len),
                    new PbProduceLogReqForBucket().setBucketId(1).setRecords(file, 5L, len));
            assertSameBytes(
                    new PbPutKvReqForBucket().setBucketId(1).setRecords(RECORDS),
                    new PbPutKvReqForBucket().setBucketId(1).setRecords(withHeader),
                    new PbPutKvReqForBucket().setBucketId(1).setRecords(segment, 5, len),
                    new PbPutKvReqForBucket().setBucketId(1).setRecords(file, 5L, len));
            assertSameBytes(
                    new PbFetchLogRespForBucket().setBucketId(1).setRecords(RECORDS),
                    new PbFetchLogRespForBucket().setBucketId(1).setRecords(withHeader),
                    new PbFetchLogRespForBucket().setBucketId(1).setRecords(segment, 5, len),
                    new PbFetchLogRespForBucket().setBucketId(1).setRecords(file, 5L, len));
        }
        assertEquals(4, withHeader.readerIndex(), "writing leaves the caller's buffer alone");
    }

    private static void assertSameBytes(ApiMessage fromArray, ApiMessage... fromViews) {
        byte[] expected = fromArray.toByteArray();
        for (ApiMessage message : fromViews) {
            assertArrayEquals(expected, message.toByteArray());
            // Twice: a view is read again, not used up.
            assertArrayEquals(expected, message.toByteArray());
            // Every record source, the plain array included, reports the 16 payload bytes as its
            // zero-copy size.
            assertEquals(RECORDS.length, message.zeroCopySize());
        }
    }

    @Test
    void parsedRecordsAreReadLazilyFromTheParseBuffer() {
        FetchLogResponse response = new FetchLogResponse();
        response.addTablesResp().setTableId(1L).addBucketsResp().setBucketId(0).setRecords(RECORDS);
        ByteBuf buf = Unpooled.buffer();
        response.writeTo(buf);

        FetchLogResponse parsed = new FetchLogResponse();
        parsed.parseFrom(buf, buf.readableBytes());
        assertTrue(parsed.isLazilyParsed());
        PbFetchLogRespForBucket bucket = parsed.getTablesRespAt(0).getBucketsRespAt(0);
        // Records from a parsed message count as 0 here, unlike the record sources set directly in
        // the test above.
        assertEquals(0, bucket.zeroCopySize(), "parsed records are copied, not sent by reference");
        ByteBuf slice = bucket.getRecordsSlice();
        assertArrayEquals(RECORDS, bucket.getRecords());
        // The first payload byte is overwritten in the parse buffer after parsing, so any later
        // read that still sees 'R' is reading that buffer.
        buf.setByte(indexOf(buf, RECORDS), 'R');
        assertEquals('R', slice.getByte(0), "the slice shares the parse buffer");
        assertEquals('R', bucket.getRecords()[0]);
        // onWire is taken after the overwrite, so the equality shows that re-encoding reads the
        // modified parse buffer.
        byte[] onWire = new byte[buf.writerIndex()];
        buf.getBytes(0, onWire);
        assertArrayEquals(onWire, parsed.toByteArray(), "records are written from the parse buffer");
    }

    private static int indexOf(ByteBuf buf, byte[] part) {
        // Linear scan: ByteBuf.equals compares readable contents, so each window of the payload's
        // length is tested against the payload.
        for (int i = 0; i + part.length <= buf.writerIndex(); i++) {
            if (buf.slice(i, part.length).equals(Unpooled.wrappedBuffer(part))) {
                return i;
            }
        }
        throw new AssertionError("records not found in the buffer");
    }

    @Test
    void targetColumnsParseBothPackedAndUnpacked() {
        PutKvRequest packed = new PutKvRequest().setAcks(1).setTableId(5L).setTimeoutMs(100);
        // The values are set through the array setter and then round-tripped; 300 needs two varint
        // bytes, so the element sizes differ.
        packed.setTargetColumns(new int[] {1, 300});
        PutKvRequest fromPacked = roundTrip(packed, new PutKvRequest());
        assertArrayEquals(new int[] {1, 300}, fromPacked.getTargetColumns());

        ByteBuf buf = Unpooled.buffer();
        new PutKvRequest().setAcks(1).setTableId(5L).setTimeoutMs(100).writeTo(buf);
        ByteBufWritableOutput out = new ByteBufWritableOutput(buf);
        // Each element is written with its own field 4 varint tag, the unpacked form, after the
        // request's other fields.
        out.writeVarInt(4 << 3 | ProtoCodecUtils.WIRETYPE_VARINT);
        out.writeVarInt(1);
        out.writeVarInt(4 << 3 | ProtoCodecUtils.WIRETYPE_VARINT);
        out.writeVarInt(300);
        PutKvRequest fromUnpacked = new PutKvRequest();
        fromUnpacked.parseFrom(buf, buf.readableBytes());
        assertArrayEquals(new int[] {1, 300}, fromUnpacked.getTargetColumns());
    }

    @Test
    void copyFromCopiesEveryFieldAndClearLeavesOnlyNewContents() {
        FetchLogResponse full = new FetchLogResponse();
        PbFetchLogRespForTable table = full.addTablesResp().setTableId(9L);
        for (int b = 0; b < 2; b++) {
            PbFetchLogRespForBucket bucket =
                    table.addBucketsResp()
                            .setPartitionId(4L)
                            .setBucketId(b)
                            .setErrorCode(b)
                            .setErrorMessage("fehlgeschlagen ü")
                            .setHighWatermark(100L)
                            .setLogStartOffset(10L)
                            .setRecords(RECORDS);
            PbRemoteLogFetchInfo remote =
                    bucket.setRemoteLogFetchInfo()
                            .setRemoteLogTabletDir("/remote/dir")
                            .setPartitionName("p=1")
                            .setFirstStartPos(12);
            for (int s = 0; s < 2; s++) {
                remote.addRemoteLogSegment()
                        .setRemoteLogSegmentId("segment-" + s)
                        .setRemoteLogStartOffset(s * 10L)
                        .setRemoteLogEndOffset(s * 10L + 9)
                        .setSegmentSizeInBytes(1024);
            }
        }
        // Both the directly built message and its parsed, lazily read round-trip copy must give
        // identical bytes after copyFrom.
        FetchLogResponse copy = new FetchLogResponse().copyFrom(full);
        assertArrayEquals(full.toByteArray(), copy.toByteArray());

        FetchLogResponse parsedCopy = new FetchLogResponse().copyFrom(roundTrip(full, new FetchLogResponse()));
        assertArrayEquals(full.toByteArray(), parsedCopy.toByteArray());

        ProduceLogRequest reused = new ProduceLogRequest().setAcks(1).setTableId(1L).setTimeoutMs(1);
        reused.addBucketsReq().setPartitionId(3L).setBucketId(0).setRecords(RECORDS);
        reused.addBucketsReq().setBucketId(1).setRecords(RECORDS);
        reused.toByteArray(); // caches the sizes that clear() must drop
        reused.clear();
        // The reused request drops the partition id and the second bucket, so any leftover field
        // or stale cached size would change its bytes compared with a new request.
        reused.setAcks(-1).setTableId(2L).setTimeoutMs(5).addBucketsReq().setBucketId(7).setRecords(new byte[] {1});
        ProduceLogRequest fresh = new ProduceLogRequest().setAcks(-1).setTableId(2L).setTimeoutMs(5);
        fresh.addBucketsReq().setBucketId(7).setRecords(new byte[] {1});
        assertArrayEquals(fresh.toByteArray(), reused.toByteArray());
    }

    @Test
    void perBucketErrorIsReadThroughErrorMessage() {
        PutKvResponse response = new PutKvResponse();
        response.addBucketsResp().setBucketId(0);
        response.addBucketsResp().setBucketId(1).setErrorCode(12).setErrorMessage("délai dépassé");
        PutKvResponse parsed = roundTrip(response, new PutKvResponse());

        // Bucket responses are read through the ErrorMessage type; bucket 0 never set either
        // field, so both has-checks are false after the round trip.
        ErrorMessage ok = parsed.getBucketsRespAt(0);
        ErrorMessage failed = parsed.getBucketsRespAt(1);
        assertFalse(ok.hasErrorCode());
        assertFalse(ok.hasErrorMessage());
        assertEquals(12, failed.getErrorCode());
        assertEquals("délai dépassé", failed.getErrorMessage());
        // The clear methods chain, and clearing both fields leaves no error state behind.
        failed.clearErrorCode().clearErrorMessage();
        assertFalse(failed.hasErrorCode() || failed.hasErrorMessage());
    }

    @Test
    void readStringLeavesTheReaderIndexAlone() {
        ByteBuf buf = Unpooled.copiedBuffer("xxgrüße", StandardCharsets.UTF_8);
        buf.skipBytes(1);
        // "xx" occupies bytes 0 and 1, so "grüße" starts at absolute index 2 and takes 7 UTF-8
        // bytes, because ü and ß take two each.
        assertEquals("grüße", ProtoCodecUtils.readString(buf, 2, ProtoCodecUtils.computeStringUTF8Size("grüße")));
        // The reader index stays at 1 from the skip, which shows readString reads at an absolute
        // index.
        assertEquals(1, buf.readerIndex());
    }
}
