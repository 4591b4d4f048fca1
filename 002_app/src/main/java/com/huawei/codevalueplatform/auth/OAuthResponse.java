/*
 * Gson-mapped body of the OAuth lookup. It holds the signing-certificate fingerprint registered
 * for the client and a list of scopes, each carrying permission strings.
 */
package com.huawei.codevalueplatform.auth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OAuthResponse {
    @SerializedName("certFingerprint")
    private String certFingerprint;

    /**
     * Absent JSON fields stay null, which is why isPermissionValid checks both the scope list and
     * each permission list.
     */
    @SerializedName("scopes")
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
        @SerializedName("permissions")
        private List<String> permissions;

        public List<String> getPermissions() {
            return permissions;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
