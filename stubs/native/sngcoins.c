/*
 * Stand-in for the app's native library "sngcoins" (libsngcoins.so), whose source is not part of
 * the project. It provides the one function DeCode loads it for,
 *     private static native String GoKey(String passwd);
 * and decodes nothing: it hands its argument back unchanged.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_an_osintsev_sngcoins_DeCode_GoKey(JNIEnv *env, jclass clazz, jstring passwd)
{
    (void) env;
    (void) clazz;
    return passwd;
}
