/*
 * Stand-in for the game's native engine (libRushRally2.so). The real engine is not here: this one
 * implements only the native methods of RuGooglePlay, and each logs its call and arguments through
 * android.util.Log with the tag "RushRally2".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char msg[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "RushRally2"), (*env)->NewStringUTF(env, msg));
}

/* Copies a Java string (or "null") into buf */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

/* Writes the bytes' count and their hex (first 64 bytes) into buf */
static const char *bytes(JNIEnv *env, jbyteArray a, char *buf, size_t size)
{
	if (a == NULL)
		return "null";
	jsize n = (*env)->GetArrayLength(env, a);
	jbyte data[64];
	jsize shown = n < 64 ? n : 64;
	(*env)->GetByteArrayRegion(env, a, 0, shown, data);
	int at = snprintf(buf, size, "%d bytes ", (int) n);
	for (jsize k = 0; k < shown; k++)
		at += snprintf(buf + at, size - at, "%02x", (unsigned char) data[k]);
	return buf;
}

/* Writes a SocialUser's id, name and e-mail into buf */
static const char *user(JNIEnv *env, jobject u, char *buf, size_t size)
{
	jclass c = (*env)->GetObjectClass(env, u);
	const char *fields[] = { "mUserId", "mDisplayName", "mEmail" };
	char value[256];
	int at = 0;
	for (int k = 0; k < 3; k++) {
		jfieldID f = (*env)->GetFieldID(env, c, fields[k], "Ljava/lang/String;");
		jstring s = (jstring) (*env)->GetObjectField(env, u, f);
		at += snprintf(buf + at, size - at, k ? ", %s" : "%s", str(env, s, value, sizeof value));
	}
	return buf;
}

#define RU(name) Java_melratec_rusdk_rugoogleplay_RuGooglePlay_##name

JNIEXPORT void JNICALL RU(onLAW)(JNIEnv *env, jobject self, jint code)
{
	say(env, "onLAW(%d)", code);
}

JNIEXPORT void JNICALL RU(onLDNA)(JNIEnv *env, jobject self, jint code)
{
	say(env, "onLDNA(%d)", code);
}

JNIEXPORT void JNICALL RU(onMatchEvent)(JNIEnv *env, jobject self, jint event, jstring playerId)
{
	char id[256];
	say(env, "onMatchEvent(%d, %s)", event, str(env, playerId, id, sizeof id));
}

JNIEXPORT void JNICALL RU(onPlayerEvent)(JNIEnv *env, jobject self, jstring playerId, jboolean connected)
{
	char id[256];
	say(env, "onPlayerEvent(%s, %s)", str(env, playerId, id, sizeof id), connected ? "true" : "false");
}

JNIEXPORT void JNICALL RU(onRecieveData)(JNIEnv *env, jobject self, jstring senderId, jbyteArray data)
{
	char id[256], hex[160];
	say(env, "onRecieveData(%s, %s)", str(env, senderId, id, sizeof id), bytes(env, data, hex, sizeof hex));
}

JNIEXPORT void JNICALL RU(onSignInResult)(JNIEnv *env, jobject self, jint code)
{
	say(env, "onSignInResult(%d)", code);
}

JNIEXPORT void JNICALL RU(onSignOutResult)(JNIEnv *env, jobject self)
{
	say(env, "onSignOutResult()");
}

JNIEXPORT void JNICALL RU(onRequestUserSuccess)(JNIEnv *env, jobject self, jobject u)
{
	char text[1024];
	say(env, "onRequestUserSuccess(%s)", user(env, u, text, sizeof text));
}

JNIEXPORT void JNICALL RU(onRequestFriendsSuccess)(JNIEnv *env, jobject self, jobjectArray friends)
{
	char text[1024];
	jsize n = (*env)->GetArrayLength(env, friends);
	say(env, "onRequestFriendsSuccess(%d)", (int) n);
	for (jsize k = 0; k < n; k++)
		say(env, "friend %d: %s", (int) k, user(env, (*env)->GetObjectArrayElement(env, friends, k), text, sizeof text));
}

JNIEXPORT void JNICALL RU(onRequestUserFailure)(JNIEnv *env, jobject self, jstring error)
{
	char text[256];
	say(env, "onRequestUserFailure(%s)", str(env, error, text, sizeof text));
}

JNIEXPORT void JNICALL RU(onRequestFriendsFailure)(JNIEnv *env, jobject self, jstring error)
{
	char text[256];
	say(env, "onRequestFriendsFailure(%s)", str(env, error, text, sizeof text));
}

JNIEXPORT void JNICALL RU(onInviteMessage)(JNIEnv *env, jobject self, jint event, jstring invitationId, jstring inviter)
{
	char id[256], name[256];
	say(env, "onInviteMessage(%d, %s, %s)", event, str(env, invitationId, id, sizeof id), str(env, inviter, name, sizeof name));
}

/* Reads the snapshot's data back through RuGooglePlay.GetDataFromSnapshot */
JNIEXPORT void JNICALL RU(onSnapshotLoaded)(JNIEnv *env, jobject self, jobject snapshot, jstring name, jboolean fromNative)
{
	char text[256], hex[160];
	jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "GetDataFromSnapshot",
		"(Lcom/google/android/gms/games/snapshot/Snapshot;)[B");
	jbyteArray data = (jbyteArray) (*env)->CallObjectMethod(env, self, get, snapshot);
	say(env, "onSnapshotLoaded(%s, %s, %s)", str(env, name, text, sizeof text), bytes(env, data, hex, sizeof hex),
		fromNative ? "true" : "false");
}

/* Keeps the remote data */
JNIEXPORT jbyteArray JNICALL RU(onSnapshotResolve)(JNIEnv *env, jobject self, jbyteArray local, jbyteArray remote)
{
	char l[160], r[160];
	say(env, "onSnapshotResolve(%s, %s)", bytes(env, local, l, sizeof l), bytes(env, remote, r, sizeof r));
	return remote;
}
