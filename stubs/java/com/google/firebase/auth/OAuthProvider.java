// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here; written for this project.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class OAuthProvider extends FederatedAuthProvider {
    private final String providerId;
    /**
     * Custom parameters are kept here but nothing reads them, unlike Firebase, which sends them
     * with the provider's sign-in request.
     */
    private final Map<String, String> customParameters;

    private OAuthProvider(String providerId, Map<String, String> customParameters) {
        this.providerId = providerId;
        this.customParameters = customParameters;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    public static class Builder {
        private final String providerId;
        private final Map<String, String> customParameters = new HashMap<>();

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder addCustomParameter(String key, String value) {
            customParameters.put(key, value);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId, new HashMap<>(customParameters));
        }
    }
}
