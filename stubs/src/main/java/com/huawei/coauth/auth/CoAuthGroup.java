package com.huawei.coauth.auth;

/**
 * Stand-in for a collaborative authentication pair group.
 */
public class CoAuthGroup {
    private final String groupId;

    public CoAuthGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
