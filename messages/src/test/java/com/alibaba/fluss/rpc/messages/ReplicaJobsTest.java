/*
 * Sends the replica requests and their responses through RoundTrip.roundTrip, each time pairing a
 * populated message with a fresh empty one and asserting every field on the returned object.
 * Repeated messages are built in nested loops whose counters feed every field, so each table,
 * bucket and list element carries distinct values and any reordering or cross-linking fails an
 * equality check. Repeated int fields such as ISR and replica lists are read by count, by index
 * and as an int array; repeated message fields are read by index and by list, with assertSame
 * proving both views give the same object. Responses with no fields set must come back with total
 * size zero.
 */
package com.alibaba.fluss.rpc.messages;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Round trips of the replica jobs: ISR adjustment, leader and ISR notification, replica stop, kv
 * snapshot commit and offset notification, remote log manifest commit and offset notification.
 */
class ReplicaJobsTest {

    @Test
    void adjustIsr() {
        AdjustIsrRequest request = new AdjustIsrRequest().setServerId(7);
        for (int t = 0; t < 2; t++) {
            // Table ids start at 1L << 40 (1099511627776), so both table ids need the full 64-bit
            // long.
            PbAdjustIsrReqForTable table = request.addTablesReq().setTableId((1L << 40) + t);
            for (int b = 0; b < 2; b++) {
                // Each value mixes t and b so no two buckets match; for t = 1 and b = 0 the
                // partition id is 5_000_000_010, the leader epoch 11, the coordinator epoch 22 and
                // the bucket epoch 31.
                PbAdjustIsrReqForBucket bucket =
                        table.addBucketsReq()
                                .setPartitionId(5_000_000_000L + 10 * t + b)
                                .setBucketId(200 + b)
                                .setLeaderEpoch(11 + b)
                                .setCoordinatorEpoch(21 + t)
                                .setBucketEpoch(31 + b);
                // The new ISR list holds three ints in order; 300 + b is above 255 and 70_000 + t
                // above 65535, so small and wide values share one list.
                bucket.addNewIsr(1);
                bucket.addNewIsr(300 + b);
                bucket.addNewIsr(70_000 + t);
            }
        }
        // The returned object replaces the request for all checks below, and the loops repeat the
        // same formulas so each expected value is derived exactly as it was set.
        AdjustIsrRequest req = RoundTrip.roundTrip(request, new AdjustIsrRequest());
        assertTrue(req.hasServerId());
        assertEquals(7, req.getServerId());
        assertEquals(2, req.getTablesReqsCount());
        assertEquals(2, req.getTablesReqsList().size());
        for (int t = 0; t < 2; t++) {
            PbAdjustIsrReqForTable table = req.getTablesReqAt(t);
            // assertSame requires the indexed getter and the list getter to hand back one and the
            // same entry object, not equal copies.
            assertSame(table, req.getTablesReqsList().get(t));
            assertTrue(table.hasTableId());
            assertEquals((1L << 40) + t, table.getTableId());
            assertEquals(2, table.getBucketsReqsCount());
            assertEquals(2, table.getBucketsReqsList().size());
            // Buckets of table t are read at index b, so a bucket attached to the wrong table
            // would fail on the partition id, which includes 10 * t.
            for (int b = 0; b < 2; b++) {
                PbAdjustIsrReqForBucket bucket = table.getBucketsReqAt(b);
                assertSame(bucket, table.getBucketsReqsList().get(b));
                assertTrue(bucket.hasPartitionId());
                assertEquals(5_000_000_000L + 10 * t + b, bucket.getPartitionId());
                assertTrue(bucket.hasBucketId());
                assertEquals(200 + b, bucket.getBucketId());
                assertTrue(bucket.hasLeaderEpoch());
                assertEquals(11 + b, bucket.getLeaderEpoch());
                assertTrue(bucket.hasCoordinatorEpoch());
                assertEquals(21 + t, bucket.getCoordinatorEpoch());
                assertTrue(bucket.hasBucketEpoch());
                assertEquals(31 + b, bucket.getBucketEpoch());
                assertEquals(3, bucket.getNewIsrsCount());
                assertEquals(1, bucket.getNewIsrAt(0));
                assertEquals(300 + b, bucket.getNewIsrAt(1));
                assertEquals(70_000 + t, bucket.getNewIsrAt(2));
                // getNewIsrs returns the list as an int array that must match the indexed reads,
                // for example {1, 301, 70001} for t = 1 and b = 1.
                assertArrayEquals(new int[] {1, 300 + b, 70_000 + t}, bucket.getNewIsrs());
            }
        }

        // The response mirrors the request shape: two tables of two buckets, each with error,
        // leader and epoch fields and an ISR list.
        AdjustIsrResponse response = new AdjustIsrResponse();
        for (int t = 0; t < 2; t++) {
            PbAdjustIsrRespForTable table = response.addTablesResp().setTableId(900L + t);
            for (int b = 0; b < 2; b++) {
                // The error message embeds t and b, so for t = 0 and b = 1 it ends in 0/1 and each
                // bucket's text is unique, while also carrying multi-byte characters.
                PbAdjustIsrRespForBucket bucket =
                        table.addBucketsResp()
                                .setPartitionId(3_000_000_000L + 10 * t + b)
                                .setBucketId(400 + b)
                                .setErrorCode(50 + b)
                                .setErrorMessage("tablé 数据库 " + t + "/" + b)
                                .setLeaderId(60 + t)
                                .setLeaderEpoch(70 + b)
                                .setBucketEpoch(80 + b)
                                .setCoordinatorEpoch(90 + t);
                bucket.addIsr(2);
                // 129 + b gives 129 and 130, both above 127, next to the small id 2.
                bucket.addIsr(129 + b);
            }
        }
        AdjustIsrResponse resp = RoundTrip.roundTrip(response, new AdjustIsrResponse());
        assertEquals(2, resp.getTablesRespsCount());
        assertEquals(2, resp.getTablesRespsList().size());
        for (int t = 0; t < 2; t++) {
            PbAdjustIsrRespForTable table = resp.getTablesRespAt(t);
            assertSame(table, resp.getTablesRespsList().get(t));
            assertTrue(table.hasTableId());
            assertEquals(900L + t, table.getTableId());
            assertEquals(2, table.getBucketsRespsCount());
            assertEquals(2, table.getBucketsRespsList().size());
            for (int b = 0; b < 2; b++) {
                PbAdjustIsrRespForBucket bucket = table.getBucketsRespAt(b);
                assertSame(bucket, table.getBucketsRespsList().get(b));
                assertTrue(bucket.hasPartitionId());
                assertEquals(3_000_000_000L + 10 * t + b, bucket.getPartitionId());
                assertTrue(bucket.hasBucketId());
                assertEquals(400 + b, bucket.getBucketId());
                assertTrue(bucket.hasErrorCode());
                assertEquals(50 + b, bucket.getErrorCode());
                assertTrue(bucket.hasErrorMessage());
                assertEquals("tablé 数据库 " + t + "/" + b, bucket.getErrorMessage());
                assertTrue(bucket.hasLeaderId());
                assertEquals(60 + t, bucket.getLeaderId());
                assertTrue(bucket.hasLeaderEpoch());
                assertEquals(70 + b, bucket.getLeaderEpoch());
                assertTrue(bucket.hasBucketEpoch());
                assertEquals(80 + b, bucket.getBucketEpoch());
                assertTrue(bucket.hasCoordinatorEpoch());
                assertEquals(90 + t, bucket.getCoordinatorEpoch());
                assertEquals(2, bucket.getIsrsCount());
                assertEquals(2, bucket.getIsrAt(0));
                assertEquals(129 + b, bucket.getIsrAt(1));
                assertArrayEquals(new int[] {2, 129 + b}, bucket.getIsrs());
            }
        }
    }

    @Test
    void notifyLeaderAndIsr() {
        // setCoordinatorEpoch returns the request itself, so construction and the epoch set chain
        // in one expression.
        NotifyLeaderAndIsrRequest request = new NotifyLeaderAndIsrRequest().setCoordinatorEpoch(5);
        for (int i = 0; i < 2; i++) {
            PbNotifyLeaderAndIsrReqForBucket bucket =
                    request.addNotifyBucketsLeaderReq()
                            .setLeader(100 + i)
                            .setLeaderEpoch(200 + i)
                            .setBucketEpoch(300 + i);
            // setPhysicalTablePath returns a nested path message; its names carry multi-byte text
            // plus i, so each bucket's path differs.
            bucket.setPhysicalTablePath()
                    .setDatabaseName("数据库" + i)
                    .setTableName("tablé" + i)
                    .setPartitionName("dt=2024-0" + i);
            // The partition id (1L << 36) + i, 68719476736 or 68719476737, lies beyond int range.
            bucket.setTableBucket()
                    .setTableId(1000L + i)
                    .setPartitionId((1L << 36) + i)
                    .setBucketId(3 + i);
            // Replicas and ISR are separate repeated int lists of different lengths, three and
            // two, so swapping them would fail the count checks.
            bucket.addReplica(1);
            bucket.addReplica(2 + i);
            bucket.addReplica(400 + i);
            bucket.addIsr(7);
            bucket.addIsr(500 + i);
        }
        NotifyLeaderAndIsrRequest req =
                RoundTrip.roundTrip(request, new NotifyLeaderAndIsrRequest());
        assertTrue(req.hasCoordinatorEpoch());
        assertEquals(5, req.getCoordinatorEpoch());
        assertEquals(2, req.getNotifyBucketsLeaderReqsCount());
        assertEquals(2, req.getNotifyBucketsLeaderReqsList().size());
        for (int i = 0; i < 2; i++) {
            PbNotifyLeaderAndIsrReqForBucket bucket = req.getNotifyBucketsLeaderReqAt(i);
            assertSame(bucket, req.getNotifyBucketsLeaderReqsList().get(i));
            // Presence of the nested path and of each of its fields, including the partition name,
            // is asserted before the value.
            assertTrue(bucket.hasPhysicalTablePath());
            PbPhysicalTablePath path = bucket.getPhysicalTablePath();
            assertTrue(path.hasDatabaseName());
            assertEquals("数据库" + i, path.getDatabaseName());
            assertTrue(path.hasTableName());
            assertEquals("tablé" + i, path.getTableName());
            assertTrue(path.hasPartitionName());
            assertEquals("dt=2024-0" + i, path.getPartitionName());
            assertTrue(bucket.hasTableBucket());
            assertEquals(1000L + i, bucket.getTableBucket().getTableId());
            assertTrue(bucket.getTableBucket().hasPartitionId());
            assertEquals((1L << 36) + i, bucket.getTableBucket().getPartitionId());
            assertEquals(3 + i, bucket.getTableBucket().getBucketId());
            assertTrue(bucket.hasLeader());
            assertEquals(100 + i, bucket.getLeader());
            assertTrue(bucket.hasLeaderEpoch());
            assertEquals(200 + i, bucket.getLeaderEpoch());
            assertTrue(bucket.hasBucketEpoch());
            assertEquals(300 + i, bucket.getBucketEpoch());
            assertEquals(3, bucket.getReplicasCount());
            assertEquals(1, bucket.getReplicaAt(0));
            assertEquals(2 + i, bucket.getReplicaAt(1));
            assertEquals(400 + i, bucket.getReplicaAt(2));
            assertArrayEquals(new int[] {1, 2 + i, 400 + i}, bucket.getReplicas());
            assertEquals(2, bucket.getIsrsCount());
            assertEquals(7, bucket.getIsrAt(0));
            assertEquals(500 + i, bucket.getIsrAt(1));
            assertArrayEquals(new int[] {7, 500 + i}, bucket.getIsrs());
        }

        // Response entries carry only an error code, an error message and a nested table bucket.
        NotifyLeaderAndIsrResponse response = new NotifyLeaderAndIsrResponse();
        for (int i = 0; i < 2; i++) {
            PbNotifyLeaderAndIsrRespForBucket bucket =
                    response.addNotifyBucketsLeaderResp()
                            .setErrorCode(40 + i)
                            .setErrorMessage("leader é " + i);
            bucket.setTableBucket()
                    .setTableId(600L + i)
                    .setPartitionId((1L << 37) + i)
                    .setBucketId(8 + i);
        }
        NotifyLeaderAndIsrResponse resp =
                RoundTrip.roundTrip(response, new NotifyLeaderAndIsrResponse());
        assertEquals(2, resp.getNotifyBucketsLeaderRespsCount());
        assertEquals(2, resp.getNotifyBucketsLeaderRespsList().size());
        for (int i = 0; i < 2; i++) {
            PbNotifyLeaderAndIsrRespForBucket bucket = resp.getNotifyBucketsLeaderRespAt(i);
            assertSame(bucket, resp.getNotifyBucketsLeaderRespsList().get(i));
            assertTrue(bucket.hasTableBucket());
            assertEquals(600L + i, bucket.getTableBucket().getTableId());
            assertTrue(bucket.getTableBucket().hasPartitionId());
            assertEquals((1L << 37) + i, bucket.getTableBucket().getPartitionId());
            assertEquals(8 + i, bucket.getTableBucket().getBucketId());
            assertTrue(bucket.hasErrorCode());
            assertEquals(40 + i, bucket.getErrorCode());
            assertTrue(bucket.hasErrorMessage());
            assertEquals("leader é " + i, bucket.getErrorMessage());
        }
    }

    @Test
    void stopReplica() {
        // setDelete(i == 0) sets true on the first entry and false on the second, so both boolean
        // values are covered.
        StopReplicaRequest request = new StopReplicaRequest().setCoordinatorEpoch(12);
        for (int i = 0; i < 2; i++) {
            PbStopReplicaReqForBucket bucket =
                    request.addStopReplicasReq().setLeaderEpoch(150 + i).setDelete(i == 0);
            bucket.setTableBucket()
                    .setTableId(3000L + i)
                    .setPartitionId((1L << 38) + i)
                    .setBucketId(5 + i);
        }
        StopReplicaRequest req = RoundTrip.roundTrip(request, new StopReplicaRequest());
        assertTrue(req.hasCoordinatorEpoch());
        assertEquals(12, req.getCoordinatorEpoch());
        assertEquals(2, req.getStopReplicasReqsCount());
        assertEquals(2, req.getStopReplicasReqsList().size());
        for (int i = 0; i < 2; i++) {
            PbStopReplicaReqForBucket bucket = req.getStopReplicasReqAt(i);
            assertSame(bucket, req.getStopReplicasReqsList().get(i));
            assertTrue(bucket.hasTableBucket());
            assertEquals(3000L + i, bucket.getTableBucket().getTableId());
            assertTrue(bucket.getTableBucket().hasPartitionId());
            assertEquals((1L << 38) + i, bucket.getTableBucket().getPartitionId());
            assertEquals(5 + i, bucket.getTableBucket().getBucketId());
            assertTrue(bucket.hasLeaderEpoch());
            assertEquals(150 + i, bucket.getLeaderEpoch());
            // hasDelete must hold even where delete is false, so an explicitly set false counts as
            // present.
            assertTrue(bucket.hasDelete());
            assertEquals(i == 0, bucket.isDelete());
        }

        StopReplicaResponse response = new StopReplicaResponse();
        for (int i = 0; i < 2; i++) {
            PbStopReplicaRespForBucket bucket =
                    response.addStopReplicasResp()
                            .setErrorCode(33 + i)
                            .setErrorMessage("副本 stopped é " + i);
            // Partition ids start at 1L << 39 (549755813888), again beyond int range.
            bucket.setTableBucket()
                    .setTableId(6000L + i)
                    .setPartitionId((1L << 39) + i)
                    .setBucketId(9 + i);
        }
        StopReplicaResponse resp = RoundTrip.roundTrip(response, new StopReplicaResponse());
        assertEquals(2, resp.getStopReplicasRespsCount());
        assertEquals(2, resp.getStopReplicasRespsList().size());
        for (int i = 0; i < 2; i++) {
            PbStopReplicaRespForBucket bucket = resp.getStopReplicasRespAt(i);
            assertSame(bucket, resp.getStopReplicasRespsList().get(i));
            assertTrue(bucket.hasTableBucket());
            assertEquals(6000L + i, bucket.getTableBucket().getTableId());
            assertTrue(bucket.getTableBucket().hasPartitionId());
            assertEquals((1L << 39) + i, bucket.getTableBucket().getPartitionId());
            assertEquals(9 + i, bucket.getTableBucket().getBucketId());
            assertTrue(bucket.hasErrorCode());
            assertEquals(33 + i, bucket.getErrorCode());
            assertTrue(bucket.hasErrorMessage());
            assertEquals("副本 stopped é " + i, bucket.getErrorMessage());
        }
    }

    @Test
    void commitKvSnapshot() {
        // The string has 11 chars but encodes to 15 UTF-8 bytes, since each of the two Chinese
        // characters takes three bytes.
        byte[] snapshot = "快照 snapshot".getBytes(StandardCharsets.UTF_8);
        CommitKvSnapshotRequest request =
                new CommitKvSnapshotRequest()
                        .setCompletedSnapshot(snapshot)
                        .setCoordinatorEpoch(17)
                        .setBucketLeaderEpoch(170);
        CommitKvSnapshotRequest req = RoundTrip.roundTrip(request, new CommitKvSnapshotRequest());
        assertTrue(req.hasCompletedSnapshot());
        // getCompletedSnapshotSize must equal the byte array length, 15, not the character count,
        // and the content must match byte for byte.
        assertEquals(snapshot.length, req.getCompletedSnapshotSize());
        assertArrayEquals(snapshot, req.getCompletedSnapshot());
        assertTrue(req.hasCoordinatorEpoch());
        assertEquals(17, req.getCoordinatorEpoch());
        assertTrue(req.hasBucketLeaderEpoch());
        assertEquals(170, req.getBucketLeaderEpoch());

        // A response with no fields set comes back with totalSize 0.
        CommitKvSnapshotResponse resp =
                RoundTrip.roundTrip(new CommitKvSnapshotResponse(), new CommitKvSnapshotResponse());
        assertEquals(0, resp.totalSize());
    }

    @Test
    void notifyKvSnapshotOffset() {
        // The long values 1L << 35 (34359738368), 4_100_000_000 and 9_000_000_000 all exceed
        // Integer.MAX_VALUE (2147483647), so each must keep its full 64 bits.
        NotifyKvSnapshotOffsetRequest request =
                new NotifyKvSnapshotOffsetRequest()
                        .setTableId(1L << 35)
                        .setPartitionId(4_100_000_000L)
                        .setBucketId(82)
                        .setCoordinatorEpoch(83)
                        .setMinRetainOffset(9_000_000_000L);
        NotifyKvSnapshotOffsetRequest req =
                RoundTrip.roundTrip(request, new NotifyKvSnapshotOffsetRequest());
        assertTrue(req.hasTableId());
        assertEquals(1L << 35, req.getTableId());
        assertTrue(req.hasPartitionId());
        assertEquals(4_100_000_000L, req.getPartitionId());
        assertTrue(req.hasBucketId());
        assertEquals(82, req.getBucketId());
        assertTrue(req.hasCoordinatorEpoch());
        assertEquals(83, req.getCoordinatorEpoch());
        assertTrue(req.hasMinRetainOffset());
        assertEquals(9_000_000_000L, req.getMinRetainOffset());

        NotifyKvSnapshotOffsetResponse resp =
                RoundTrip.roundTrip(
                        new NotifyKvSnapshotOffsetResponse(), new NotifyKvSnapshotOffsetResponse());
        assertEquals(0, resp.totalSize());
    }

    @Test
    void commitRemoteLogManifest() {
        // One flat request combines wide longs, such as offsets 7_000_000_000 and 8_000_000_000,
        // with a path string holding multi-byte segments.
        CommitRemoteLogManifestRequest request =
                new CommitRemoteLogManifestRequest()
                        .setTableId(1L << 33)
                        .setPartitionId(4_200_000_000L)
                        .setBucketId(92)
                        .setRemoteLogManifestPath("oss://bucket/数据库/tablé/manifest")
                        .setRemoteLogStartOffset(7_000_000_000L)
                        .setRemoteLogEndOffset(8_000_000_000L)
                        .setCoordinatorEpoch(93)
                        .setBucketLeaderEpoch(94);
        CommitRemoteLogManifestRequest req =
                RoundTrip.roundTrip(request, new CommitRemoteLogManifestRequest());
        assertTrue(req.hasTableId());
        assertEquals(1L << 33, req.getTableId());
        assertTrue(req.hasPartitionId());
        assertEquals(4_200_000_000L, req.getPartitionId());
        assertTrue(req.hasBucketId());
        assertEquals(92, req.getBucketId());
        assertTrue(req.hasRemoteLogManifestPath());
        assertEquals("oss://bucket/数据库/tablé/manifest", req.getRemoteLogManifestPath());
        assertTrue(req.hasRemoteLogStartOffset());
        assertEquals(7_000_000_000L, req.getRemoteLogStartOffset());
        assertTrue(req.hasRemoteLogEndOffset());
        assertEquals(8_000_000_000L, req.getRemoteLogEndOffset());
        assertTrue(req.hasCoordinatorEpoch());
        assertEquals(93, req.getCoordinatorEpoch());
        assertTrue(req.hasBucketLeaderEpoch());
        assertEquals(94, req.getBucketLeaderEpoch());

        // The response is sent twice, with commitSuccess true and with false, so both boolean
        // values come back.
        CommitRemoteLogManifestResponse resp =
                RoundTrip.roundTrip(
                        new CommitRemoteLogManifestResponse().setCommitSuccess(true),
                        new CommitRemoteLogManifestResponse());
        assertTrue(resp.hasCommitSuccess());
        assertTrue(resp.isCommitSuccess());
        CommitRemoteLogManifestResponse failed =
                RoundTrip.roundTrip(
                        new CommitRemoteLogManifestResponse().setCommitSuccess(false),
                        new CommitRemoteLogManifestResponse());
        // hasCommitSuccess must be true in the false case too, because the flag was set
        // explicitly.
        assertTrue(failed.hasCommitSuccess());
        assertFalse(failed.isCommitSuccess());
    }

    @Test
    void notifyRemoteLogOffsets() {
        // Start and end offsets 6_400_000_000 and 6_500_000_000 differ by 100_000_000, so swapping
        // the two fields would fail the checks.
        NotifyRemoteLogOffsetsRequest request =
                new NotifyRemoteLogOffsetsRequest()
                        .setTableId(1L << 45)
                        .setPartitionId(4_300_000_000L)
                        .setBucketId(62)
                        .setCoordinatorEpoch(63)
                        .setRemoteStartOffset(6_400_000_000L)
                        .setRemoteEndOffset(6_500_000_000L);
        NotifyRemoteLogOffsetsRequest req =
                RoundTrip.roundTrip(request, new NotifyRemoteLogOffsetsRequest());
        assertTrue(req.hasTableId());
        assertEquals(1L << 45, req.getTableId());
        assertTrue(req.hasPartitionId());
        assertEquals(4_300_000_000L, req.getPartitionId());
        assertTrue(req.hasBucketId());
        assertEquals(62, req.getBucketId());
        assertTrue(req.hasCoordinatorEpoch());
        assertEquals(63, req.getCoordinatorEpoch());
        assertTrue(req.hasRemoteStartOffset());
        assertEquals(6_400_000_000L, req.getRemoteStartOffset());
        assertTrue(req.hasRemoteEndOffset());
        assertEquals(6_500_000_000L, req.getRemoteEndOffset());

        // As with the other empty responses, the round trip must leave totalSize at 0.
        NotifyRemoteLogOffsetsResponse resp =
                RoundTrip.roundTrip(
                        new NotifyRemoteLogOffsetsResponse(), new NotifyRemoteLogOffsetsResponse());
        assertEquals(0, resp.totalSize());
    }
}
