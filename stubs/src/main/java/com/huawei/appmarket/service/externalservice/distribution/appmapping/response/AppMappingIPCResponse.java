package com.huawei.appmarket.service.externalservice.distribution.appmapping.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app market SDK's app mapping response: the mappings found.
 */
public class AppMappingIPCResponse {
    private final List<MappingInfo> mappingInfos = new ArrayList<>();

    public List<MappingInfo> getMappingInfos() {
        return mappingInfos;
    }

    /** One Android package and the app it maps to. */
    public static class MappingInfo {
        private String pkgName;
        private String targetPkgName;
    }
}
