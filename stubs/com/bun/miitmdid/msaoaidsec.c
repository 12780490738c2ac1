/*
 * Stand-in for the MSA SDK's native library libmsaoaidsec, not the vendor's code: the certificate
 * check behind MdidSdkHelper.InitCert. The Maven build compiles it with the machine's gcc into
 * target/native, which the tests and the start get as java.library.path.
 */
#include <jni.h>
#include <string.h>

/* Accepted: the base64 text of a DER certificate (a SEQUENCE, so it starts with "MI"), line
   breaks allowed. */
JNIEXPORT jboolean JNICALL
Java_com_bun_miitmdid_core_MdidSdkHelper_checkCert(JNIEnv *env, jclass cls, jstring cert) {
    static const char *alphabet =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=\r\n";
    if (cert == NULL) return JNI_FALSE;
    const char *text = (*env)->GetStringUTFChars(env, cert, NULL);
    jboolean ok = strncmp(text, "MI", 2) == 0 && strspn(text, alphabet) == strlen(text);
    (*env)->ReleaseStringUTFChars(env, cert, text);
    return ok;
}
