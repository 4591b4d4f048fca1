package com.huawei.codevalueplatform.auth;

import java.util.List;

public class OAuthResponse {
    @p0.c_2("certFingerprint")
    private String certFingerprint;

    @p0.c_2("scopes")
    private List<ScopeItem> scopes;

    public String getCertFingerprint() {
        return certFingerprint;
    }

    public List<ScopeItem> getScopes() {
        return scopes;
    }

    public void setCertFingerprint(String certFingerprint) {
        this.certFingerprint = certFingerprint;
    }

    public void setScopes(List<ScopeItem> scopes) {
        this.scopes = scopes;
    }

    public static class ScopeItem {
        @p0.c_2("permissions")
        private List<String> permissions;

        public List<String> getPermissions() {
            return permissions;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
