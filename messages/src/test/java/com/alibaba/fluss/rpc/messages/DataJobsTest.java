/*
 * Checks that the data-path request and response messages come back unchanged from
 * RoundTrip.roundTrip, which gets a filled message plus a fresh empty instance of the same type.
 * Each test fills nested per-table and per-bucket entries through add and set chains, then reads
 * every field back through its indexed getter, its list getter and, for byte fields, its size
 * getter and slice view. The values are picked to catch loss: ids above 255, longs beyond the int
 * range, non-ASCII text, empty byte arrays, and zero or false values that must still show as
 * present. One test reuses a message after clear to check that earlier contents are not sent
 * again.
 */
package com.alibaba.fluss.rpc.messages;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Round trips of the data-path jobs: producing and fetching log records, putting and looking up
 * key-value data, limit scans, listing offsets and initialising a writer.
 */
class DataJobsTest {

    /**
     * Builds a deterministic payload so each test can rebuild the exact expected bytes later
     * instead of keeping the array. Element i is seed + 7*i cut to a byte, so bytes(3, 1) gives
     * {1, 8, 15}. Larger values wrap: with seed 3, index 18 gives 129, which is stored as -127, so
     * long payloads also hold negative bytes. A length of 0 gives an empty array.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (seed + i * 7);
        }
        return b;
    }

    @Test
    void produceLog() {
        byte[] records0 = bytes(200, 3);
        // A UTF-8 payload of multi-byte characters, whose byte length differs from its character
        // count, so the size checks below use records1.length rather than a fixed number.
        byte[] records1 = "记录-é".getBytes(StandardCharsets.UTF_8);
        ProduceLogRequest request = new ProduceLogRequest().setAcks(-1).setTableId(150001L);
        request.setTimeoutMs(30000);
        // Each addBucketsReq call appends a new bucket entry and returns it for chaining, so two
        // calls give two entries in call order.
        request.addBucketsReq().setPartitionId(7L).setBucketId(1).setRecords(records0);
        // 1L << 40 is above the int range, so this checks that the partition id is kept as a full
        // long; bucket id 300 is above 255.
        request.addBucketsReq().setPartitionId(1L << 40).setBucketId(300).setRecords(records1);

        // The result is a separate message filled from the original, so every assertion below
        // reads the copy, not the object that was built.
        ProduceLogRequest req = RoundTrip.roundTrip(request, new ProduceLogRequest());
        assertEquals(-1, req.getAcks());
        assertEquals(150001L, req.getTableId());
        assertEquals(30000, req.getTimeoutMs());
        // Both the count getter and the list size are checked, so the two ways of reading the
        // repeated field must agree.
        assertEquals(2, req.getBucketsReqsCount());
        assertEquals(2, req.getBucketsReqsList().size());
        PbProduceLogReqForBucket b0 = req.getBucketsReqAt(0);
        assertEquals(7L, b0.getPartitionId());
        assertEquals(1, b0.getBucketId());
        assertEquals(200, b0.getRecordsSize());
        assertArrayEquals(records0, b0.getRecords());
        // The slice view must expose exactly the 200 record bytes, no more, so it must not extend
        // into the bytes of the next field or entry.
        assertEquals(200, b0.getRecordsSlice().readableBytes());
        PbProduceLogReqForBucket b1 = req.getBucketsReqsList().get(1);
        assertEquals(1L << 40, b1.getPartitionId());
        assertEquals(300, b1.getBucketId());
        assertArrayEquals(records1, b1.getRecords());
        assertEquals(records1.length, b1.getRecordsSlice().readableBytes());

        ProduceLogResponse response = new ProduceLogResponse();
        // An error code of 0 is set on purpose so that hasErrorCode below shows a zero value still
        // counts as present.
        response.addBucketsResp().setPartitionId(7L).setBucketId(1).setErrorCode(0)
                .setErrorMessage("ok");
        response.addBucketsResp().setPartitionId(8L).setBucketId(300).setErrorCode(45)
                .setErrorMessage("表 tablé 不存在");

        // Both response entries carry a message; the second mixes scripts so that string fields
        // are checked with multi-byte UTF-8.
        ProduceLogResponse resp = RoundTrip.roundTrip(response, new ProduceLogResponse());
        assertEquals(2, resp.getBucketsRespsCount());
        PbProduceLogRespForBucket r0 = resp.getBucketsRespAt(0);
        assertEquals(7L, r0.getPartitionId());
        assertEquals(1, r0.getBucketId());
        assertTrue(r0.hasErrorCode());
        assertEquals(0, r0.getErrorCode());
        assertEquals("ok", r0.getErrorMessage());
        PbProduceLogRespForBucket r1 = resp.getBucketsRespsList().get(1);
        assertEquals(8L, r1.getPartitionId());
        assertEquals(300, r1.getBucketId());
        assertEquals(45, r1.getErrorCode());
        assertEquals("表 tablé 不存在", r1.getErrorMessage());
    }

    @Test
    void produceLogResponseReusedAfterClearSendsOnlyTheNewContents() {
        // The first contents, including an error message, are set and serialized before clear, so
        // any leftover state from that first pass would show up in the second result.
        ProduceLogResponse response = new ProduceLogResponse();
        response.addBucketsResp().setBucketId(1).setErrorCode(0);
        response.addBucketsResp().setBucketId(2).setErrorCode(45).setErrorMessage("busy");
        // Serializing before clear makes the message go through a full encode with the old
        // contents, which the later assertions must not see.
        response.toByteArray();
        // After clear the two earlier bucket entries must be gone; the count of 2 below, not 4,
        // proves it.
        response.clear();
        PbProduceLogRespForBucket done = new PbProduceLogRespForBucket().setBucketId(9);
        // Adds an entry built outside the message; only its bucket id is set, so the copy must
        // report no error code for it.
        response.addAllBucketsResps(List.of(done));
        // Mixes both ways of adding entries, so the order check below covers addAllBucketsResps
        // followed by addBucketsResp.
        PbProduceLogRespForBucket failed = response.addBucketsResp().setBucketId(10);
        failed.setErrorCode(7).setErrorMessage("not the leader");
        // totalSize runs while the error message is still set; clearing it afterwards then checks
        // that the size computed earlier does not bring the cleared message back into the output.
        failed.totalSize();
        failed.clearErrorMessage();

        ProduceLogResponse resp = RoundTrip.roundTrip(response, new ProduceLogResponse());
        assertEquals(2, resp.getBucketsRespsCount());
        assertEquals(9, resp.getBucketsRespAt(0).getBucketId());
        assertFalse(resp.getBucketsRespAt(0).hasErrorCode());
        assertEquals(10, resp.getBucketsRespAt(1).getBucketId());
        assertEquals(7, resp.getBucketsRespAt(1).getErrorCode());
        // The error code stays present while the cleared message is absent, so clearErrorMessage
        // must remove only its own field.
        assertFalse(resp.getBucketsRespAt(1).hasErrorMessage());
    }

    @Test
    void fetchLog() {
        // A negative follower id is used so that a signed int field is checked with a value below
        // zero.
        FetchLogRequest request = new FetchLogRequest().setFollowerServerId(-1);
        request.setMaxBytes(1 << 24);
        PbFetchLogReqForTable t0 = request.addTablesReq().setTableId(11L);
        t0.setProjectionPushdownEnabled(true);
        // Projected fields are added one at a time here and set as a whole array for the second
        // table, so both ways of filling the repeated int field are checked.
        t0.addProjectedField(0);
        t0.addProjectedField(300);
        t0.addProjectedField(2);
        t0.addBucketsReq().setPartitionId(5L).setBucketId(1).setFetchOffset(0L)
                .setMaxFetchBytes(1024);
        // 1L << 35 is beyond the int range, so the fetch offset must be carried as a full long.
        t0.addBucketsReq().setPartitionId(6L).setBucketId(2).setFetchOffset(1L << 35)
                .setMaxFetchBytes(2048);
        PbFetchLogReqForTable t1 = request.addTablesReq().setTableId(12L);
        // Projection is set to false on purpose: the assertions below expect
        // hasProjectionPushdownEnabled to be true while the value is false, so an explicit false
        // must survive as present.
        t1.setProjectionPushdownEnabled(false).setProjectedFields(new int[] {4, 5});
        t1.addBucketsReq().setPartitionId(9L).setBucketId(3).setFetchOffset(77L)
                .setMaxFetchBytes(10);
        t1.addBucketsReq().setPartitionId(10L).setBucketId(4).setFetchOffset(78L)
                .setMaxFetchBytes(20);

        FetchLogRequest req = RoundTrip.roundTrip(request, new FetchLogRequest());
        assertEquals(-1, req.getFollowerServerId());
        assertEquals(1 << 24, req.getMaxBytes());
        assertEquals(2, req.getTablesReqsCount());
        PbFetchLogReqForTable pt0 = req.getTablesReqAt(0);
        assertEquals(11L, pt0.getTableId());
        assertTrue(pt0.isProjectionPushdownEnabled());
        assertEquals(3, pt0.getProjectedFieldsCount());
        assertEquals(300, pt0.getProjectedFieldAt(1));
        // The order 0, 300, 2 is not sorted, so the array check also proves the insertion order is
        // kept.
        assertArrayEquals(new int[] {0, 300, 2}, pt0.getProjectedFields());
        assertEquals(2, pt0.getBucketsReqsCount());
        PbFetchLogReqForBucket pb0 = pt0.getBucketsReqAt(0);
        assertEquals(5L, pb0.getPartitionId());
        assertEquals(1, pb0.getBucketId());
        assertEquals(0L, pb0.getFetchOffset());
        assertEquals(1024, pb0.getMaxFetchBytes());
        PbFetchLogReqForBucket pb1 = pt0.getBucketsReqsList().get(1);
        assertEquals(6L, pb1.getPartitionId());
        assertEquals(2, pb1.getBucketId());
        assertEquals(1L << 35, pb1.getFetchOffset());
        assertEquals(2048, pb1.getMaxFetchBytes());
        PbFetchLogReqForTable pt1 = req.getTablesReqsList().get(1);
        assertEquals(12L, pt1.getTableId());
        assertTrue(pt1.hasProjectionPushdownEnabled());
        assertFalse(pt1.isProjectionPushdownEnabled());
        assertArrayEquals(new int[] {4, 5}, pt1.getProjectedFields());
        assertEquals(2, pt1.getBucketsReqsCount());
        assertEquals(9L, pt1.getBucketsReqAt(0).getPartitionId());
        assertEquals(3, pt1.getBucketsReqAt(0).getBucketId());
        assertEquals(77L, pt1.getBucketsReqAt(0).getFetchOffset());
        assertEquals(10, pt1.getBucketsReqAt(0).getMaxFetchBytes());
        assertEquals(10L, pt1.getBucketsReqAt(1).getPartitionId());
        assertEquals(4, pt1.getBucketsReqAt(1).getBucketId());
        assertEquals(78L, pt1.getBucketsReqAt(1).getFetchOffset());
        assertEquals(20, pt1.getBucketsReqAt(1).getMaxFetchBytes());

        // Record payloads of 300 and 5 bytes, rebuilt from their seeds only where needed; the loop
        // below rebuilds its own payloads with bytes(2 + i, i).
        byte[] records0 = bytes(300, 1);
        byte[] records1 = bytes(5, 9);
        FetchLogResponse response = new FetchLogResponse();
        PbFetchLogRespForTable rt0 = response.addTablesResp().setTableId(11L);
        PbFetchLogRespForBucket rb0 = rt0.addBucketsResp().setPartitionId(5L).setBucketId(1);
        rb0.setErrorCode(0).setErrorMessage("none");
        rb0.setHighWatermark(1000L).setLogStartOffset(10L).setRecords(records0);
        // The no-argument setRemoteLogFetchInfo returns a nested message held by the bucket, and
        // it is filled in place; the second bucket instead passes a separately built instance, so
        // both ways are checked.
        PbRemoteLogFetchInfo info0 = rb0.setRemoteLogFetchInfo();
        info0.setRemoteLogTabletDir("/远程/tablé").setPartitionName("p=2024");
        info0.setFirstStartPos(128);
        // The segment id uses non-ASCII text so that nested strings two levels down are checked as
        // UTF-8 too.
        info0.addRemoteLogSegment().setRemoteLogSegmentId("段-1").setRemoteLogStartOffset(0L)
                .setRemoteLogEndOffset(99L).setSegmentSizeInBytes(4096);
        // The end offset 1L << 33 is above the int range, and the segment size 1 << 20 is a large
        // int, so both widths are checked inside the nested list.
        info0.addRemoteLogSegment().setRemoteLogSegmentId("seg-2").setRemoteLogStartOffset(100L)
                .setRemoteLogEndOffset(1L << 33).setSegmentSizeInBytes(1 << 20);
        PbFetchLogRespForBucket rb1 = rt0.addBucketsResp().setPartitionId(6L).setBucketId(2);
        rb1.setErrorCode(7).setErrorMessage("数据库 error");
        rb1.setHighWatermark(2000L).setLogStartOffset(20L).setRecords(records1);
        PbRemoteLogFetchInfo info1 = new PbRemoteLogFetchInfo().setRemoteLogTabletDir("/r/1");
        info1.setPartitionName("p1").setFirstStartPos(0);
        info1.addRemoteLogSegment().setRemoteLogSegmentId("a").setRemoteLogStartOffset(1L)
                .setRemoteLogEndOffset(2L).setSegmentSizeInBytes(3);
        info1.addRemoteLogSegment().setRemoteLogSegmentId("b").setRemoteLogStartOffset(4L)
                .setRemoteLogEndOffset(5L).setSegmentSizeInBytes(6);
        // info1 is fully filled, including its two segments, before it is attached to rb1, so the
        // copy must hold everything set on it up to that point.
        rb1.setRemoteLogFetchInfo(info1);
        PbFetchLogRespForTable rt1 = response.addTablesResp().setTableId(12L);
        // Two buckets for table 12 are built with every field offset by i, so no two entries share
        // a value and a mix-up between them would fail the mirrored loop below.
        for (int i = 0; i < 2; i++) {
            PbFetchLogRespForBucket rb = rt1.addBucketsResp().setPartitionId(9L + i);
            rb.setBucketId(3 + i).setErrorCode(1 + i).setErrorMessage("e" + i);
            // Payload lengths are 2 and 3 with seeds 0 and 1, giving {0, 7} and {1, 8, 15}.
            rb.setHighWatermark(500L + i).setLogStartOffset(50L + i).setRecords(bytes(2 + i, i));
            PbRemoteLogFetchInfo info = rb.setRemoteLogFetchInfo().setRemoteLogTabletDir("/t" + i);
            info.setPartitionName("q" + i).setFirstStartPos(60 + i);
            info.addRemoteLogSegment().setRemoteLogSegmentId("s" + i)
                    .setRemoteLogStartOffset(70L + i).setRemoteLogEndOffset(80L + i)
                    .setSegmentSizeInBytes(90 + i);
            info.addRemoteLogSegment().setRemoteLogSegmentId("u" + i)
                    .setRemoteLogStartOffset(71L + i).setRemoteLogEndOffset(81L + i)
                    .setSegmentSizeInBytes(91 + i);
        }

        FetchLogResponse resp = RoundTrip.roundTrip(response, new FetchLogResponse());
        assertEquals(2, resp.getTablesRespsCount());
        PbFetchLogRespForTable p0 = resp.getTablesRespAt(0);
        assertEquals(11L, p0.getTableId());
        assertEquals(2, p0.getBucketsRespsCount());
        PbFetchLogRespForBucket q0 = p0.getBucketsRespAt(0);
        assertEquals(5L, q0.getPartitionId());
        assertEquals(1, q0.getBucketId());
        assertEquals(0, q0.getErrorCode());
        assertEquals("none", q0.getErrorMessage());
        assertEquals(1000L, q0.getHighWatermark());
        assertEquals(10L, q0.getLogStartOffset());
        assertEquals(300, q0.getRecordsSize());
        assertArrayEquals(records0, q0.getRecords());
        // The readable size of the slice must equal the 300-byte payload, which matches
        // getRecordsSize above.
        assertEquals(300, q0.getRecordsSlice().readableBytes());
        PbRemoteLogFetchInfo qi0 = q0.getRemoteLogFetchInfo();
        assertEquals("/远程/tablé", qi0.getRemoteLogTabletDir());
        assertEquals("p=2024", qi0.getPartitionName());
        assertEquals(128, qi0.getFirstStartPos());
        assertEquals(2, qi0.getRemoteLogSegmentsCount());
        PbRemoteLogSegment s0 = qi0.getRemoteLogSegmentAt(0);
        assertEquals("段-1", s0.getRemoteLogSegmentId());
        assertEquals(0L, s0.getRemoteLogStartOffset());
        assertEquals(99L, s0.getRemoteLogEndOffset());
        assertEquals(4096, s0.getSegmentSizeInBytes());
        PbRemoteLogSegment s1 = qi0.getRemoteLogSegmentsList().get(1);
        assertEquals("seg-2", s1.getRemoteLogSegmentId());
        assertEquals(100L, s1.getRemoteLogStartOffset());
        assertEquals(1L << 33, s1.getRemoteLogEndOffset());
        assertEquals(1 << 20, s1.getSegmentSizeInBytes());
        PbFetchLogRespForBucket q1 = p0.getBucketsRespsList().get(1);
        assertEquals(6L, q1.getPartitionId());
        assertEquals(2, q1.getBucketId());
        assertEquals(7, q1.getErrorCode());
        assertEquals("数据库 error", q1.getErrorMessage());
        assertEquals(2000L, q1.getHighWatermark());
        assertEquals(20L, q1.getLogStartOffset());
        assertArrayEquals(records1, q1.getRecords());
        PbRemoteLogFetchInfo qi1 = q1.getRemoteLogFetchInfo();
        assertEquals("/r/1", qi1.getRemoteLogTabletDir());
        assertEquals("p1", qi1.getPartitionName());
        assertEquals(0, qi1.getFirstStartPos());
        assertEquals(2, qi1.getRemoteLogSegmentsCount());
        assertEquals("a", qi1.getRemoteLogSegmentAt(0).getRemoteLogSegmentId());
        assertEquals(1L, qi1.getRemoteLogSegmentAt(0).getRemoteLogStartOffset());
        assertEquals(2L, qi1.getRemoteLogSegmentAt(0).getRemoteLogEndOffset());
        assertEquals(3, qi1.getRemoteLogSegmentAt(0).getSegmentSizeInBytes());
        assertEquals("b", qi1.getRemoteLogSegmentAt(1).getRemoteLogSegmentId());
        assertEquals(4L, qi1.getRemoteLogSegmentAt(1).getRemoteLogStartOffset());
        assertEquals(5L, qi1.getRemoteLogSegmentAt(1).getRemoteLogEndOffset());
        assertEquals(6, qi1.getRemoteLogSegmentAt(1).getSegmentSizeInBytes());
        PbFetchLogRespForTable p1 = resp.getTablesRespsList().get(1);
        assertEquals(12L, p1.getTableId());
        assertEquals(2, p1.getBucketsRespsCount());
        // This mirrors the build loop; bytes(2 + i, i) is called again because the helper is
        // deterministic and returns equal arrays for equal arguments.
        for (int i = 0; i < 2; i++) {
            PbFetchLogRespForBucket q = p1.getBucketsRespAt(i);
            assertEquals(9L + i, q.getPartitionId());
            assertEquals(3 + i, q.getBucketId());
            assertEquals(1 + i, q.getErrorCode());
            assertEquals("e" + i, q.getErrorMessage());
            assertEquals(500L + i, q.getHighWatermark());
            assertEquals(50L + i, q.getLogStartOffset());
            assertArrayEquals(bytes(2 + i, i), q.getRecords());
            PbRemoteLogFetchInfo qi = q.getRemoteLogFetchInfo();
            assertEquals("/t" + i, qi.getRemoteLogTabletDir());
            assertEquals("q" + i, qi.getPartitionName());
            assertEquals(60 + i, qi.getFirstStartPos());
            assertEquals(2, qi.getRemoteLogSegmentsCount());
            assertEquals("s" + i, qi.getRemoteLogSegmentAt(0).getRemoteLogSegmentId());
            assertEquals(70L + i, qi.getRemoteLogSegmentAt(0).getRemoteLogStartOffset());
            assertEquals(80L + i, qi.getRemoteLogSegmentAt(0).getRemoteLogEndOffset());
            assertEquals(90 + i, qi.getRemoteLogSegmentAt(0).getSegmentSizeInBytes());
            assertEquals("u" + i, qi.getRemoteLogSegmentAt(1).getRemoteLogSegmentId());
            assertEquals(71L + i, qi.getRemoteLogSegmentAt(1).getRemoteLogStartOffset());
            assertEquals(81L + i, qi.getRemoteLogSegmentAt(1).getRemoteLogEndOffset());
            assertEquals(91 + i, qi.getRemoteLogSegmentAt(1).getSegmentSizeInBytes());
        }
    }

    @Test
    void putKv() {
        byte[] records0 = bytes(130, 5);
        byte[] records1 = "键值-数据".getBytes(StandardCharsets.UTF_8);
        // Table id 1L << 33 is beyond the int range, and a timeout of 500 is above 255.
        PutKvRequest request = new PutKvRequest().setAcks(1).setTableId(1L << 33).setTimeoutMs(500);
        request.addTargetColumn(0);
        request.addTargetColumn(300);
        request.addTargetColumn(3);
        request.addTargetColumn(4);
        // 1 << 20 is the largest target column, checked at index 4 below to confirm that values of
        // every size keep their order.
        request.addTargetColumn(1 << 20);
        request.addBucketsReq().setPartitionId(2L).setBucketId(5).setRecords(records0);
        request.addBucketsReq().setPartitionId(3L).setBucketId(6).setRecords(records1);

        PutKvRequest req = RoundTrip.roundTrip(request, new PutKvRequest());
        assertEquals(1, req.getAcks());
        assertEquals(1L << 33, req.getTableId());
        assertEquals(500, req.getTimeoutMs());
        assertEquals(5, req.getTargetColumnsCount());
        assertEquals(300, req.getTargetColumnAt(1));
        assertEquals(1 << 20, req.getTargetColumnAt(4));
        // The full array must match the five additions in insertion order, not sorted, since 300
        // comes before 3.
        assertArrayEquals(new int[] {0, 300, 3, 4, 1 << 20}, req.getTargetColumns());
        assertEquals(2, req.getBucketsReqsCount());
        PbPutKvReqForBucket b0 = req.getBucketsReqAt(0);
        assertEquals(2L, b0.getPartitionId());
        assertEquals(5, b0.getBucketId());
        assertEquals(130, b0.getRecordsSize());
        assertArrayEquals(records0, b0.getRecords());
        // The slice for the 130-byte payload must have exactly 130 readable bytes.
        assertEquals(130, b0.getRecordsSlice().readableBytes());
        PbPutKvReqForBucket b1 = req.getBucketsReqsList().get(1);
        assertEquals(3L, b1.getPartitionId());
        assertEquals(6, b1.getBucketId());
        assertArrayEquals(records1, b1.getRecords());

        PutKvResponse response = new PutKvResponse();
        // The success message is non-ASCII text, so string fields on a zero error code are checked
        // too.
        response.addBucketsResp().setPartitionId(2L).setBucketId(5).setErrorCode(0)
                .setErrorMessage("成功");
        response.addBucketsResp().setPartitionId(3L).setBucketId(6).setErrorCode(33)
                .setErrorMessage("tablé busy");

        PutKvResponse resp = RoundTrip.roundTrip(response, new PutKvResponse());
        assertEquals(2, resp.getBucketsRespsCount());
        PbPutKvRespForBucket r0 = resp.getBucketsRespAt(0);
        assertEquals(2L, r0.getPartitionId());
        assertEquals(5, r0.getBucketId());
        assertEquals(0, r0.getErrorCode());
        assertEquals("成功", r0.getErrorMessage());
        PbPutKvRespForBucket r1 = resp.getBucketsRespsList().get(1);
        assertEquals(3L, r1.getPartitionId());
        assertEquals(6, r1.getBucketId());
        assertEquals(33, r1.getErrorCode());
        assertEquals("tablé busy", r1.getErrorMessage());
    }

    /**
     * Covers a target-column list first set to an empty array and then appended to.
     */
    @Test
    void putKvTargetColumnsCanBeAddedAfterAnEmptySet() {
        PutKvRequest request = new PutKvRequest().setAcks(1).setTableId(4L).setTimeoutMs(500);
        // Setting an empty array must leave the field able to grow; the later addTargetColumn must
        // still append.
        request.setTargetColumns(new int[0]);
        request.addTargetColumn(2);
        PutKvRequest req = RoundTrip.roundTrip(request, new PutKvRequest());
        // The copy must hold exactly the one added column, so neither the empty set nor the append
        // may drop or duplicate it.
        assertArrayEquals(new int[] {2}, req.getTargetColumns());
    }

    @Test
    void lookup() {
        byte[] key0 = bytes(3, 1);
        byte[] key1 = bytes(140, 2);
        byte[] key2 = "键".getBytes(StandardCharsets.UTF_8);
        // An empty key is included on purpose, so a zero-length repeated byte entry must keep its
        // place in the list and report size 0.
        byte[] key3 = new byte[0];
        LookupRequest request = new LookupRequest().setTableId(42L);
        PbLookupReqForBucket rb0 = request.addBucketsReq().setPartitionId(1L).setBucketId(3);
        // Keys of 3 and 140 bytes in one bucket check that entries of different sizes keep their
        // own lengths within a repeated bytes field.
        rb0.addKey(key0);
        rb0.addKey(key1);
        PbLookupReqForBucket rb1 = request.addBucketsReq().setPartitionId(2L).setBucketId(5);
        rb1.addKey(key2);
        rb1.addKey(key3);

        LookupRequest req = RoundTrip.roundTrip(request, new LookupRequest());
        assertEquals(42L, req.getTableId());
        assertEquals(2, req.getBucketsReqsCount());
        PbLookupReqForBucket b0 = req.getBucketsReqAt(0);
        assertEquals(1L, b0.getPartitionId());
        assertEquals(3, b0.getBucketId());
        assertEquals(2, b0.getKeysCount());
        assertEquals(3, b0.getKeySizeAt(0));
        assertArrayEquals(key0, b0.getKeyAt(0));
        assertEquals(140, b0.getKeySizeAt(1));
        assertArrayEquals(key1, b0.getKeyAt(1));
        PbLookupReqForBucket b1 = req.getBucketsReqsList().get(1);
        assertEquals(2L, b1.getPartitionId());
        assertEquals(5, b1.getBucketId());
        assertEquals(2, b1.getKeysCount());
        assertArrayEquals(key2, b1.getKeyAt(0));
        // The empty key at index 1 must still be counted in the key count of 2 and read back as a
        // zero-length array.
        assertEquals(0, b1.getKeySizeAt(1));
        assertArrayEquals(key3, b1.getKeyAt(1));

        byte[] value0 = bytes(4, 8);
        byte[] value1 = "值-tablé".getBytes(StandardCharsets.UTF_8);
        LookupResponse response = new LookupResponse();
        PbLookupRespForBucket r0 = response.addBucketsResp().setPartitionId(1L).setBucketId(3);
        r0.setErrorCode(0).setErrorMessage("查找");
        // addValue appends a nested value message that is filled in place; each bucket gets two
        // values.
        r0.addValue().setValues(value0);
        r0.addValue().setValues(value1);
        PbLookupRespForBucket r1 = response.addBucketsResp().setPartitionId(2L).setBucketId(5);
        r1.setErrorCode(12).setErrorMessage("miss");
        r1.addValue().setValues(bytes(200, 4));
        // An empty values array is stored in the last entry; the assertions below expect it to
        // report hasValues as true, so empty bytes still count as set.
        r1.addValue().setValues(new byte[0]);

        LookupResponse resp = RoundTrip.roundTrip(response, new LookupResponse());
        assertEquals(2, resp.getBucketsRespsCount());
        PbLookupRespForBucket p0 = resp.getBucketsRespAt(0);
        assertEquals(1L, p0.getPartitionId());
        assertEquals(3, p0.getBucketId());
        assertEquals(0, p0.getErrorCode());
        assertEquals("查找", p0.getErrorMessage());
        assertEquals(2, p0.getValuesCount());
        assertArrayEquals(value0, p0.getValueAt(0).getValues());
        // getValuesSize must equal the UTF-8 byte length of value1, not its character count.
        assertEquals(value1.length, p0.getValueAt(1).getValuesSize());
        assertArrayEquals(value1, p0.getValuesList().get(1).getValues());
        PbLookupRespForBucket p1 = resp.getBucketsRespsList().get(1);
        assertEquals(2L, p1.getPartitionId());
        assertEquals(5, p1.getBucketId());
        assertEquals(12, p1.getErrorCode());
        assertEquals("miss", p1.getErrorMessage());
        assertEquals(2, p1.getValuesCount());
        // bytes(200, 4) is rebuilt here; its values wrap past 127, so negative bytes are also
        // checked.
        assertArrayEquals(bytes(200, 4), p1.getValueAt(0).getValues());
        assertTrue(p1.getValueAt(1).hasValues());
        assertArrayEquals(new byte[0], p1.getValueAt(1).getValues());
    }

    @Test
    void limitScan() {
        // Table id 1L << 36 is beyond the int range; all four scalar fields are set and then read
        // back.
        LimitScanRequest request = new LimitScanRequest().setTableId(1L << 36).setPartitionId(17L);
        request.setBucketId(3).setLimit(1000);

        LimitScanRequest req = RoundTrip.roundTrip(request, new LimitScanRequest());
        assertEquals(1L << 36, req.getTableId());
        assertEquals(17L, req.getPartitionId());
        assertEquals(3, req.getBucketId());
        assertEquals(1000, req.getLimit());
    }

    @Test
    void listOffsets() {
        ListOffsetsRequest request = new ListOffsetsRequest().setFollowerServerId(-1);
        request.setOffsetType(2).setTableId(99L).setPartitionId(4L);
        // A millisecond-scale timestamp that needs more than 32 bits, so the start timestamp must
        // be kept as a long.
        request.setStartTimestamp(1700000000000L);
        // Five bucket ids are added one by one, with 300 out of order, so the array check below
        // confirms insertion order and a value above 255.
        request.addBucketId(0);
        request.addBucketId(300);
        request.addBucketId(7);
        request.addBucketId(8);
        request.addBucketId(9);

        ListOffsetsRequest req = RoundTrip.roundTrip(request, new ListOffsetsRequest());
        assertEquals(-1, req.getFollowerServerId());
        assertEquals(2, req.getOffsetType());
        assertEquals(99L, req.getTableId());
        assertEquals(4L, req.getPartitionId());
        assertEquals(1700000000000L, req.getStartTimestamp());
        assertEquals(5, req.getBucketIdsCount());
        assertEquals(300, req.getBucketIdAt(1));
        assertEquals(9, req.getBucketIdAt(4));
        assertArrayEquals(new int[] {0, 300, 7, 8, 9}, req.getBucketIds());

        ListOffsetsResponse response = new ListOffsetsResponse();
        response.addBucketsResp().setBucketId(1).setErrorCode(0).setErrorMessage("偏移")
                .setOffset(1L << 40);
        // An offset of 0 is set on purpose; hasOffset must report it present even though it is
        // zero.
        response.addBucketsResp().setBucketId(300).setErrorCode(5).setErrorMessage("tablé")
                .setOffset(0L);

        ListOffsetsResponse resp = RoundTrip.roundTrip(response, new ListOffsetsResponse());
        assertEquals(2, resp.getBucketsRespsCount());
        PbListOffsetsRespForBucket r0 = resp.getBucketsRespAt(0);
        assertEquals(1, r0.getBucketId());
        assertEquals(0, r0.getErrorCode());
        assertEquals("偏移", r0.getErrorMessage());
        assertEquals(1L << 40, r0.getOffset());
        PbListOffsetsRespForBucket r1 = resp.getBucketsRespsList().get(1);
        assertEquals(300, r1.getBucketId());
        assertEquals(5, r1.getErrorCode());
        assertEquals("tablé", r1.getErrorMessage());
        assertTrue(r1.hasOffset());
        assertEquals(0L, r1.getOffset());
    }

    @Test
    void initWriter() {
        InitWriterRequest request = new InitWriterRequest();
        // Two table paths are appended, the first with non-ASCII database and table names, so
        // nested string pairs are checked in order.
        request.addTablePath().setDatabaseName("数据库").setTableName("tablé");
        request.addTablePath().setDatabaseName("db").setTableName("orders");

        InitWriterRequest req = RoundTrip.roundTrip(request, new InitWriterRequest());
        assertEquals(2, req.getTablePathsCount());
        assertEquals("数据库", req.getTablePathAt(0).getDatabaseName());
        assertEquals("tablé", req.getTablePathAt(0).getTableName());
        assertEquals("db", req.getTablePathsList().get(1).getDatabaseName());
        assertEquals("orders", req.getTablePathsList().get(1).getTableName());

        // Writer id 1L << 50 needs far more than 32 bits, so the response must carry it as a full
        // long.
        InitWriterResponse response = new InitWriterResponse().setWriterId(1L << 50);

        InitWriterResponse resp = RoundTrip.roundTrip(response, new InitWriterResponse());
        assertEquals(1L << 50, resp.getWriterId());
    }
}
