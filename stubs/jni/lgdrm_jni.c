/*
 * Stand-in for the vendor's native DRM engine library lgdrm_jni, which com.lge.lgdrm.DrmManager
 * loads in its static block: one exported JNI function for every native method declared in
 * the Java files of src/main/java/com/lge/lgdrm (none is overloaded, so no __signature suffix is needed).
 *
 * It answers as a device with no DRM engine and no DRM content would: every file is "not DRM"
 * (type 0), nothing has rights, no session, stream or download handle ever opens (handle 0 or
 * null), strings and objects are null, counts are 0, and every engine operation fails with -1,
 * the value the Java side reads as failure. It never invents a DRM type, right or key.
 *
 * At the end, one function for the test host only: the files isDRM was asked about.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FAIL (-1)

static void remember_asked(JNIEnv *env, jstring file);

/* ---- DrmManager (all static) ---- */

/* The caller may use the engine: there is just nothing in it, so calls get their "none" answers
 * instead of a SecurityException. */
JNIEXPORT jboolean JNICALL Java_com_lge_lgdrm_DrmManager_nativeAuthCaller(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

/* 0 = not DRM (DrmManager.isDRM javadoc). */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmManager_nativeIsDRM(JNIEnv *env, jclass cls, jstring file)
{
    remember_asked(env, file);
    return 0;
}

/* Non-zero: no content info, so createContentSession returns null. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmManager_nativeGetContentBasicInfo(JNIEnv *env, jclass cls,
        jobject dcf, jstring file, jint appType)
{
    return FAIL;
}

/* 0 = no DRM format. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmManager_nativeGetObjectDrmType(JNIEnv *env, jclass cls,
        jbyteArray objectBuf)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_lge_lgdrm_DrmManager_nativeGetObjectMediaMimeType(JNIEnv *env, jclass cls,
        jbyteArray objectBuf)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_lge_lgdrm_DrmManager_nativeGetObjectInfo(JNIEnv *env, jclass cls,
        jint type, jbyteArray objectBuf)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmManager_nativeManageDatabase(JNIEnv *env, jclass cls, jint op)
{
    return FAIL;
}

JNIEXPORT jboolean JNICALL Java_com_lge_lgdrm_DrmManager_nativeIsSupportedExtension(JNIEnv *env, jclass cls,
        jint type, jstring ext)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lge_lgdrm_DrmManager_nativeSetDebugOptions(JNIEnv *env, jclass cls,
        jint debugLevel, jint c1, jint c2)
{
}

/* No agent: an empty list, so isSupportedAgent is false for every type. */
JNIEXPORT jintArray JNICALL Java_com_lge_lgdrm_DrmManager_nativeGetSupportedAgent(JNIEnv *env, jclass cls)
{
    return (*env)->NewIntArray(env, 0);
}

JNIEXPORT jstring JNICALL Java_com_lge_lgdrm_DrmManager_nativeGetAgentInformation(JNIEnv *env, jclass cls,
        jint type)
{
    return NULL;
}

/* ---- DrmContent ---- */

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContent_nativeIsDRM(JNIEnv *env, jclass cls, jstring filename)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContent_nativeGetContentType(JNIEnv *env, jclass cls,
        jstring filename, jint index, jint previewContent)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_lge_lgdrm_DrmContent_nativeGetContentInfo(JNIEnv *env, jclass cls,
        jint type, jstring filename, jint index, jint previewContent)
{
    return NULL;
}

/* Content that is not encrypted has its plain size (DrmContent.getContentSize javadoc): the file's
 * size, or -1 if it cannot be read. */
JNIEXPORT jlong JNICALL Java_com_lge_lgdrm_DrmContent_nativeGetContentSize(JNIEnv *env, jobject obj,
        jstring filename, jint index, jint previewContent)
{
    struct stat st;
    const char *path;
    jlong size = FAIL;

    if (filename == NULL) {
        return FAIL;
    }
    path = (*env)->GetStringUTFChars(env, filename, NULL);
    if (path == NULL) {
        return FAIL;
    }
    if (stat(path, &st) == 0 && S_ISREG(st.st_mode)) {
        size = (jlong) st.st_size;
    }
    (*env)->ReleaseStringUTFChars(env, filename, path);
    return size;
}

JNIEXPORT jboolean JNICALL Java_com_lge_lgdrm_DrmContent_nativeCheckPreviewContent(JNIEnv *env, jobject obj,
        jstring filename, jint index)
{
    return JNI_FALSE;
}

/* Non-zero: no meta data, getMetaData returns null. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContent_nativeGetMetaData(JNIEnv *env, jobject obj,
        jobject meta, jstring filename, jint index, jint previewContent)
{
    return FAIL;
}

JNIEXPORT jboolean JNICALL Java_com_lge_lgdrm_DrmContent_nativeIsForwardlockIconVisible(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

/* ---- DrmContentManager ---- */

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentManager_nativeDeleteRights(JNIEnv *env, jobject obj,
        jstring filename)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentManager_nativePreprocessDistributeContent(JNIEnv *env,
        jobject obj, jstring filename)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentManager_nativePostprocessDistributedContent(JNIEnv *env,
        jobject obj, jstring filename)
{
    return FAIL;
}

/* ---- DrmContentSession ---- */

JNIEXPORT void JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeDestroySession(JNIEnv *env, jobject obj,
        jint session, jint agentType)
{
}

/* Non-zero: no right, getSelectedRight returns null. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeGetRightInfo(JNIEnv *env, jobject obj,
        jobject rights, jstring fileName, jint index, jint previewContent, jint permission)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeGetContentBasicInfo(JNIEnv *env, jobject obj,
        jobject content, jstring fileName, jint index)
{
    return FAIL;
}

JNIEXPORT jobjectArray JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeGetContentList(JNIEnv *env,
        jobject obj, jstring filename)
{
    return NULL;
}

/* -1: no content with that CID. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeGetIndexByCID(JNIEnv *env, jobject obj,
        jstring filename, jstring cid)
{
    return FAIL;
}

/* -1 = RIGHT_FAILURE in the app's DrmHelper/LGDrmHelper (0 would be RIGHT_VALID). */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeJudgeRight(JNIEnv *env, jobject obj,
        jstring filename, jint index, jint previewContent, jint permission)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeConsumeRight(JNIEnv *env, jobject obj,
        jstring filename, jint index, jint previewContent, jint permission, jlong maxPlayCount,
        jlong totalPlayTime)
{
    return FAIL;
}

/* -1: the action is not available. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeIsSettingsAvailable(JNIEnv *env, jobject obj,
        jstring filename, jint index, jint action)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeActivateContent(JNIEnv *env, jobject obj,
        jint agentType, jstring filename, jint index, jstring receiverNames)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeSyncDrmTime(JNIEnv *env, jobject obj,
        jstring filename, jint index, jstring receiverNames)
{
    return FAIL;
}

/* Non-zero: the DRM time is not secure (there is no DRM clock). */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeGetDrmTimeStatus(JNIEnv *env, jclass cls,
        jint agentType)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeSetDrmTime(JNIEnv *env, jclass cls,
        jint agentType, jlong time)
{
    return FAIL;
}

/* No DRM clock: 0. */
JNIEXPORT jlong JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeGetDrmTime(JNIEnv *env, jobject obj)
{
    return 0;
}

/* -1: no ROAP request started, so no download client either. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeDoRoap(JNIEnv *env, jobject obj,
        jint requestType, jstring filename, jint index, jstring receiverNames)
{
    return FAIL;
}

/* Handle 0: the open failed, openDrmStream returns null. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeDrmOpen(JNIEnv *env, jclass cls,
        jstring fileName, jint index, jint previewContent, jbyteArray decInfo)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeSetDecryptionInfo(JNIEnv *env, jobject obj,
        jboolean stateful, jint agentType, jstring filename, jint index, jint previewContent)
{
    return FAIL;
}

JNIEXPORT jbyteArray JNICALL Java_com_lge_lgdrm_DrmContentSession_nativeGetDecryptionInfo(JNIEnv *env,
        jobject obj, jint agentType, jstring filename, jint index, jint previewContent)
{
    return NULL;
}

/* ---- DrmObjectSession ---- */

/* null: no process handle, processInit returns -1. */
JNIEXPORT jintArray JNICALL Java_com_lge_lgdrm_DrmObjectSession_nativeProcessInit(JNIEnv *env, jobject obj,
        jint handle, jstring data, jstring cid, jint drmType, jint appType)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmObjectSession_nativeProcessUpdate(JNIEnv *env, jobject obj,
        jint handle, jbyteArray data, jint offset, jint len)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmObjectSession_nativeProcessStatus(JNIEnv *env, jobject obj,
        jint handle)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmObjectSession_nativeProcessEnd(JNIEnv *env, jobject obj,
        jint handle, jint status, jstring pkgNameClsName)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmObjectSession_nativeSetContentSize(JNIEnv *env, jobject obj,
        jint handle, jlong totalSize)
{
    return FAIL;
}

JNIEXPORT void JNICALL Java_com_lge_lgdrm_DrmObjectSession_nativeDestroySession(JNIEnv *env, jobject obj,
        jint handle, jint defaultValue)
{
}

/* ---- DrmRight ---- */

/* Non-zero: no right, isValidRight clears the right's fields. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmRight_nativeGetRightInfo(JNIEnv *env, jobject obj,
        jstring file, jint startPos, jint index, jint appType)
{
    return FAIL;
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmRight_nativeManageMetering(JNIEnv *env, jobject obj,
        jstring mid, jboolean enable)
{
    return FAIL;
}

JNIEXPORT jboolean JNICALL Java_com_lge_lgdrm_DrmRight_nativeCheckMetering(JNIEnv *env, jobject obj,
        jstring mid)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_lge_lgdrm_DrmRight_nativeGetRegistrationCode(JNIEnv *env, jclass cls)
{
    return NULL;
}

/* -1: no key; key and authSeed are left untouched. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmRight_nativeGetKeyByCID(JNIEnv *env, jclass cls,
        jstring cid, jbyteArray key, jbyteArray authSeed)
{
    return FAIL;
}

JNIEXPORT void JNICALL Java_com_lge_lgdrm_DrmRight_nativeSetRandomSample(JNIEnv *env, jclass cls)
{
}

/* ---- DrmStream (no stream ever opens here) ---- */

/* Negative: a read error, DrmStream.read closes and throws IOException. */
JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmStream_nativeRead(JNIEnv *env, jobject obj,
        jint h, jbyteArray b, jint off, jint len)
{
    return FAIL;
}

JNIEXPORT void JNICALL Java_com_lge_lgdrm_DrmStream_nativeClose(JNIEnv *env, jobject obj, jint h)
{
}

JNIEXPORT jint JNICALL Java_com_lge_lgdrm_DrmStream_nativeAvailable(JNIEnv *env, jobject obj, jint h)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_lge_lgdrm_DrmStream_nativeSkip(JNIEnv *env, jobject obj, jint h, jlong n)
{
    return 0;
}

/* ---- For the test host only (com.lge.filemanager.host.DrmEngine), not part of the engine:
 * the files DrmManager.isDRM asked about, so a test can see that the engine was asked. ---- */

#define ASKED_MAX 256
static char *asked[ASKED_MAX];
static int asked_count;
static pthread_mutex_t asked_lock = PTHREAD_MUTEX_INITIALIZER;

static void remember_asked(JNIEnv *env, jstring file)
{
    const char *path;

    if (file == NULL || (path = (*env)->GetStringUTFChars(env, file, NULL)) == NULL) {
        return;
    }
    pthread_mutex_lock(&asked_lock);
    if (asked_count < ASKED_MAX) {
        asked[asked_count++] = strdup(path);
    }
    pthread_mutex_unlock(&asked_lock);
    (*env)->ReleaseStringUTFChars(env, file, path);
}

/* The paths asked since the last call (at most ASKED_MAX), oldest first; the record is cleared. */
JNIEXPORT jobjectArray JNICALL Java_com_lge_filemanager_host_DrmEngine_drainAsked(JNIEnv *env, jclass cls)
{
    jobjectArray result;
    int i;

    pthread_mutex_lock(&asked_lock);
    result = (*env)->NewObjectArray(env, asked_count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < asked_count; i++) {
        if (result != NULL) {
            (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, asked[i]));
        }
        free(asked[i]);
    }
    asked_count = 0;
    pthread_mutex_unlock(&asked_lock);
    return result;
}
