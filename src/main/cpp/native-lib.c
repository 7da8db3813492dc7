/*
 * native-lib for utils/EDProcess: the request/response token scheme.
 * A value is XORed with a fixed key and written as lower-case hex; decoding reverses it.
 * The backend stand-in (stubs/backend) reads and writes tokens with the same scheme.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "SeaLinkTelranix";

static char *xor_hex(const char *in) {
    size_t n = strlen(in), k = strlen(KEY);
    char *out = malloc(n * 2 + 1);
    static const char HEX[] = "0123456789abcdef";
    for (size_t i = 0; i < n; i++) {
        unsigned char c = (unsigned char) in[i] ^ (unsigned char) KEY[i % k];
        out[i * 2] = HEX[c >> 4];
        out[i * 2 + 1] = HEX[c & 15];
    }
    out[n * 2] = 0;
    return out;
}

static int hexval(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* NULL when the input is not a token of this scheme */
static char *unhex_xor(const char *in) {
    size_t n = strlen(in), k = strlen(KEY);
    if (n % 2) return NULL;
    char *out = malloc(n / 2 + 1);
    for (size_t i = 0; i < n / 2; i++) {
        int hi = hexval(in[i * 2]), lo = hexval(in[i * 2 + 1]);
        if (hi < 0 || lo < 0) { free(out); return NULL; }
        out[i] = (char) ((hi << 4 | lo) ^ (unsigned char) KEY[i % k]);
    }
    out[n / 2] = 0;
    return out;
}

static jstring encode(JNIEnv *env, jstring value) {
    if (value == NULL) value = (*env)->NewStringUTF(env, "");
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    char *out = xor_hex(s);
    (*env)->ReleaseStringUTFChars(env, value, s);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL
Java_com_telranix_android_sealink_utils_EDProcess_encKey(JNIEnv *env, jclass cls, jstring key) {
    return encode(env, key);
}

JNIEXPORT jstring JNICALL
Java_com_telranix_android_sealink_utils_EDProcess_encVal(JNIEnv *env, jclass cls, jstring key) {
    return encode(env, key);
}

JNIEXPORT jstring JNICALL
Java_com_telranix_android_sealink_utils_EDProcess_newdecryptKey(JNIEnv *env, jclass cls, jstring key) {
    if (key == NULL) return (*env)->NewStringUTF(env, "");
    const char *s = (*env)->GetStringUTFChars(env, key, NULL);
    char *out = unhex_xor(s);
    (*env)->ReleaseStringUTFChars(env, key, s);
    jstring r = (*env)->NewStringUTF(env, out ? out : "");
    free(out);
    return r;
}

/* true when the token decodes to the user name or the beta id of the logged-in user */
JNIEXPORT jboolean JNICALL
Java_com_telranix_android_sealink_utils_EDProcess_decKey(JNIEnv *env, jclass cls, jstring token, jstring user, jstring beta) {
    if (token == NULL) return JNI_FALSE;
    const char *t = (*env)->GetStringUTFChars(env, token, NULL);
    char *plain = unhex_xor(t);
    (*env)->ReleaseStringUTFChars(env, token, t);
    if (plain == NULL) return JNI_FALSE;
    jboolean ok = JNI_FALSE;
    jstring candidates[2] = {user, beta};
    for (int i = 0; i < 2 && !ok; i++) {
        if (candidates[i] == NULL) continue;
        const char *c = (*env)->GetStringUTFChars(env, candidates[i], NULL);
        if (c[0] && strcmp(plain, c) == 0) ok = JNI_TRUE;
        (*env)->ReleaseStringUTFChars(env, candidates[i], c);
    }
    free(plain);
    return ok;
}
