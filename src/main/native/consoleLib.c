/* consoleLib: the native half of console.Console, on the Win32 console API. */
#include <windows.h>
#include <jni.h>

static HANDLE hIn, hOut;

static jintArray toArray(JNIEnv *env, const jint *values, jsize n)
{
    jintArray array = (*env)->NewIntArray(env, n);
    if (array != NULL && n > 0)
        (*env)->SetIntArrayRegion(env, array, 0, n, values);
    return array;
}

JNIEXPORT jboolean JNICALL Java_console_Console_nativeInit(JNIEnv *env, jclass cls)
{
    DWORD mode;
    hIn = GetStdHandle(STD_INPUT_HANDLE);
    hOut = GetStdHandle(STD_OUTPUT_HANDLE);
    if (hIn == INVALID_HANDLE_VALUE || hOut == INVALID_HANDLE_VALUE)
        return JNI_FALSE;
    return GetConsoleMode(hIn, &mode) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jintArray JNICALL Java_console_Console_nativeReadChar(JNIEnv *env, jclass cls)
{
    INPUT_RECORD rec;
    KEY_EVENT_RECORD *key = &rec.Event.KeyEvent;
    DWORD n;
    jint values[4];
    do {
        if (!ReadConsoleInputW(hIn, &rec, 1, &n))
            return toArray(env, NULL, 0);
    } while (rec.EventType != KEY_EVENT || !key->bKeyDown);
    switch (key->wVirtualKeyCode) {
    case VK_SHIFT:
    case VK_CONTROL:
    case VK_MENU:
    case VK_CAPITAL:
    case VK_NUMLOCK:
    case VK_SCROLL:
        return toArray(env, NULL, 0);
    }
    values[0] = key->wVirtualKeyCode;
    values[1] = key->wVirtualScanCode;
    values[2] = key->uChar.UnicodeChar;
    values[3] = key->dwControlKeyState;
    return toArray(env, values, 4);
}

JNIEXPORT void JNICALL Java_console_Console_nativeOutputChars(JNIEnv *env, jclass cls, jstring chars)
{
    DWORD written;
    const jchar *s = (*env)->GetStringChars(env, chars, NULL);
    if (s == NULL)
        return;
    WriteConsoleW(hOut, s, (*env)->GetStringLength(env, chars), &written, NULL);
    (*env)->ReleaseStringChars(env, chars, s);
}

/* n values from {cursor X, Y, window Left, Top, Right, Bottom}, or an empty array on failure. */
static jintArray screenInfo(JNIEnv *env, int from, jsize n)
{
    CONSOLE_SCREEN_BUFFER_INFO info;
    jint values[6];
    if (!GetConsoleScreenBufferInfo(hOut, &info))
        return toArray(env, NULL, 0);
    values[0] = info.dwCursorPosition.X;
    values[1] = info.dwCursorPosition.Y;
    values[2] = info.srWindow.Left;
    values[3] = info.srWindow.Top;
    values[4] = info.srWindow.Right;
    values[5] = info.srWindow.Bottom;
    return toArray(env, values + from, n);
}

JNIEXPORT jintArray JNICALL Java_console_Console_nativeGetCursorLocation(JNIEnv *env, jclass cls)
{
    return screenInfo(env, 0, 2);
}

JNIEXPORT jboolean JNICALL Java_console_Console_nativeSetCursorLocation(JNIEnv *env, jclass cls, jint x, jint y)
{
    COORD c;
    c.X = (SHORT) x;
    c.Y = (SHORT) y;
    return SetConsoleCursorPosition(hOut, c) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jintArray JNICALL Java_console_Console_nativeGetScreenSize(JNIEnv *env, jclass cls)
{
    return screenInfo(env, 2, 4);
}
