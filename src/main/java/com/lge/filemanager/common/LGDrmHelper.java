package com.lge.filemanager.common;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.lge.lgdrm.DrmContent;
import com.lge.lgdrm.DrmContentManager;
import com.lge.lgdrm.DrmContentMetaData;
import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmException;
import com.lge.lgdrm.DrmManager;
import com.lge.lgdrm.DrmRight;

import java.io.InputStream;

public class LGDrmHelper {

    public static final String TAG = LGDrmHelper.class.getSimpleName();
    public static final boolean LGDRM = true;

    /**
     * judgeRight results are compared with RIGHT_VALID; any other value blocks decryption,
     * streaming and consumption.
     */
    public static class DrmRightState {
        public static final int RIGHT_VALID = 0;
        public static final int RIGHT_FAILURE = -1;
    }

    /**
     * A Session starts at STATUS_NONE; consumeRight moves it to STATUS_UNLOCK, or to STATUS_LOCK
     * when the last right is used.
     */
    public static class DrmStatus {
        public static final int STATUS_NONE = 0;
        public static final int STATUS_LOCK = 1;
        public static final int STATUS_UNLOCK = 2;
    }

    /**
     * getDrmContentType and getDrmTypeByFileName return these codes; consumeRight never use-counts
     * DRM_TYPE_FL content.
     */
    public static class DrmType {
        public static final int DRM_TYPE_NOTDRM = 0;
        public static final int DRM_TYPE_FL = 49;
    }

    /**
     * consumeRight also skips the use count for MEDIA_VIDEO content.
     */
    public static class ContentsType {
        public static final int MEDIA_UNKNOWN = 0;
        public static final int MEDIA_VIDEO = 3;
    }

    /**
     * A wrapper class of DrmContentSession.
     */
    public static class Session {
        /**
         * Held as Object and cast to DrmContentSession at each use; null after a failed create or
         * after destroy.
         */
        private Object mSession;
        private Context mContext;
        public final String mFilePath;

        private int mStatus = DrmStatus.STATUS_NONE;

        private Session(String filePath, Context context, Object session) {
            mSession = session;
            mContext = context;
            mFilePath = filePath;
        }

        /**
         * Always returns a Session. An NPE or DrmException is logged and swallowed, and if
         * creation itself threw, the Session wraps null and every method returns its failure
         * value.
         */
        public static Session create(String filePath, Context context) {
            DrmContentSession session = null;
            try {
                session = DrmManager.createContentSession(filePath, context);
                context.getPackageName();
            } catch (NullPointerException e) {
                FMLog.showFileInfo(TAG,
                        "NPE in DrmManager.checkRight [" + filePath + "]");
                Log.e(TAG, "NullPointerException" + e.toString());
            } catch (DrmException e) {
                FMLog.showFileInfo(TAG,
                        "Drm exception in DrmManager.checkRight [" + filePath
                                + "]");
                Log.e(TAG, "DrmException" + e.toString());
            }
            return new Session(filePath, context, session);
        }

        public CopyRightInfo getCopyRightInfo() {
            if (mSession == null) {
                return null;
            }

            DrmContentSession session = (DrmContentSession) mSession;

            DrmContent content = session.getSelectedContent(true);
            String copyRight = null;
            DrmContentMetaData metaData = content.getMetaData();
            if (metaData != null) {
                copyRight = metaData.getData(3);
            }

            boolean forwardLock = session
                    .isActionSupported(1);
            boolean unlimited = false;
            String validFor = null;
            String useLeft = null;
            if (session.judgeRight(getPermission(content), false) == DrmRightState.RIGHT_VALID) {
                DrmRight right = session.getSelectedRight(true);
                if (right != null) {
                    unlimited = right.isUnlimited();
                    validFor = right
                            .getSummaryInfo(1);
                    useLeft = right.getSummaryInfo(2);
                }
            }

            return new CopyRightInfo(copyRight, forwardLock, unlimited, useLeft,
                    validFor);
        }

        /**
         * Returns -1 without a session or a selected right, 0 when summary entry 2 is absent, and
         * otherwise the number before the first slash: a summary of 3/5 gives 3.
         */
        public int getRemainedCount() {
            if (mSession == null) {
                return -1;
            }

            DrmRight right = ((DrmContentSession) mSession)
                    .getSelectedRight(true);
            if (right == null) {
                return -1;
            }

            int remainCount = 0;
            String useLeft = right.getSummaryInfo(2);
            if (useLeft != null) {
                remainCount = Integer.parseInt(useLeft.split("/")[0].trim());
            }

            return remainCount;
        }

        public boolean isSupportedAction(int action) {
            if (mSession == null) {
                return false;
            }

            return ((DrmContentSession) mSession).isActionSupported(action);
        }

        public boolean isRemainedCountOne() {
            // Only an exact count of 1 gives true; the -1 returned for a missing right gives
            // false.
            return getRemainedCount() == 1;
        }

        public boolean isUnlock() {
            // True only after consumeRight found a valid right and the follow-up judgement still
            // passed.
            return mSession != null && mStatus == DrmStatus.STATUS_UNLOCK;
        }

        public void createDecryptionInfo() {
            // Decryption info is set only when the right is valid; deleteDecryptionInfo passes the
            // opposite flag and does no rights check.
            if (mSession != null) {
                if (judgeRight() == DrmRightState.RIGHT_VALID) {
                    ((DrmContentSession) mSession).setDecryptionInfo(false);
                }
            }
        }

        public void deleteDecryptionInfo() {
            if (mSession != null) {
                ((DrmContentSession) mSession).setDecryptionInfo(true);
            }
        }

        public InputStream getDrmStream() {
            // Null without a session or a valid right; otherwise the stream the library opens for
            // the content.
            if (mSession != null) {
                if (judgeRight() == DrmRightState.RIGHT_VALID) {
                    return ((DrmContentSession) mSession).openDrmStream();
                }
            }
            return null;
        }

        /**
         * Counts one use except for forward-lock content or video, and marks the session unlocked.
         * It then judges again, so using the last right marks the session locked.
         */
        public void consumeRight() {
            if (mSession != null) {
                if (judgeRight() == DrmRightState.RIGHT_VALID) {
                    DrmContentSession session = (DrmContentSession) mSession;
                    // Unlock is set before the exemption check, so forward-lock and video content
                    // are unlocked without using up a count.
                    mStatus = DrmStatus.STATUS_UNLOCK;
                    if (getDrmContentType() != DrmType.DRM_TYPE_FL
                            && getContentType() != ContentsType.MEDIA_VIDEO) {
                        // The session's own DRM time is passed as the time of use.
                        session.consumeRight(session.getDrmTime(), 0L);
                        FMLog.showFileInfo(TAG, "Right has consumed. ["
                                + mFilePath + "]");
                    }

                    if (judgeRight() != DrmRightState.RIGHT_VALID) {
                        FMLog.showFileInfo(TAG, "Right has expired. ["
                                + mFilePath + "]");
                        mStatus = DrmStatus.STATUS_LOCK;
                    }
                }
            }
        }

        public int obtainNewRight(int action) {
            int result = 0;
            if (mSession != null) {
                // The component is built from the context's package and runtime class; without a
                // session nothing is requested and 0 is returned.
                final ComponentName componentName = new ComponentName(mContext
                        .getPackageName(), mContext.getClass().getName());
                result = ((DrmContentSession) mSession).obtainNewRight(action,
                        componentName);
            }
            return result;
        }

        public void syncDrmTime() {
            // Does nothing without a session; uses the same component as obtainNewRight.
            if (mSession != null) {
                final ComponentName componentName = new ComponentName(mContext
                        .getPackageName(), mContext.getClass().getName());
                ((DrmContentSession) mSession).syncDrmTime(componentName);
            }
        }

        public void destroy() {
            // Nulling the field makes a second destroy do nothing and makes all later calls return
            // failure values.
            if (mSession != null) {
                ((DrmContentSession) mSession).destroySession();
                mSession = null;
            }
        }

        public int judgeRight() {
            return judgeRight(false);
        }

        public int judgeRight(boolean clearPending) {
            // RIGHT_FAILURE without a session; otherwise the library judges the permission that
            // getPermission maps from the selected content, with clearPending passed through.
            if (mSession == null) {
                return DrmRightState.RIGHT_FAILURE;
            }

            DrmContentSession session = (DrmContentSession) mSession;
            DrmContent content = session.getSelectedContent(true);

            return session.judgeRight(getPermission(content), clearPending);
        }

        public boolean preprocessDistributeContent() {
            // Does not use the session. It opens a separate content manager from mFilePath and
            // returns false only when that creation throws; a null manager still gives true.
            DrmContentManager manager = null;
            try {
                manager = DrmManager.createContentManager(mFilePath);
            } catch (Exception e) {
                Log.e(TAG, "Exception" + e.toString());
                return false;
            }
            if (manager != null) {
                manager.preprocessDistributeContent();
            }
            return true;
        }

        public int getDrmContentType() {
            // 0 without a session, which equals DRM_TYPE_NOTDRM.
            if (mSession != null) {
                DrmContentSession session = (DrmContentSession) mSession;
                DrmContent drmContent = session.getSelectedContent(true);
                return drmContent.getDrmContentType();
            }
            return 0;
        }

        public int getContentType() {
            // 0 without a session, which equals MEDIA_UNKNOWN.
            if (mSession != null) {
                DrmContentSession session = (DrmContentSession) mSession;
                DrmContent drmContent = session.getSelectedContent(true);
                return drmContent.getContentType();
            }
            return 0;
        }

        // Maps the content type to the permission required to use it.
        private static int getPermission(DrmContent content) {
            if (content == null) {
                return 0;
            }

            // Example: content type 5 maps to 2, type 3 (MEDIA_VIDEO) to 1 and type 4 to 4; null
            // content and unlisted types map to 0.
            switch (content.getContentType()) {
            case 1:
            case 5:
            case 6:
                return 2;
            case 2:
            case 3:
                return 1;
            case 4:
                return 4;
            default:
                return 0;
            }
        }
    }

    /**
     * Immutable snapshot filled by getCopyRightInfo; its constructor is package-private.
     */
    public static class CopyRightInfo {
        public final String mCopyRight;
        public final boolean mForwardLock;
        public final boolean mUnlimited;
        public final String mUseLeft;
        public final String mValidFor;

        CopyRightInfo(String copyRight, boolean forwardLock, boolean unlimited,
                String useLeft, String validFor) {
            mCopyRight = copyRight;
            mForwardLock = forwardLock;
            mUnlimited = unlimited;
            mUseLeft = useLeft;
            mValidFor = validFor;
        }

        public boolean isValid() {
            return mCopyRight != null;
        }
    }

    public static int getDrmTypeByFileName(String path) {
        // A null path gives DRM_TYPE_NOTDRM without calling the library; otherwise the library's
        // type code for the path is returned.
        if (path == null)
            return DrmType.DRM_TYPE_NOTDRM;
        return DrmManager.isDRM(path);
    }

}
