/*
 * Declares what each cloud backend offers the file manager: filling a caller-supplied list with a
 * folder's entries, renaming, deleting, creating folders, syncing, logging in, batch downloading
 * and the OAuth hand-off. It also declares getters and setters for the account record's names,
 * ids, tokens and credentials. Operations take and return Bundles of parameters, and results can
 * go back through registered CloudResultListener objects.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.os.Bundle;

import com.lge.filemanager.FileMetadata;

import java.util.ArrayList;

public interface CloudService {
    public boolean getFiles(final ArrayList<FileMetadata> fileList,
            final String srcPath, final int pageFrom, final int pageTo,
            final Bundle cloudInitParam, boolean netSync, int filterSearchType);

    public boolean renameFile(final String src, final String dst, Bundle cloudParam);

    public boolean deleteFile(final String src, Bundle cloudParam);

    public boolean newFolder(final String path, Bundle cloudParam);

    public boolean sync(final Bundle accountField);
    
    public boolean login(final Bundle loginParam);
    
    public boolean downloadMultiFiles(final ArrayList<FileMetadata> fileList,
            final String dstPath,
            final Bundle cloudParam);

    public void sendDeleteStatusToCloudListFragement(Bundle accountField);

    public void jumpToOAuth(final Context context);

    public Bundle popExtraInfo(String path);

    public void pushExtraInfo(String path, Bundle accountField);

    public int getPrimaryKey();

    public int getType();

   public void setPrimaryKey(int id);

    /**
     * Returns an int id for the listener so it can travel inside a Bundle, as CloudPersonal stores
     * it under ListenerId; getListener maps the id back and releaseListener drops it.
     */
    public int setListener(CloudResultListener listener);

    public CloudResultListener getListener(int id);

    public void releaseListener(int listenerId);

    public String getName();

    public void setName(String name);

    public String getCloudName();

    public void setType(int type);

    public void setCloudName(String cloudName);

    public void setAccount(String userId, String userPassword);

    public long getAccountId();

    public void setAccountId(long accountId);

    public long getProviderId();

    public void setProviderId(long providerId);

    public String getAuthToken1();

    public String getAuthToken2();

    public void setAuthToken(String at1, String at2);

    public String getParentFolderId();

    public void setParentFolderId(String foldeerId);

    public int getHasFileDataBase();

    public void setHasFileDataBase(int hasdatabase);

    public boolean resetFileDataBase(Context context);

    public String getUserId();

    public String getUserPassword();
}
