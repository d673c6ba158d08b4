/*
 * Stores a raw API client for this route group but defines no request methods.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.v2.DbxRawClientV2;

public final class DbxUserRivieraRequests {
    private final DbxRawClientV2 client;

    public DbxUserRivieraRequests(DbxRawClientV2 client) {
        this.client = client;
    }
}
