// Stand-in for Firestore settings: kept as given; the in-memory store has no cache, host or TLS to configure.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {

    public static final long CACHE_SIZE_UNLIMITED = -1L;

    private final boolean persistenceEnabled;
    private final String host;
    private final boolean sslEnabled;
    private final long cacheSizeBytes;

    private FirebaseFirestoreSettings(Builder builder) {
        persistenceEnabled = builder.persistenceEnabled;
        host = builder.host;
        sslEnabled = builder.sslEnabled;
        cacheSizeBytes = builder.cacheSizeBytes;
    }

    public static class Builder {
        private boolean persistenceEnabled = true;
        private String host;
        private boolean sslEnabled = true;
        /**
         * Defaults to 0 and takes any size here, while Firestore defaults to 100 MB and rejects
         * sizes under 1 MB other than CACHE_SIZE_UNLIMITED.
         */
        private long cacheSizeBytes;

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setSslEnabled(boolean enabled) {
            sslEnabled = enabled;
            return this;
        }

        public Builder setCacheSizeBytes(long bytes) {
            cacheSizeBytes = bytes;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
