/*
 * Stand-in for the app's native library "native-lib", so that AdConstants loads. Ads are not served
 * here: each method returns an empty string. It holds none of the real values.
 */
#include <jni.h>

#define EMPTY(name) \
    JNIEXPORT jstring JNICALL Java_com_ixrevel_edgelighting_notification_Utils_AdConstants_##name(JNIEnv *env, jclass clazz) \
    { return (*env)->NewStringUTF(env, ""); }

EMPTY(strADBANNER)
EMPTY(strADFULL)
EMPTY(strADNative)
EMPTY(strPUBLISHERID)
