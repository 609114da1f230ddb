/*
 * Stand-in for the game's native library "main" (the engine and the game code, which are not part
 * of this tree). It implements every Java `native` method of the client; each one prints a line
 * through Java's System.out, "main: name(arguments)", so a run shows what reached the game.
 * nativeOnBannerAdInit picks the 320x50 banner (0) and nativeOnTakeoverLoad lets a takeover show.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* Prints "main: name(a, b, ...)"; each letter of types gives an argument: s jstring, z boolean,
 * i int, j long, f float. */
static void say(JNIEnv *env, const char *name, const char *types, ...)
{
    char *text = NULL;
    size_t size = 0;
    FILE *line = open_memstream(&text, &size);
    va_list args;
    va_start(args, types);
    fprintf(line, "main: %s(", name);
    for (const char *t = types; *t; t++) {
        if (t != types) fputs(", ", line);
        switch (*t) {
        case 's': {
            jstring s = va_arg(args, jstring);
            if (s == NULL) { fputs("null", line); break; }
            const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
            fputs(chars, line);
            (*env)->ReleaseStringUTFChars(env, s, chars);
            break;
        }
        case 'z': fputs(va_arg(args, int) ? "true" : "false", line); break;
        case 'i': fprintf(line, "%d", va_arg(args, int)); break;
        case 'j': fprintf(line, "%lld", (long long) va_arg(args, jlong)); break;
        case 'f': fprintf(line, "%g", va_arg(args, double)); break;
        }
    }
    va_end(args);
    fputc(')', line);
    fclose(line);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
    free(text);
}

#define CAT(cls, name) cls##_##name
#define NAME(cls, name) CAT(cls, name)
#define FN(cls, name) JNIEXPORT void JNICALL NAME(cls, name)
#define V0(cls, name) FN(cls, name)(JNIEnv *env, jobject self) { say(env, #name, ""); }
#define V1(cls, name) FN(cls, name)(JNIEnv *env, jobject self, jstring a) { say(env, #name, "s", a); }
#define V2(cls, name) FN(cls, name)(JNIEnv *env, jobject self, jstring a, jstring b) { say(env, #name, "ss", a, b); }

#define CLIENT Java_com_velvovan_DCPortableGameClient_DCPortableGameClient
FN(CLIENT, nativeOnWindowFocusChanged)(JNIEnv *env, jclass cls, jboolean hasFocus) { say(env, "nativeOnWindowFocusChanged", "z", hasFocus); }
V0(CLIENT, onAPKExpansionDownloadStart)
FN(CLIENT, onAPKExpansionDownloadStateChanged)(JNIEnv *env, jclass cls, jint state, jstring message) { say(env, "onAPKExpansionDownloadStateChanged", "is", state, message); }
FN(CLIENT, onAPKExpansionDownloadProgress)(JNIEnv *env, jclass cls, jlong total, jlong progress, jlong remaining, jfloat speed)
{
    say(env, "onAPKExpansionDownloadProgress", "jjjf", total, progress, remaining, (double) speed);
}

#define GOOGLE Java_com_velvovan_DCPortableGameClient_GoogleServicesWrapper
V0(GOOGLE, nativeOnConnectionsComplete)
V0(GOOGLE, nativeOnDisconnected)
V0(GOOGLE, nativeOnPlusConnectionFailed)
V0(GOOGLE, nativeOnGamesConnectionFailed)

#define ALERT Java_com_velvovan_DCPortableGameClient_utility_AlertDialogFragment
FN(ALERT, nativeOnAlertButtonClicked)(JNIEnv *env, jclass cls, jint button) { say(env, "nativeOnAlertButtonClicked", "i", button); }

#define GALNOFEN Java_galnofen_android_cppwrapper_GalnofenCallbacks
FN(GALNOFEN, nativeNewAppVersionAvailable)(JNIEnv *env, jobject self, jboolean critical) { say(env, "nativeNewAppVersionAvailable", "z", critical); }
V1(GALNOFEN, nativeTextMessageReceived)
FN(GALNOFEN, nativeProductMessageReceived)(JNIEnv *env, jobject self, jstring product, jint qty, jstring text)
{
    say(env, "nativeProductMessageReceived", "sis", product, qty, text);
}
V1(GALNOFEN, nativeOnTakeoverRequestStart)
V2(GALNOFEN, nativeOnTakeoverFail)
V1(GALNOFEN, nativeOnTakeoverDismiss)
V1(GALNOFEN, nativeOnTakeoverRequestEnd)
V1(GALNOFEN, nativeOnBannerAdLoad)
JNIEXPORT jint JNICALL NAME(GALNOFEN, nativeOnBannerAdInit)(JNIEnv *env, jobject self, jstring cargo)
{
    say(env, "nativeOnBannerAdInit", "s", cargo);
    return 0;
}
V2(GALNOFEN, nativeOnBannerAdFail)
V1(GALNOFEN, nativeOnBannerAdDismiss)
JNIEXPORT jboolean JNICALL NAME(GALNOFEN, nativeOnTakeoverLoad)(JNIEnv *env, jobject self, jstring cargo)
{
    say(env, "nativeOnTakeoverLoad", "s", cargo);
    return JNI_TRUE;
}
V1(GALNOFEN, nativeOnAppStateBackupComplete)
V2(GALNOFEN, nativeOnAppStateBackupFail)
V1(GALNOFEN, nativeOnAppStateRestoreComplete)
V2(GALNOFEN, nativeOnAppStateRestoreFail)
FN(GALNOFEN, nativeOnAppStateConflict)(JNIEnv *env, jobject self, jstring owner, jstring device, jlong modified)
{
    say(env, "nativeOnAppStateConflict", "ssj", owner, device, modified);
}
V1(GALNOFEN, nativeOnProductPurchaseCancel)
V1(GALNOFEN, nativeOnProductPurchaseFail)
V1(GALNOFEN, nativeOnProductPurchaseComplete)
V1(GALNOFEN, nativeOnProductRestoreComplete)
V1(GALNOFEN, nativeOnProductRestoreFail)
V1(GALNOFEN, nativeOnProductPackagesQueryComplete)
V1(GALNOFEN, nativeOnProductPackagesQueryFail)
V1(GALNOFEN, nativeOnProductsQueryComplete)
V1(GALNOFEN, nativeOnProductsQueryFail)
V0(GALNOFEN, nativeOnFacebookDialogCancel)
V1(GALNOFEN, nativeOnFacebookDialogFail)
V1(GALNOFEN, nativeOnFacebookDialogResponse)
V1(GALNOFEN, nativeOnFacebookApiFail)
V1(GALNOFEN, nativeOnFacebookApiResponse)
V0(GALNOFEN, nativeOnFacebookLogout)
V0(GALNOFEN, nativeOnFacebookCancel)
V1(GALNOFEN, nativeOnFacebookFail)
V0(GALNOFEN, nativeOnFacebookLogin)
V1(GALNOFEN, nativeOnGalnofenApiFailed)
V1(GALNOFEN, nativeOnGalnofenApiSuccess)
