/*
 * Stand-in for the native part of the library com.zomato.photofilters, which no registry serves,
 * written from this app's callers: libNativeImageProcessor with the one native method of
 * com.zomato.photofilters.imageprocessors.NativeImageProcessor.
 */
#include <jni.h>

static jint level(jint value, jfloat scale, jint offset) {
    jint result = (jint) (value * scale + 0.5f) + offset;
    return result < 0 ? 0 : (result > 255 ? 255 : result);
}

/* Each of red, green and blue becomes value * scale + offset, clamped to 0..255; alpha is kept. */
JNIEXPORT jintArray JNICALL
Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_applyChannelLevels(
        JNIEnv *env, jclass clazz, jintArray pixels, jfloatArray scale, jintArray offset) {
    jfloat s[3];
    jint o[3];
    (*env)->GetFloatArrayRegion(env, scale, 0, 3, s);
    (*env)->GetIntArrayRegion(env, offset, 0, 3, o);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jsize count = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (p == NULL) {
        return NULL;
    }
    for (jsize i = 0; i < count; i++) {
        jint c = p[i];
        jint r = level((c >> 16) & 0xff, s[0], o[0]);
        jint g = level((c >> 8) & 0xff, s[1], o[1]);
        jint b = level(c & 0xff, s[2], o[2]);
        p[i] = (jint) (((unsigned) c & 0xff000000u) | ((unsigned) r << 16) | ((unsigned) g << 8) | (unsigned) b);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    return pixels;
}
