/*
 * Checks that cluster-level request and response messages keep every field across a
 * serialize-and-parse trip. RoundTrip.roundTrip takes a filled message and a fresh empty one and
 * returns the parsed result. Metadata and update-metadata messages share the same nested shape.
 * Private fill helpers build table and partition metadata with fixed bucket values, and matching
 * assert helpers check those same values back, so a change to one side must be made to the other.
 * Strings mix ASCII with accented and Chinese text, and numbers cross the byte, 16-bit and int
 * ranges. One test covers clearing and then setting a nested node again.
 */
package com.alibaba.fluss.rpc.messages;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Round trips of the cluster jobs: api versions, authentication, metadata, metadata updates, file
 * system security tokens and lake storage description.
 */
class ClusterJobsTest {

    /**
     * Client name and version carry Chinese and accented text, and both has-flags must be set
     * after parsing.
     */
    @Test
    void apiVersions() {
        ApiVersionsRequest request = new ApiVersionsRequest();
        request.setClientSoftwareName("客户端-java");
        request.setClientSoftwareVersion("0.6.0-é");
        ApiVersionsRequest parsedRequest = RoundTrip.roundTrip(request, new ApiVersionsRequest());
        assertTrue(parsedRequest.hasClientSoftwareName());
        assertEquals("客户端-java", parsedRequest.getClientSoftwareName());
        assertTrue(parsedRequest.hasClientSoftwareVersion());
        assertEquals("0.6.0-é", parsedRequest.getClientSoftwareVersion());

        ApiVersionsResponse response = new ApiVersionsResponse();
        // Two api version entries are added. The second uses a max version of 300, and order must
        // be kept so that index 0 is key 1001.
        response.addApiVersion().setApiKey(1001).setMinVersion(0).setMaxVersion(3);
        response.addApiVersion().setApiKey(1012).setMinVersion(2).setMaxVersion(300);
        ApiVersionsResponse parsed = RoundTrip.roundTrip(response, new ApiVersionsResponse());
        assertEquals(2, parsed.getApiVersionsCount());
        assertEquals(2, parsed.getApiVersionsList().size());
        PbApiVersion first = parsed.getApiVersionAt(0);
        // All three has-flags are checked in one assert, so a failure here does not show which
        // field was lost.
        assertTrue(first.hasApiKey() && first.hasMinVersion() && first.hasMaxVersion());
        assertEquals(1001, first.getApiKey());
        assertEquals(0, first.getMinVersion());
        assertEquals(3, first.getMaxVersion());
        PbApiVersion second = parsed.getApiVersionsList().get(1);
        assertEquals(1012, second.getApiKey());
        assertEquals(2, second.getMinVersion());
        assertEquals(300, second.getMaxVersion());
    }

    @Test
    void authenticate() {
        // The token is built from UTF-8 text containing ä, so its byte length exceeds its
        // character count. It is compared as raw bytes.
        byte[] token = "user:pässwort".getBytes(StandardCharsets.UTF_8);
        AuthenticateRequest request = new AuthenticateRequest();
        request.setProtocol("PLAIN-安全");
        request.setToken(token);
        AuthenticateRequest parsedRequest = RoundTrip.roundTrip(request, new AuthenticateRequest());
        assertTrue(parsedRequest.hasProtocol());
        assertEquals("PLAIN-安全", parsedRequest.getProtocol());
        assertTrue(parsedRequest.hasToken());
        assertEquals(token.length, parsedRequest.getTokenSize());
        assertArrayEquals(token, parsedRequest.getToken());

        // The challenge covers byte edge values: 0, 127 (the maximum), -128 (the minimum) and
        // other negatives. The checks confirm signed bytes come back unchanged.
        byte[] challenge = {0, 1, -2, 127, -128, 42};
        AuthenticateResponse response = new AuthenticateResponse();
        response.setChallenge(challenge);
        AuthenticateResponse parsed = RoundTrip.roundTrip(response, new AuthenticateResponse());
        assertTrue(parsed.hasChallenge());
        assertEquals(6, parsed.getChallengeSize());
        assertArrayEquals(challenge, parsed.getChallenge());
    }

    @Test
    void metadata() {
        MetadataRequest request = new MetadataRequest();
        // The request holds three repeated fields: table paths, partition paths that also carry a
        // partition name, and partition ids. Each is added twice so that order can be checked.
        request.addTablePath().setDatabaseName("数据库").setTableName("tablé");
        request.addTablePath().setDatabaseName("db2").setTableName("orders");
        request.addPartitionsPath()
                .setDatabaseName("db1")
                .setTableName("logs")
                .setPartitionName("2024-01-01");
        request.addPartitionsPath()
                .setDatabaseName("db2")
                .setTableName("événements")
                .setPartitionName("région=东");
        // The second id, 5_000_000_000L, exceeds the int range.
        request.addPartitionsId(7L);
        request.addPartitionsId(5_000_000_000L);
        MetadataRequest parsedRequest = RoundTrip.roundTrip(request, new MetadataRequest());
        assertEquals(2, parsedRequest.getTablePathsCount());
        assertEquals("数据库", parsedRequest.getTablePathAt(0).getDatabaseName());
        assertEquals("tablé", parsedRequest.getTablePathAt(0).getTableName());
        assertEquals("db2", parsedRequest.getTablePathsList().get(1).getDatabaseName());
        assertEquals("orders", parsedRequest.getTablePathsList().get(1).getTableName());
        assertEquals(2, parsedRequest.getPartitionsPathsCount());
        PbPhysicalTablePath p0 = parsedRequest.getPartitionsPathAt(0);
        assertEquals("db1", p0.getDatabaseName());
        assertEquals("logs", p0.getTableName());
        assertTrue(p0.hasPartitionName());
        assertEquals("2024-01-01", p0.getPartitionName());
        PbPhysicalTablePath p1 = parsedRequest.getPartitionsPathsList().get(1);
        assertEquals("db2", p1.getDatabaseName());
        assertEquals("événements", p1.getTableName());
        assertEquals("région=东", p1.getPartitionName());
        assertEquals(2, parsedRequest.getPartitionsIdsCount());
        assertEquals(7L, parsedRequest.getPartitionsIdAt(0));
        assertEquals(5_000_000_000L, parsedRequest.getPartitionsIdAt(1));
        // getPartitionsIds returns all ids as a long array, checked against the values in
        // insertion order.
        assertArrayEquals(new long[] {7L, 5_000_000_000L}, parsedRequest.getPartitionsIds());

        MetadataResponse response = new MetadataResponse();
        // setCoordinatorServer() returns the nested node for chained setters. Every node here sets
        // all five fields because assertServerNode requires each has-flag to be true, including
        // listeners and rack.
        response.setCoordinatorServer()
                .setNodeId(0)
                .setHost("coordinator.local")
                .setPort(9123)
                .setListeners("CLIENT://coordinator.local:9123")
                .setRack("机架-a");
        response.addTabletServer()
                .setNodeId(1)
                .setHost("ts1")
                .setPort(9124)
                .setListeners("CLIENT://ts1:9124")
                .setRack("rack-1");
        response.addTabletServer()
                .setNodeId(2)
                .setHost("ts2")
                .setPort(9125)
                .setListeners("CLIENT://ts2:9125")
                .setRack("rack-2");
        // Each call adds a table and fills it through fillTableMetadata. The ids and schema ids
        // given here must match the assertTableMetadata calls below, since the JSON and buckets
        // are derived inside the helpers.
        fillTableMetadata(response.addTableMetadata(), "数据库", "tablé", 150L, 1);
        fillTableMetadata(response.addTableMetadata(), "db2", "orders", 8_000_000_000L, 300);
        // The partition entries use table ids 150L and 151L. The second partition id,
        // 6_000_000_000L, is past the int range.
        fillPartitionMetadata(response.addPartitionMetadata(), 150L, "dt=2024", 11L);
        fillPartitionMetadata(response.addPartitionMetadata(), 151L, "région=东", 6_000_000_000L);
        MetadataResponse parsed = RoundTrip.roundTrip(response, new MetadataResponse());
        assertTrue(parsed.hasCoordinatorServer());
        assertServerNode(
                parsed.getCoordinatorServer(),
                0,
                "coordinator.local",
                9123,
                "CLIENT://coordinator.local:9123",
                "机架-a");
        assertEquals(2, parsed.getTabletServersCount());
        assertServerNode(
                parsed.getTabletServerAt(0), 1, "ts1", 9124, "CLIENT://ts1:9124", "rack-1");
        assertServerNode(
                parsed.getTabletServersList().get(1),
                2,
                "ts2",
                9125,
                "CLIENT://ts2:9125",
                "rack-2");
        assertEquals(2, parsed.getTableMetadatasCount());
        assertTableMetadata(parsed.getTableMetadataAt(0), "数据库", "tablé", 150L, 1);
        assertTableMetadata(
                parsed.getTableMetadatasList().get(1), "db2", "orders", 8_000_000_000L, 300);
        assertEquals(2, parsed.getPartitionMetadatasCount());
        assertPartitionMetadata(parsed.getPartitionMetadataAt(0), 150L, "dt=2024", 11L);
        assertPartitionMetadata(
                parsed.getPartitionMetadatasList().get(1), 151L, "région=东", 6_000_000_000L);
    }

    @Test
    void updateMetadata() {
        UpdateMetadataRequest request = new UpdateMetadataRequest();
        request.setCoordinatorServer()
                .setNodeId(0)
                .setHost("coördinator")
                .setPort(9123)
                .setListeners("INTERNAL://coördinator:9123")
                .setRack("rack-0");
        request.addTabletServer()
                .setNodeId(1)
                .setHost("ts1")
                .setPort(9124)
                .setListeners("INTERNAL://ts1:9124")
                .setRack("机架-1");
        // Node id 200 and port 65535, the highest TCP port number, test the upper end of these
        // fields.
        request.addTabletServer()
                .setNodeId(200)
                .setHost("ts2")
                .setPort(65535)
                .setListeners("INTERNAL://ts2:65535")
                .setRack("rack-2");
        fillTableMetadata(request.addTableMetadata(), "数据库", "tablé", 150L, 1);
        fillTableMetadata(request.addTableMetadata(), "db2", "orders", 8_000_000_000L, 300);
        fillPartitionMetadata(request.addPartitionMetadata(), 150L, "dt=2024", 11L);
        fillPartitionMetadata(request.addPartitionMetadata(), 151L, "région=东", 6_000_000_000L);
        // 70000 exceeds 65535, so the epoch needs more than 16 bits to come back whole.
        request.setCoordinatorEpoch(70000);
        UpdateMetadataRequest parsed = RoundTrip.roundTrip(request, new UpdateMetadataRequest());
        assertTrue(parsed.hasCoordinatorServer());
        assertServerNode(
                parsed.getCoordinatorServer(),
                0,
                "coördinator",
                9123,
                "INTERNAL://coördinator:9123",
                "rack-0");
        assertEquals(2, parsed.getTabletServersCount());
        assertServerNode(
                parsed.getTabletServerAt(0), 1, "ts1", 9124, "INTERNAL://ts1:9124", "机架-1");
        assertServerNode(
                parsed.getTabletServersList().get(1),
                200,
                "ts2",
                65535,
                "INTERNAL://ts2:65535",
                "rack-2");
        assertEquals(2, parsed.getTableMetadatasCount());
        assertTableMetadata(parsed.getTableMetadataAt(0), "数据库", "tablé", 150L, 1);
        assertTableMetadata(
                parsed.getTableMetadatasList().get(1), "db2", "orders", 8_000_000_000L, 300);
        assertEquals(2, parsed.getPartitionMetadatasCount());
        assertPartitionMetadata(parsed.getPartitionMetadataAt(0), 150L, "dt=2024", 11L);
        assertPartitionMetadata(
                parsed.getPartitionMetadatasList().get(1), 151L, "région=东", 6_000_000_000L);
        assertTrue(parsed.hasCoordinatorEpoch());
        assertEquals(70000, parsed.getCoordinatorEpoch());
    }

    /**
     * Checks that clearing the coordinator server drops its old fields. The second
     * setCoordinatorServer() sets no rack, so a rack-0 carried over from the first node would make
     * hasRack true and fail. The node id and host must also read back as the new values, 3 and
     * new.
     */
    @Test
    void updateMetadataCoordinatorClearedAndSetAgainHoldsOnlyTheNewNode() {
        UpdateMetadataRequest request = new UpdateMetadataRequest();
        request.setCoordinatorServer().setNodeId(0).setHost("old").setPort(1).setRack("rack-0");
        request.clearCoordinatorServer();
        request.setCoordinatorServer().setNodeId(3).setHost("new").setPort(9123);

        PbServerNode node =
                RoundTrip.roundTrip(request, new UpdateMetadataRequest()).getCoordinatorServer();
        assertEquals(3, node.getNodeId());
        assertEquals("new", node.getHost());
        // Listeners are not set on the new node either, but only rack is asserted absent.
        assertFalse(node.hasRack());
    }

    @Test
    void getFileSystemSecurityToken() {
        GetFileSystemSecurityTokenRequest request = new GetFileSystemSecurityTokenRequest();
        GetFileSystemSecurityTokenRequest parsedRequest =
                RoundTrip.roundTrip(request, new GetFileSystemSecurityTokenRequest());
        // A request with no fields must come back with a total size of 0.
        assertEquals(0, parsedRequest.totalSize());

        // The token bytes include -1 and -128 to check signed values, and a 0 in the middle to
        // check that a zero byte does not cut the field short.
        byte[] token = {10, 20, 30, -1, -128, 0, 99};
        GetFileSystemSecurityTokenResponse response = new GetFileSystemSecurityTokenResponse();
        response.setSchema("store-é");
        response.setToken(token);
        // The expiration time is above the int range; it is only compared, never interpreted.
        response.setExpirationTime(1_700_000_000_123L);
        // Two addition infos are added as key-value pairs, and their order is kept. The first
        // value contains Chinese text.
        response.addAdditionInfo().setKey("fs.store.endpoint").setValue("store-cn-杭州.example");
        response.addAdditionInfo().setKey("fs.store.region").setValue("cn-hangzhou");
        GetFileSystemSecurityTokenResponse parsed =
                RoundTrip.roundTrip(response, new GetFileSystemSecurityTokenResponse());
        assertTrue(parsed.hasSchema());
        assertEquals("store-é", parsed.getSchema());
        assertTrue(parsed.hasToken());
        assertEquals(token.length, parsed.getTokenSize());
        assertArrayEquals(token, parsed.getToken());
        assertTrue(parsed.hasExpirationTime());
        assertEquals(1_700_000_000_123L, parsed.getExpirationTime());
        assertEquals(2, parsed.getAdditionInfosCount());
        assertEquals("fs.store.endpoint", parsed.getAdditionInfoAt(0).getKey());
        assertEquals("store-cn-杭州.example", parsed.getAdditionInfoAt(0).getValue());
        PbKeyValue second = parsed.getAdditionInfosList().get(1);
        assertTrue(second.hasKey() && second.hasValue());
        assertEquals("fs.store.region", second.getKey());
        assertEquals("cn-hangzhou", second.getValue());
    }

    @Test
    void describeLakeStorage() {
        DescribeLakeStorageRequest request = new DescribeLakeStorageRequest();
        DescribeLakeStorageRequest parsedRequest =
                RoundTrip.roundTrip(request, new DescribeLakeStorageRequest());
        assertEquals(0, parsedRequest.totalSize());

        DescribeLakeStorageResponse response = new DescribeLakeStorageResponse();
        // setLakehouseStorageInfo() returns the nested info message, and the type and catalog
        // properties are set on it in place. Properties keep insertion order, so warehouse is read
        // back at index 0.
        PbLakeStorageInfo info = response.setLakehouseStorageInfo();
        info.setLakeStorageType("lake-湖");
        info.addCatalogProperty().setKey("warehouse").setValue("/tmp/仓库");
        info.addCatalogProperty().setKey("metastore").setValue("filesystem");
        DescribeLakeStorageResponse parsed =
                RoundTrip.roundTrip(response, new DescribeLakeStorageResponse());
        assertTrue(parsed.hasLakehouseStorageInfo());
        PbLakeStorageInfo parsedInfo = parsed.getLakehouseStorageInfo();
        assertTrue(parsedInfo.hasLakeStorageType());
        assertEquals("lake-湖", parsedInfo.getLakeStorageType());
        assertEquals(2, parsedInfo.getCatalogPropertiesCount());
        assertEquals("warehouse", parsedInfo.getCatalogPropertyAt(0).getKey());
        assertEquals("/tmp/仓库", parsedInfo.getCatalogPropertyAt(0).getValue());
        assertEquals("metastore", parsedInfo.getCatalogPropertiesList().get(1).getKey());
        assertEquals("filesystem", parsedInfo.getCatalogPropertiesList().get(1).getValue());
    }

    /**
     * Fills one table entry: path, id, schema id, a JSON body built from the name, and two
     * buckets. For the name tablé the JSON is {"name":"tablé"}, 16 characters and 17 UTF-8 bytes.
     * assertTableMetadata rebuilds the same bytes, so the format here and there must match.
     */
    private static void fillTableMetadata(
            PbTableMetadata table, String db, String name, long tableId, int schemaId) {
        table.setTablePath().setDatabaseName(db).setTableName(name);
        table.setTableId(tableId);
        table.setSchemaId(schemaId);
        table.setTableJson(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
        fillBucket(table.addBucketMetadata(), 0, 1, 5);
        fillBucket(table.addBucketMetadata(), 1, 2, 300);
    }

    /**
     * Uses the same fixed bucket layout as fillTableMetadata, so assertPartitionMetadata can check
     * constant bucket values.
     */
    private static void fillPartitionMetadata(
            PbPartitionMetadata partition, long tableId, String name, long partitionId) {
        partition.setTableId(tableId);
        partition.setPartitionName(name);
        partition.setPartitionId(partitionId);
        fillBucket(partition.addBucketMetadata(), 0, 1, 5);
        fillBucket(partition.addBucketMetadata(), 1, 2, 300);
    }

    /**
     * Each bucket gets two replicas: the leader and leader + 200. For leader 2 that gives [2,
     * 202], and assertBucket expects exactly this pair in this order.
     */
    private static void fillBucket(PbBucketMetadata bucket, int id, int leader, int epoch) {
        bucket.setBucketId(id).setLeaderId(leader).setLeaderEpoch(epoch);
        bucket.addReplicaId(leader);
        bucket.addReplicaId(leader + 200);
    }

    /**
     * Requires all five node fields to be present, so it fits only nodes that set listeners and
     * rack.
     */
    private static void assertServerNode(
            PbServerNode node, int id, String host, int port, String listeners, String rack) {
        assertTrue(node.hasNodeId() && node.hasHost() && node.hasPort());
        assertEquals(id, node.getNodeId());
        assertEquals(host, node.getHost());
        assertEquals(port, node.getPort());
        assertTrue(node.hasListeners());
        assertEquals(listeners, node.getListeners());
        assertTrue(node.hasRack());
        assertEquals(rack, node.getRack());
    }

    private static void assertTableMetadata(
            PbTableMetadata table, String db, String name, long tableId, int schemaId) {
        assertTrue(table.hasTablePath());
        assertEquals(db, table.getTablePath().getDatabaseName());
        assertEquals(name, table.getTablePath().getTableName());
        assertTrue(table.hasTableId());
        assertEquals(tableId, table.getTableId());
        assertTrue(table.hasSchemaId());
        assertEquals(schemaId, table.getSchemaId());
        // Rebuilds the JSON the same way fillTableMetadata did, then compares byte length and
        // content.
        byte[] json = ("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
        assertTrue(table.hasTableJson());
        assertEquals(json.length, table.getTableJsonSize());
        assertArrayEquals(json, table.getTableJson());
        assertEquals(2, table.getBucketMetadatasCount());
        // The bucket values 0/1/5 and 1/2/300 are fixed to match the two fillBucket calls in both
        // fill helpers.
        assertBucket(table.getBucketMetadataAt(0), 0, 1, 5);
        assertBucket(table.getBucketMetadatasList().get(1), 1, 2, 300);
    }

    private static void assertPartitionMetadata(
            PbPartitionMetadata partition, long tableId, String name, long partitionId) {
        assertTrue(partition.hasTableId());
        assertEquals(tableId, partition.getTableId());
        assertTrue(partition.hasPartitionName());
        assertEquals(name, partition.getPartitionName());
        assertTrue(partition.hasPartitionId());
        assertEquals(partitionId, partition.getPartitionId());
        assertEquals(2, partition.getBucketMetadatasCount());
        assertBucket(partition.getBucketMetadataAt(0), 0, 1, 5);
        assertBucket(partition.getBucketMetadatasList().get(1), 1, 2, 300);
    }

    /**
     * Checks id, leader and epoch, then the two replica ids both by index and as an int array.
     */
    private static void assertBucket(PbBucketMetadata bucket, int id, int leader, int epoch) {
        assertTrue(bucket.hasBucketId());
        assertEquals(id, bucket.getBucketId());
        assertTrue(bucket.hasLeaderId());
        assertEquals(leader, bucket.getLeaderId());
        assertTrue(bucket.hasLeaderEpoch());
        assertEquals(epoch, bucket.getLeaderEpoch());
        assertEquals(2, bucket.getReplicaIdsCount());
        assertEquals(leader, bucket.getReplicaIdAt(0));
        assertEquals(leader + 200, bucket.getReplicaIdAt(1));
        assertArrayEquals(new int[] {leader, leader + 200}, bucket.getReplicaIds());
    }
}
