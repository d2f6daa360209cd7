// Stand-in for the vendor CloudHub library's com.lge.cloudhub.iface.CloudHubMediaStore (the uris
// of the CloudHub content provider), written from this app's callers (CloudHubHelper,
// FileMetadata, CloudhubThumbnailDrawer, CloudHubConnecterUtil), not from the vendor's code.
// The authority and path layout are this replacement's own; the provider that answers them is
// com.lge.cloudhub.provider.CloudHubProvider.
package com.lge.cloudhub.iface;

import android.content.ContentUris;
import android.net.Uri;

public final class CloudHubMediaStore {
    /** Authority of com.lge.cloudhub.provider.CloudHubProvider. */
    public static final String AUTHORITY = "com.lge.cloudhub.mediastore";

    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);

    private CloudHubMediaStore() {
    }

    /** Files (type 16) and folders (type 32) of one account. */
    public static final class Content {
        private Content() {
        }

        /** content://AUTHORITY/&lt;accountId&gt;/file or .../folder; null for another type. */
        public static Uri getContentUri(int contentType, long accountId) {
            String table = contentType == 16 ? "file" : contentType == 32 ? "folder" : null;
            if (table == null) {
                return null;
            }
            return BASE.buildUpon().appendPath(Long.toString(accountId)).appendPath(table).build();
        }

        /** The uri of one file or folder: the table uri + "/" + id. Folder id 0 is the top folder. */
        public static Uri getContentUri(int contentType, long accountId, long contentId) {
            Uri table = getContentUri(contentType, accountId);
            return table == null ? null : ContentUris.withAppendedId(table, contentId);
        }
    }

    /** One account's row (with the blob column auth_info). */
    public static final class Account {
        private Account() {
        }

        public static Uri getContentUri(long accountId) {
            return BASE.buildUpon().appendPath("account").appendPath(Long.toString(accountId)).build();
        }
    }

    /** All accounts with their provider (columns _account_id, provider_code). */
    public static final class AccountInfo {
        private AccountInfo() {
        }

        public static Uri getContentUri() {
            return BASE.buildUpon().appendPath("account_info").build();
        }
    }
}
