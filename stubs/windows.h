/*
 * A stand-in for the Windows console on machines without it: the types, constants and functions
 * that consoleLib.c uses, working on the POSIX terminal at fd 0 (input) and fd 1 (output).
 */
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <unistd.h>

typedef int BOOL;
typedef short SHORT;
typedef unsigned short WORD;
typedef unsigned short WCHAR;
typedef unsigned int DWORD;
typedef long HANDLE;

#define INVALID_HANDLE_VALUE ((HANDLE) -1)
#define STD_INPUT_HANDLE ((DWORD) -10)
#define STD_OUTPUT_HANDLE ((DWORD) -11)
#define KEY_EVENT 1
#define VK_SHIFT 0x10
#define VK_CONTROL 0x11
#define VK_MENU 0x12
#define VK_CAPITAL 0x14
#define VK_NUMLOCK 0x90
#define VK_SCROLL 0x91

typedef struct { SHORT X, Y; } COORD;
typedef struct { SHORT Left, Top, Right, Bottom; } SMALL_RECT;
typedef struct { COORD dwCursorPosition; SMALL_RECT srWindow; } CONSOLE_SCREEN_BUFFER_INFO;
typedef struct {
    BOOL bKeyDown;
    WORD wVirtualKeyCode, wVirtualScanCode;
    union { WCHAR UnicodeChar; } uChar;
    DWORD dwControlKeyState;
} KEY_EVENT_RECORD;
typedef struct { WORD EventType; union { KEY_EVENT_RECORD KeyEvent; } Event; } INPUT_RECORD;

static HANDLE GetStdHandle(DWORD std)
{
    return std == STD_INPUT_HANDLE ? 0 : std == STD_OUTPUT_HANDLE ? 1 : INVALID_HANDLE_VALUE;
}

static BOOL GetConsoleMode(HANDLE h, DWORD *mode)
{
    return isatty(h);
}

static struct termios saved;

static void restore(void)
{
    tcsetattr(0, TCSANOW, &saved);
}

/* Takes the input out of line editing and echo, once, until exit. */
static void setRaw(void)
{
    static int raw = 0;
    struct termios t;
    if (raw || tcgetattr(0, &saved) != 0)
        return;
    raw = 1;
    t = saved;
    t.c_lflag &= ~(ICANON | ECHO);
    t.c_iflag &= ~ICRNL;
    tcsetattr(0, TCSANOW, &t);
    atexit(restore);
}

/* The next input byte, or -1 when none comes within ms milliseconds (ms < 0: no limit). */
static int nextByte(int ms)
{
    struct pollfd p = {0, POLLIN, 0};
    unsigned char c;
    return poll(&p, 1, ms) == 1 && read(0, &c, 1) == 1 ? c : -1;
}

/* Reads the parameters of ESC [ p[0] ; p[1] (given as 0, 1) up to the final byte, which it returns. */
static int readSequence(int *p)
{
    int c, i = 0;
    while (((c = nextByte(500)) >= '0' && c <= '9') || c == ';') {
        if (c != ';')
            p[i] = p[i] * 10 + c - '0';
        else if (i == 0)
            p[i = 1] = 0;
    }
    return c;
}

/* Fills key from the bytes that start with b. */
static void readKey(KEY_EVENT_RECORD *key, int b)
{
    static const char finals[] = "ABCDHF";
    /* up, down, right, left, home, end; then ESC [ n ~: home, insert, delete, end */
    static const WORD codes[] = {0x26, 0x28, 0x27, 0x25, 0x24, 0x23, 0x24, 0x2D, 0x2E, 0x23};
    int p[2] = {0, 1}, n, c = b == 0x1B ? nextByte(50) : -1;
    const char *f;
    key->uChar.UnicodeChar = b;
    if (c == '[') {
        c = readSequence(p);
        f = c > 0 ? strchr(finals, c) : NULL;
        if (f != NULL || (c == '~' && p[0] >= 1 && p[0] <= 4))
            key->wVirtualKeyCode = codes[f != NULL ? f - finals : p[0] + 5];
        n = p[1] - 1; /* xterm's modifier: 1 Shift, 2 Alt, 4 Ctrl */
        key->uChar.UnicodeChar = 0;
        key->dwControlKeyState = 0x100 | (n & 1 ? 0x10 : 0) | (n & 2 ? 0x02 : 0) | (n & 4 ? 0x08 : 0);
    } else if (c >= 0) {
        readKey(key, c);
        key->dwControlKeyState |= 0x02; /* LEFT_ALT_PRESSED */
    } else if (b == 0x7F || b == 0x08) {
        key->wVirtualKeyCode = key->uChar.UnicodeChar = 0x08;
    } else if (b >= 'a' && b <= 'z') {
        key->wVirtualKeyCode = b - 'a' + 'A';
    } else if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || strchr(" \r\t\033", b)) {
        key->wVirtualKeyCode = b;
        key->dwControlKeyState = b >= 'A' && b <= 'Z' ? 0x10 : 0; /* SHIFT_PRESSED */
    } else if (b <= 0x1A) {
        key->wVirtualKeyCode = b - 1 + 'A';
        key->dwControlKeyState = 0x08; /* LEFT_CTRL_PRESSED */
    } else if (b >= 0xC0) {
        n = b >= 0xF0 ? 3 : b >= 0xE0 ? 2 : 1;
        for (c = b & (0x3F >> n); n-- > 0 && (b = nextByte(50)) >= 0; )
            c = c << 6 | (b & 0x3F);
        key->uChar.UnicodeChar = c > 0xFFFF ? 0xFFFD : c;
    }
}

/* Blocks for one key press and gives it as one key-down record. */
static BOOL ReadConsoleInputW(HANDLE h, INPUT_RECORD *rec, DWORD length, DWORD *read)
{
    int b;
    setRaw();
    if ((b = nextByte(-1)) < 0)
        return 0;
    memset(rec, 0, sizeof *rec);
    rec->EventType = KEY_EVENT;
    rec->Event.KeyEvent.bKeyDown = 1;
    readKey(&rec->Event.KeyEvent, b);
    *read = 1;
    return 1;
}

/* Writes the UTF-16 text as UTF-8. */
static BOOL WriteConsoleW(HANDLE h, const void *buffer, DWORD length, DWORD *written, void *reserved)
{
    const WCHAR *s = buffer;
    char *out = malloc(length * 3 + 1), *o = out;
    DWORD i, c;
    int n;
    BOOL ok;
    if (out == NULL)
        return 0;
    for (i = 0; i < length; i++) {
        c = s[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < length && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
        n = c < 0x80 ? 0 : c < 0x800 ? 1 : c < 0x10000 ? 2 : 3;
        *o++ = n == 0 ? c : (0xFF80 >> n & 0xFF) | c >> 6 * n;
        while (n-- > 0)
            *o++ = 0x80 | (c >> 6 * n & 0x3F);
    }
    ok = write(h, out, o - out) == o - out;
    free(out);
    *written = ok ? length : 0;
    return ok;
}

/* The window from the terminal's size, the cursor from its answer to ESC [ 6 n, zero-based. */
static BOOL GetConsoleScreenBufferInfo(HANDLE h, CONSOLE_SCREEN_BUFFER_INFO *info)
{
    struct winsize ws;
    int p[2] = {0, 1};
    setRaw();
    if (ioctl(h, TIOCGWINSZ, &ws) != 0 || write(h, "\033[6n", 4) != 4 || nextByte(1000) != 0x1B
            || nextByte(500) != '[' || readSequence(p) != 'R')
        return 0;
    info->dwCursorPosition.X = p[1] - 1;
    info->dwCursorPosition.Y = p[0] - 1;
    info->srWindow.Left = info->srWindow.Top = 0;
    info->srWindow.Right = ws.ws_col - 1;
    info->srWindow.Bottom = ws.ws_row - 1;
    return 1;
}

static BOOL SetConsoleCursorPosition(HANDLE h, COORD c)
{
    return dprintf(h, "\033[%d;%dH", c.Y + 1, c.X + 1) > 0;
}
