/* Stand-in for the Cocos2d-x engine's native library libcocos2dlua (the engine can't be had here):
 * TowerGame's native calls only log, through android.util.Log under one tag, what they were asked. */
#include <jni.h>

static void logCall(JNIEnv *env, const char *call, jstring arg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring msg = (*env)->NewStringUTF(env, call);
	if (arg != NULL) {
		jclass string = (*env)->FindClass(env, "java/lang/String");
		jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
		msg = (*env)->CallObjectMethod(env, msg, concat, arg);
	}
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dlua"), msg);
}

JNIEXPORT void JNICALL Java_com_fenrotix_TowerGame_TowerGame_updateFile(JNIEnv *env, jclass cls)
{
	logCall(env, "updateFile", NULL);
}

JNIEXPORT void JNICALL Java_com_fenrotix_TowerGame_TowerGame_downloadActivity(JNIEnv *env, jclass cls, jstring actUrl)
{
	logCall(env, "downloadActivity ", actUrl);
}
