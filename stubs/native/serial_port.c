/*
 * Stand-in for the handheld's native library "serial_port", which opens the serial device of the
 * RFID module. It opens the given path for reading and writing; where the path is a Unix-domain
 * socket it connects to it, which is how a module stand-in is reached. The baud rate is not set.
 */
#include <jni.h>
#include <fcntl.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>
#include <unistd.h>

static int open_path(const char *path)
{
	struct stat st;
	if (stat(path, &st) == 0 && S_ISSOCK(st.st_mode)) {
		struct sockaddr_un addr;
		int fd = socket(AF_UNIX, SOCK_STREAM, 0);
		if (fd < 0)
			return -1;
		memset(&addr, 0, sizeof(addr));
		addr.sun_family = AF_UNIX;
		strncpy(addr.sun_path, path, sizeof(addr.sun_path) - 1);
		if (connect(fd, (struct sockaddr *)&addr, sizeof(addr)) != 0) {
			close(fd);
			return -1;
		}
		return fd;
	}
	return open(path, O_RDWR | O_NOCTTY);
}

JNIEXPORT jobject JNICALL
Java_com_ellevio_lib_system_comm_SerialPort_openSerialPort(JNIEnv *env, jclass cls, jstring path, jint baudrate)
{
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = open_path(name);
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (fd < 0)
		return NULL;
	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jobject desc = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
	(*env)->SetIntField(env, desc, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
	return desc;
}

JNIEXPORT void JNICALL
Java_com_ellevio_lib_system_comm_SerialPort_closeSerialPort(JNIEnv *env, jclass cls, jobject desc)
{
	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	int fd = (*env)->GetIntField(env, desc, (*env)->GetFieldID(env, fdClass, "fd", "I"));
	if (fd >= 0)
		close(fd);
}
