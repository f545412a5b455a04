/*
 * Stand-in for the SDK's native core, which can't be had here. It holds only the JNI entry points
 * that the SDK's jobs reach and hands each call to the Java class NativeCore beside this file.
 */
#include <jni.h>

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "NativeCore");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define FORWARD(Type, name, sig, ...) \
    jclass cls; \
    jmethodID mid = find(env, &cls, name, sig); \
    if (mid == NULL) return 0; \
    return (*env)->CallStatic##Type##Method(env, cls, mid, __VA_ARGS__);

#define FORWARD_VOID(name, sig, ...) \
    jclass cls; \
    jmethodID mid = find(env, &cls, name, sig); \
    if (mid != NULL) (*env)->CallStaticVoidMethod(env, cls, mid, __VA_ARGS__);

#define FC(name) Java_com_dx_mobile_risk_core_FeatureChecker_##name
#define STR "Ljava/lang/String;"
#define PAIRS "[Ljava/lang/String;"

JNIEXPORT jlong JNICALL FC(sn)(JNIEnv *env, jclass c, jobject context) {
    FORWARD(Long, "sn", "(Landroid/content/Context;)J", context)
}

JNIEXPORT void JNICALL FC(sapl)(JNIEnv *env, jclass c, jlong mask) {
    FORWARD_VOID("sapl", "(J)V", mask)
}

JNIEXPORT void JNICALL FC(i)(JNIEnv *env, jclass c, jlong s, jstring app, jobjectArray pairs) {
    FORWARD_VOID("i", "(J" STR PAIRS ")V", s, app, pairs)
}

JNIEXPORT void JNICALL FC(ss)(JNIEnv *env, jclass c, jlong s, jstring app, jstring scene) {
    FORWARD_VOID("ss", "(J" STR STR ")V", s, app, scene)
}

JNIEXPORT void JNICALL FC(us)(JNIEnv *env, jclass c, jlong s, jstring app, jobjectArray pairs,
                              jlong delay) {
    FORWARD_VOID("us", "(J" STR PAIRS "J)V", s, app, pairs, delay)
}

JNIEXPORT void JNICALL FC(se)(JNIEnv *env, jclass c, jint kind, jint code, jstring text) {
    FORWARD_VOID("se", "(II" STR ")V", kind, code, text)
}

JNIEXPORT void JNICALL FC(rtc)(JNIEnv *env, jclass c, jlong s) {
    FORWARD_VOID("rtc", "(J)V", s)
}

JNIEXPORT jstring JNICALL FC(gt)(JNIEnv *env, jclass c, jlong s, jstring app, jobjectArray pairs) {
    FORWARD(Object, "gt", "(J" STR PAIRS ")" STR, s, app, pairs)
}

JNIEXPORT jstring JNICALL FC(gdt)(JNIEnv *env, jclass c, jlong s, jstring app, jobjectArray pairs) {
    FORWARD(Object, "gdt", "(J" STR PAIRS ")" STR, s, app, pairs)
}

JNIEXPORT jboolean JNICALL FC(idt)(JNIEnv *env, jclass c, jlong s, jstring app, jstring token) {
    FORWARD(Boolean, "idt", "(J" STR STR ")Z", s, app, token)
}

JNIEXPORT jstring JNICALL FC(gbs)(JNIEnv *env, jclass c, jlong s, jstring app, jobjectArray pairs,
                                  jstring token) {
    FORWARD(Object, "gbs", "(J" STR PAIRS STR ")" STR, s, app, pairs, token)
}

JNIEXPORT void JNICALL Java_com_dx_mobile_risk_a_Fcachddk_v(JNIEnv *env, jclass c, jint id,
                                                          jobjectArray args) {
    FORWARD_VOID("v", "(I[Ljava/lang/Object;)V", id, args)
}

JNIEXPORT jboolean JNICALL Java_com_dx_mobile_risk_a_Fcachddk_z(JNIEnv *env, jclass c, jint id,
                                                              jobjectArray args) {
    FORWARD(Boolean, "z", "(I[Ljava/lang/Object;)Z", id, args)
}

JNIEXPORT jobject JNICALL Java_com_dx_mobile_risk_a_Fcachddk_l(JNIEnv *env, jclass c, jint id,
                                                             jobjectArray args) {
    FORWARD(Object, "l", "(I[Ljava/lang/Object;)Ljava/lang/Object;", id, args)
}
