/* Stand-in for the "aitalk3-jni" library (natives of com.iflytek.aitalk.Aitalk3) over the engine and shared natives in aitalk-engine.h. */
#define FN(name) Java_com_iflytek_aitalk_Aitalk3_##name
#include "aitalk-engine.h"

static char g_cur_list[NAME_LEN]; /* lexicon between JniBeginLexicon and JniEndLexicon */

JNIEXPORT jint JNICALL FN(JniCreateFromAsset)(JNIEnv *env, jclass cls, jstring dir, jobject fd, jlongArray offsets) { return 0; }
JNIEXPORT jint JNICALL FN(JniCreateFromSd)(JNIEnv *env, jclass cls, jstring data, jstring src) { return 0; }
JNIEXPORT jint JNICALL FN(JniDestroy)(JNIEnv *env, jclass cls) { g_count = 0; return 0; }
JNIEXPORT jint JNICALL FN(JniGetVersion)(JNIEnv *env, jclass cls) { return 3; }

JNIEXPORT jint JNICALL FN(JniSetParam)(JNIEnv *env, jclass cls, jint param, jint value) {
    if (param == 3) g_speech_timeout = value;
    return 0;
}

JNIEXPORT jint JNICALL FN(JniStart)(JNIEnv *env, jclass cls, jstring scene) {
    char name[NAME_LEN];
    eng_str(env, scene, name);
    eng_start(name);
    return 0;
}

JNIEXPORT jint JNICALL FN(JniBuildGrammar)(JNIEnv *env, jclass cls, jbyteArray gram, jint size) {
    jbyte *b = (*env)->GetByteArrayElements(env, gram, NULL);
    int ret = eng_build_grammar((const char *)b, size);
    (*env)->ReleaseByteArrayElements(env, gram, b, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL FN(JniBeginLexicon)(JNIEnv *env, jclass cls, jstring name, jboolean isAdd) {
    eng_str(env, name, g_cur_list);
    if (!isAdd) eng_clear_list(g_cur_list);
    return 0;
}

JNIEXPORT jint JNICALL FN(JniAddLexiconItem)(JNIEnv *env, jclass cls, jstring text, jint id) {
    char word[NAME_LEN];
    eng_str(env, text, word);
    return eng_add(g_cur_list, word, id);
}

JNIEXPORT jint JNICALL FN(JniEndLexicon)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL FN(JniMakeVoiceTag)(JNIEnv *env, jclass cls, jstring key, jstring res, jbyteArray out, jint size) { return -1; }

JNIEXPORT jint JNICALL FN(JniGetSentenceId)(JNIEnv *env, jclass cls, jint res) { return 0; }
