/* Stand-in for the native Cocos2d-x game (libcocos2dcpp): logs each call that reaches it. */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i,
			(*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_milaro_diguofenzheng_CastleInTheFog_nativeBuyConfirm(
		JNIEnv *env, jobject self, jstring cpOrderId, jboolean result)
{
	char msg[256];
	const char *id = (*env)->GetStringUTFChars(env, cpOrderId, NULL);
	snprintf(msg, sizeof msg, "nativeBuyConfirm %s %s", id, result ? "true" : "false");
	(*env)->ReleaseStringUTFChars(env, cpOrderId, id);
	report(env, msg);
}

JNIEXPORT void JNICALL Java_com_milaro_diguofenzheng_CastleInTheFog_nativeKeyBack(
		JNIEnv *env, jobject self, jboolean result)
{
	report(env, result ? "nativeKeyBack true" : "nativeKeyBack false");
}
