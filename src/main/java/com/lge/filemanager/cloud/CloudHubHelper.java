/*
 * Wraps the cloud-hub helper library for the file manager: it counts providers, fetches provider
 * icons, builds content URIs and checks the file-share feature. It also turns an account id into a
 * client by scanning the account list. A fixed table maps provider ids to int codes. The nested
 * classes hold the column arrays for cursor queries and the index constants that pick columns out
 * of them.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.helper.ProviderInfo;

import java.util.Iterator;
import java.util.List;

public class CloudHubHelper {
    /**
     * Counts the entries of the provider list from ProviderInfo.getList, not of the account list.
     */
    public static int getAccountSize(Context context) {
        return ProviderInfo.getList(context).size();
    }

    public static Bitmap getCloudIcon(Context context, long providerId) {
        return ProviderInfo.getIcon(context, providerId);
    }

    /**
     * Returns null when no account in the list has this id; otherwise it passes the id of the
     * matched account to the client factory.
     */
    public static ICloudHubClient getCloudHubClient(Context context, long accountId) {
        AccountInfo accountInfo = getAccountInfo(context, accountId);
        if (accountInfo == null)
            return null;
        return com.lge.cloudhub.client.CloudHubClientFactory.getClient(context, accountInfo.getAccountId());
    }

    /**
     * Scans the account list in order and returns the first entry whose id equals accountId. It
     * returns null when the list itself is null or when nothing matches.
     */
    private static AccountInfo getAccountInfo(Context context, long accountId) {
        List<AccountInfo> accountList = com.lge.cloudhub.helper.AccountInfo.getList(context);
        if (accountList == null)
            return null;
        Iterator<AccountInfo> iterator = accountList.iterator();
        do {
            if (!iterator.hasNext())
                return null;
            AccountInfo accountInfo = iterator.next();
            if (accountId == accountInfo.getAccountId())
                return accountInfo;
        } while (true);
    }

    public static Uri getContentUri(int contentType, long accountId) {
        return com.lge.cloudhub.iface.CloudHubMediaStore.Content.getContentUri(contentType, accountId);
    }

    public static Uri getContentUri(int contentType, long accountId, long contentId) {
        return com.lge.cloudhub.iface.CloudHubMediaStore.Content.getContentUri(contentType, accountId, contentId);
    }

    /**
     * When no provider is found for the id, the method answers true instead of checking the
     * FILE_SHARE feature.
     */
    public static boolean isSendLinkSupported(Context context, long providerId) {
        ProviderInfo providerInfo = com.lge.cloudhub.helper.ProviderInfo.get(context, providerId);
        if (providerInfo != null)
            return providerInfo.isSupportedFeature(Feature.FILE_SHARE);
        return true;
    }

    /**
     * Maps each of a fixed set of provider ids to an int code by exact comparison. For example,
     * 300000000 gives 11, and any id not listed, including 0, falls through to 28.
     */
    public static int getCloudTypeFromProvideID(long providerId) {
        int iRet = 0;

        if (providerId == 100000000L) {
            iRet = 10;
        } else if (providerId == 300000000L) {
            iRet = 11;
        } else if (providerId == 700000000L) {
            iRet = 17;
        } else if (providerId == 2000000L) {
            iRet = 19;
        } else if (providerId == 3000000L) {
            iRet = 20;
        } else if (providerId == 4000000L) {
            iRet = 13;
        } else if (providerId == 1000000000L) {
            iRet = 21;
        } else if (providerId == 5000000L) {
            iRet = 22;
        } else if (providerId == 200000000L) {
            iRet = 26;
        } else if (providerId == 500000000L) {
            iRet = 27;
        } else if (providerId == 400000000L) {
            iRet = 18;
        } else if (providerId == 1000000L) {
            iRet = 12;
        } else if (providerId == 6000000L) {
            iRet = 23;
        } else if (providerId == 7000000L) {
            iRet = 24;
        } else if (providerId == 8000000L) {
            iRet = 25;
        } else {
            iRet = 28;
        }

        return iRet;
    }

    public class CloudOperationStatus {
        public static final int ERROR = 1;
        public static final int REQUESTED = 0;
    }

    public static class CloudDBHelper {
        /**
         * Both column arrays are filled in the static block below. Their order must match the
         * index constants, because cursor columns are read by position.
         */
        public static final String[] PROJECTION_FILE;
        public static final String[] PROJECTION_FOLDER;

        /**
         * Positions within PROJECTION_FOLDER; for example, FOLDER_PATH 4 selects "folder_path".
         */
        public static class PROJECTION_FOLDER_ORDER {
            public static final int DATE_MODIFIED = 3;
            public static final int FOLDER_NAME = 1;
            public static final int FOLDER_PATH = 4;
            public static final int PARENT_FOLDER_ID = 2;
            public static final int _ID = 0;
        }

        static {
            PROJECTION_FOLDER = new String[] { "_id",
                    "folder_name",
                    "parent_folder_id",
                    "date_modified",
                    "folder_path" };

            PROJECTION_FILE = new String[] { "_id",
                    "size",
                    "folder_id",
                    "date_added",
                    "local_path",
                    "display_name",
                    "folder_name",
                    "thumbnail_path" };

        }

    }

    /**
     * Positions within CloudDBHelper.PROJECTION_FILE; for example, DISPLAY_NAME 5 selects
     * "display_name" and THUMBNAIL 7 selects "thumbnail_path".
     */
    public static class PROJECTION_FILE_ORDER {
        public static final int DATE_ADDED = 3;
        public static final int DISPLAY_NAME = 5;
        public static final int FOLDER_ID = 2;

        public static final int SIZE = 1;
        public static final int THUMBNAIL = 7;
        public static final int _ID = 0;
    }

}
