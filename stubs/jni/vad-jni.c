/* Stand-in for the "vad-jni" library (natives of com.iflytek.vad.VadChecker): finds speech by the energy of 16 kHz 16-bit PCM. */
#include <jni.h>
#include <stdlib.h>

#define FN(name) Java_com_iflytek_vad_VadChecker_native_1##name
#define SPEECH_LEVEL 1000   /* mean |sample| of a block that counts as speech */
#define BYTES_PER_MS 32
#define ST_NONE 0
#define ST_START 5
#define ST_END 8
#define ST_NO_SPEECH 10

/* one detector; the handle is 1 while it is initialized */
static int g_begin_ms = 3000, g_end_ms = 1500;
static long g_ms, g_last_speech_ms;
static int g_started;

JNIEXPORT jint JNICALL FN(initialize)(JNIEnv *env, jclass cls) {
    g_ms = g_last_speech_ms = 0;
    g_started = 0;
    return 1;
}

JNIEXPORT void JNICALL FN(reset)(JNIEnv *env, jclass cls, jint handle) {
    g_ms = g_last_speech_ms = 0;
    g_started = 0;
}

JNIEXPORT jint JNICALL FN(setParam)(JNIEnv *env, jclass cls, jint handle, jint param, jint value) {
    if (param == 0) g_begin_ms = value;
    else if (param == 2) g_end_ms = value;
    else return -1;
    return 0;
}

JNIEXPORT void JNICALL FN(uninitialize)(JNIEnv *env, jclass cls, jint handle) {}

/* Status of the block: ST_START at the first loud block, ST_END once speech is followed by
   g_end_ms of quiet, ST_NO_SPEECH after g_begin_ms without speech, else ST_NONE. */
JNIEXPORT jint JNICALL FN(appendData)(JNIEnv *env, jclass cls, jint handle, jbyteArray data, jint length, jobject vadData) {
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    const short *s = (const short *)b;
    int n = length / 2;
    long sum = 0;
    for (int i = 0; i < n; i++) sum += abs(s[i]);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    long level = n > 0 ? sum / n : 0;
    int status = ST_NONE;
    g_ms += length / BYTES_PER_MS;
    if (level >= SPEECH_LEVEL) {
        if (!g_started) status = ST_START;
        g_started = 1;
        g_last_speech_ms = g_ms;
    } else if (g_started && g_ms - g_last_speech_ms >= g_end_ms) {
        status = ST_END;
    } else if (!g_started && g_ms >= g_begin_ms) {
        status = ST_NO_SPEECH;
    }
    jclass vc = (*env)->GetObjectClass(env, vadData);
    (*env)->SetIntField(env, vadData, (*env)->GetFieldID(env, vc, "status", "I"), status);
    (*env)->SetIntField(env, vadData, (*env)->GetFieldID(env, vc, "volumeLevel", "I"), level * 30 / 32768);
    return status;
}
