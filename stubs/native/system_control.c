/*
 * Stand-in for the handheld's native library "system_control": the power and scanner switches of
 * the device. There is no hardware here, so each switch is only logged.
 */
#include <jni.h>
#include <stdio.h>

static void log_switch(const char *name, jboolean on)
{
	printf("system_control: %s(%s)\n", name, on ? "on" : "off");
	fflush(stdout);
}

#define SWITCH(name) \
	JNIEXPORT void JNICALL Java_com_ellevio_lib_system_SystemControl_##name(JNIEnv *env, jclass cls, jboolean on) \
	{ log_switch(#name, on); }

SWITCH(enableScanTrigger)
SWITCH(enableScanAim)
SWITCH(enable2dScanner)
SWITCH(powerScan)
SWITCH(powerRfid)

JNIEXPORT void JNICALL Java_com_ellevio_lib_system_SystemControl_resetRfid(JNIEnv *env, jclass cls)
{
	printf("system_control: resetRfid()\n");
	fflush(stdout);
}
