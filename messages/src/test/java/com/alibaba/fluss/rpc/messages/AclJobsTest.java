/*
 * Builds the create, list and drop ACL requests and responses, passes each through
 * RoundTrip.roundTrip and checks every field on the message it returns. The strings mix Chinese,
 * accented and plain ASCII characters, and some numbers exceed 127, so both multi-byte UTF-8
 * lengths and multi-byte varints are exercised. Repeated fields are checked by count, by list size
 * and by identity between indexed and list access. Nested messages are checked down to the ACL
 * inside each result, and assertAcl compares all seven fields of one PbAclInfo in a single call.
 */
package com.alibaba.fluss.rpc.messages;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Round trips of the access control list jobs: create, list and drop ACLs. */
class AclJobsTest {

    @Test
    void createAcls() {
        CreateAclsRequest request = new CreateAclsRequest();
        // "数据库.tablé" has 10 characters but 16 UTF-8 bytes: three for each Chinese character and
        // two for é.
        request.addAcl()
                .setResourceName("数据库.tablé")
                .setResourceType(3)
                .setPrincipalName("usér")
                .setPrincipalType("User")
                .setHost("10.0.0.1")
                .setOperationType(5)
                .setPermissionType(1);
        // Operation type 300 is above 127, so as a varint it takes two bytes, while the first
        // entry's 5 takes one.
        request.addAcl()
                .setResourceName("cluster")
                .setResourceType(1)
                .setPrincipalName("admin")
                .setPrincipalType("Group")
                .setHost("*")
                .setOperationType(300)
                .setPermissionType(2);

        // The checks below read only the message returned by roundTrip, never the one built above.
        CreateAclsRequest req = RoundTrip.roundTrip(request, new CreateAclsRequest());
        assertEquals(2, req.getAclsCount());
        assertEquals(2, req.getAclsList().size());
        // getAclAt and getAclsList must return the same element object, not separate copies.
        assertSame(req.getAclAt(1), req.getAclsList().get(1));
        PbAclInfo a0 = req.getAclAt(0);
        // The has* checks confirm that presence bits survive the round trip; assertAcl then checks
        // the values.
        assertTrue(a0.hasResourceName() && a0.hasResourceType() && a0.hasPrincipalName());
        assertTrue(a0.hasPrincipalType() && a0.hasHost() && a0.hasOperationType());
        assertTrue(a0.hasPermissionType());
        assertAcl(a0, "数据库.tablé", 3, "usér", "User", "10.0.0.1", 5, 1);
        PbAclInfo a1 = req.getAclAt(1);
        assertAcl(a1, "cluster", 1, "admin", "Group", "*", 300, 2);

        CreateAclsResponse response = new CreateAclsResponse();
        // setAcl returns the nested ACL, and copyFrom fills it from the parsed a0, so the response
        // carries values that have already made one round trip.
        response.addAclRe().setErrorCode(0).setErrorMessage("ok").setAcl().copyFrom(a0);
        // Error code 201 and the mixed Chinese and accented message put multi-byte values into the
        // second element's error fields.
        response.addAclRe().setErrorCode(201).setErrorMessage("拒绝: déjà").setAcl().copyFrom(a1);

        CreateAclsResponse resp = RoundTrip.roundTrip(response, new CreateAclsResponse());
        assertEquals(2, resp.getAclResCount());
        assertEquals(2, resp.getAclResList().size());
        assertSame(resp.getAclReAt(1), resp.getAclResList().get(1));
        PbCreateAclRespInfo r0 = resp.getAclReAt(0);
        // Error code 0 must still read as present, so presence is checked separately from the
        // value.
        assertTrue(r0.hasAcl() && r0.hasErrorCode() && r0.hasErrorMessage());
        assertEquals(0, r0.getErrorCode());
        assertEquals("ok", r0.getErrorMessage());
        assertAcl(r0.getAcl(), "数据库.tablé", 3, "usér", "User", "10.0.0.1", 5, 1);
        PbCreateAclRespInfo r1 = resp.getAclReAt(1);
        assertEquals(201, r1.getErrorCode());
        assertEquals("拒绝: déjà", r1.getErrorMessage());
        // r1's nested ACL must match a1, which shows each element kept its own copied values.
        assertAcl(r1.getAcl(), "cluster", 1, "admin", "Group", "*", 300, 2);
    }

    @Test
    void listAcls() {
        ListAclsRequest request = new ListAclsRequest();
        // setAclFilter returns the single nested filter, which is filled in place; hasAclFilter
        // below confirms that it was sent.
        request.setAclFilter()
                .setResourceName("数据库")
                .setResourceType(2)
                .setPrincipalName("ànyone")
                .setPrincipalType("User")
                .setHost("192.168.1.9")
                .setOperationType(4)
                .setPermissionType(1);

        ListAclsRequest req = RoundTrip.roundTrip(request, new ListAclsRequest());
        assertTrue(req.hasAclFilter());
        PbAclFilter f = req.getAclFilter();
        assertTrue(f.hasResourceName() && f.hasResourceType() && f.hasPrincipalName());
        assertTrue(f.hasPrincipalType() && f.hasHost() && f.hasOperationType());
        assertTrue(f.hasPermissionType());
        assertEquals("数据库", f.getResourceName());
        assertEquals(2, f.getResourceType());
        assertEquals("ànyone", f.getPrincipalName());
        assertEquals("User", f.getPrincipalType());
        assertEquals("192.168.1.9", f.getHost());
        assertEquals(4, f.getOperationType());
        assertEquals(1, f.getPermissionType());

        ListAclsResponse response = new ListAclsResponse();
        response.addAcl()
                .setResourceName("数据库.tablé")
                .setResourceType(3)
                .setPrincipalName("ànyone")
                .setPrincipalType("User")
                .setHost("192.168.1.9")
                .setOperationType(4)
                .setPermissionType(1);
        // Operation type 130 also needs two varint bytes, and the host "*" is a one-byte string.
        response.addAcl()
                .setResourceName("数据库")
                .setResourceType(2)
                .setPrincipalName("bob")
                .setPrincipalType("Role")
                .setHost("*")
                .setOperationType(130)
                .setPermissionType(2);

        ListAclsResponse resp = RoundTrip.roundTrip(response, new ListAclsResponse());
        assertEquals(2, resp.getAclsCount());
        assertEquals(2, resp.getAclsList().size());
        assertSame(resp.getAclAt(1), resp.getAclsList().get(1));
        PbAclInfo a0 = resp.getAclAt(0);
        assertAcl(a0, "数据库.tablé", 3, "ànyone", "User", "192.168.1.9", 4, 1);
        PbAclInfo a1 = resp.getAclAt(1);
        // The two response ACLs come back in the order they were added.
        assertAcl(a1, "数据库", 2, "bob", "Role", "*", 130, 2);
    }

    @Test
    void dropAcls() {
        DropAclsRequest request = new DropAclsRequest();
        request.addAclFilter()
                .setResourceName("数据库.tablé")
                .setResourceType(3)
                .setPrincipalName("usér")
                .setPrincipalType("User")
                .setHost("10.0.0.1")
                .setOperationType(5)
                .setPermissionType(1);
        request.addAclFilter()
                .setResourceName("cluster")
                .setResourceType(1)
                .setPrincipalName("admin")
                .setPrincipalType("Group")
                .setHost("*")
                .setOperationType(200)
                .setPermissionType(2);

        DropAclsRequest req = RoundTrip.roundTrip(request, new DropAclsRequest());
        assertEquals(2, req.getAclFiltersCount());
        assertEquals(2, req.getAclFiltersList().size());
        assertSame(req.getAclFilterAt(1), req.getAclFiltersList().get(1));
        PbAclFilter f0 = req.getAclFilterAt(0);
        // Only some presence bits are checked here; the value checks that follow cover every
        // field.
        assertTrue(f0.hasResourceName() && f0.hasPrincipalName() && f0.hasPrincipalType());
        assertTrue(f0.hasHost());
        assertEquals("数据库.tablé", f0.getResourceName());
        assertEquals(3, f0.getResourceType());
        assertEquals("usér", f0.getPrincipalName());
        assertEquals("User", f0.getPrincipalType());
        assertEquals("10.0.0.1", f0.getHost());
        assertEquals(5, f0.getOperationType());
        assertEquals(1, f0.getPermissionType());
        PbAclFilter f1 = req.getAclFilterAt(1);
        assertEquals("cluster", f1.getResourceName());
        assertEquals(1, f1.getResourceType());
        assertEquals("admin", f1.getPrincipalName());
        assertEquals("Group", f1.getPrincipalType());
        assertEquals("*", f1.getHost());
        assertEquals(200, f1.getOperationType());
        assertEquals(2, f1.getPermissionType());

        DropAclsResponse response = new DropAclsResponse();
        // The response nests three levels deep: filter results hold matching ACLs, and each
        // matching ACL holds its own ACL plus error fields.
        PbDropAclsFilterResult fr0 = response.addFilterResult();
        fr0.setErrorCode(0).setErrorMessage("dropped");
        PbDropAclsMatchingAcl m00 = fr0.addMatchingAcl().setErrorCode(0).setErrorMessage("ok");
        m00.setAcl()
                .setResourceName("数据库.tablé")
                .setResourceType(3)
                .setPrincipalName("usér")
                .setPrincipalType("User")
                .setHost("10.0.0.1")
                .setOperationType(5)
                .setPermissionType(1);
        PbDropAclsMatchingAcl m01 = fr0.addMatchingAcl().setErrorCode(7).setErrorMessage("échec");
        m01.setAcl()
                .setResourceName("数据库.other")
                .setResourceType(3)
                .setPrincipalName("eve")
                .setPrincipalType("User")
                .setHost("10.0.0.2")
                .setOperationType(6)
                .setPermissionType(2);
        PbDropAclsFilterResult fr1 = response.addFilterResult();
        // Code 150 and "未找到", 9 UTF-8 bytes, give the second filter result a two-byte varint and a
        // multi-byte message.
        fr1.setErrorCode(150).setErrorMessage("未找到");
        // The one-letter messages "a" and "b" exercise the shortest non-empty strings.
        PbDropAclsMatchingAcl m10 = fr1.addMatchingAcl().setErrorCode(1).setErrorMessage("a");
        m10.setAcl()
                .setResourceName("cluster")
                .setResourceType(1)
                .setPrincipalName("admin")
                .setPrincipalType("Group")
                .setHost("*")
                .setOperationType(200)
                .setPermissionType(2);
        PbDropAclsMatchingAcl m11 = fr1.addMatchingAcl().setErrorCode(2).setErrorMessage("b");
        m11.setAcl()
                .setResourceName("cluster2")
                .setResourceType(1)
                .setPrincipalName("root")
                .setPrincipalType("Group")
                .setHost("localhost")
                .setOperationType(9)
                .setPermissionType(1);

        DropAclsResponse resp = RoundTrip.roundTrip(response, new DropAclsResponse());
        assertEquals(2, resp.getFilterResultsCount());
        assertEquals(2, resp.getFilterResultsList().size());
        // Identity is checked at both list levels: the filter results here and the matching ACLs
        // inside the first of them.
        assertSame(resp.getFilterResultAt(1), resp.getFilterResultsList().get(1));

        PbDropAclsFilterResult p0 = resp.getFilterResultAt(0);
        assertTrue(p0.hasErrorCode() && p0.hasErrorMessage());
        assertEquals(0, p0.getErrorCode());
        assertEquals("dropped", p0.getErrorMessage());
        assertEquals(2, p0.getMatchingAclsCount());
        assertEquals(2, p0.getMatchingAclsList().size());
        assertSame(p0.getMatchingAclAt(1), p0.getMatchingAclsList().get(1));
        PbDropAclsMatchingAcl q00 = p0.getMatchingAclAt(0);
        assertTrue(q00.hasAcl() && q00.hasErrorCode() && q00.hasErrorMessage());
        assertEquals(0, q00.getErrorCode());
        assertEquals("ok", q00.getErrorMessage());
        assertAcl(q00.getAcl(), "数据库.tablé", 3, "usér", "User", "10.0.0.1", 5, 1);
        PbDropAclsMatchingAcl q01 = p0.getMatchingAclAt(1);
        assertEquals(7, q01.getErrorCode());
        assertEquals("échec", q01.getErrorMessage());
        assertAcl(q01.getAcl(), "数据库.other", 3, "eve", "User", "10.0.0.2", 6, 2);

        PbDropAclsFilterResult p1 = resp.getFilterResultAt(1);
        assertEquals(150, p1.getErrorCode());
        assertEquals("未找到", p1.getErrorMessage());
        assertEquals(2, p1.getMatchingAclsCount());
        PbDropAclsMatchingAcl q10 = p1.getMatchingAclAt(0);
        assertEquals(1, q10.getErrorCode());
        assertEquals("a", q10.getErrorMessage());
        assertAcl(q10.getAcl(), "cluster", 1, "admin", "Group", "*", 200, 2);
        PbDropAclsMatchingAcl q11 = p1.getMatchingAclAt(1);
        assertEquals(2, q11.getErrorCode());
        assertEquals("b", q11.getErrorMessage());
        assertAcl(q11.getAcl(), "cluster2", 1, "root", "Group", "localhost", 9, 1);
    }

    /**
     * Compares every field through its getter; the parameters follow the order of the setters used
     * to build the ACLs.
     */
    private static void assertAcl(
            PbAclInfo acl,
            String resourceName,
            int resourceType,
            String principalName,
            String principalType,
            String host,
            int operationType,
            int permissionType) {
        assertEquals(resourceName, acl.getResourceName());
        assertEquals(resourceType, acl.getResourceType());
        assertEquals(principalName, acl.getPrincipalName());
        assertEquals(principalType, acl.getPrincipalType());
        assertEquals(host, acl.getHost());
        assertEquals(operationType, acl.getOperationType());
        assertEquals(permissionType, acl.getPermissionType());
    }
}
