/*
 * Static logger that writes to Logcat under a fixed tag, but only while enabled is set. When stack
 * traces are on, each message is prefixed with the calling file, method and line, taken from a new
 * Throwable, and the file and line are repeated in parentheses after the message.
 */
package com.solnolia.app.easyscreenshot.util;

import android.util.Log;

public class Logger {

    /**
     * Off by default, so nothing is logged until some code sets this to true.
     */
    public static boolean enabled;
    public static boolean stackTraceEnabled = true;
    /**
     * Both public methods log under this tag.
     */
    static String defaultTag = "Utils";

    public static void logError(String msg) {
        log(defaultTag, msg, Log.ERROR, 1, false);
    }

    public static void logInfo(String msg) {
        log(defaultTag, msg, Log.INFO, 1, false);
    }

    /**
     * deepLevel is the number of stack frames to skip. Frame 0 is log itself and frame 1 is the
     * public wrapper. The wrappers pass 1, which becomes 2 after the increment, so index 2 is the
     * code that called logInfo or logError. addParentTrack adds the frame above that one.
     */
    private static void log(String tag, String msg, int level, int deepLevel, boolean addParentTrack) {

        if (!enabled) return;

        int depth = 0;

        if (stackTraceEnabled) {

            depth = deepLevel;

            Throwable stack = new Throwable();

            // Location is added only when the trace has at least depth plus 3 frames, which is 4
            // for the public wrappers. A shorter trace logs the bare message.
            if (stack.getStackTrace().length - 1 > depth + 1) {
                depth = depth + 1;//当前行
                StackTraceElement current = stack.getStackTrace()[depth];
                StringBuffer sb = new StringBuffer();
                // The parent frame needs one more frame under the same rule; otherwise the
                // single-frame format is used.
                if (addParentTrack && stack.getStackTrace().length - 1 > depth + 1) {
                    depth = depth + 1;//父行
                    StackTraceElement parent = stack.getStackTrace()[depth];
                    sb.append("[");
                    sb.append(parent.getFileName());
                    sb.append(":");
                    sb.append(parent.getMethodName()).append("()");
                    sb.append(":");
                    sb.append(parent.getLineNumber());
                    sb.append("]");
                    sb.append("->");
                    sb.append("[");
                    sb.append(current.getFileName());
                    sb.append(":");
                    sb.append(current.getMethodName()).append("()");
                    sb.append(":");
                    sb.append(current.getLineNumber());
                    sb.append("]");

                    // Unlike the single-frame branch, this format puts a space after the closing
                    // parenthesis.
                    sb.append("" + msg);
                    sb.append(" (");
                    sb.append(current.getFileName());
                    sb.append(":");
                    sb.append(current.getLineNumber());
                    sb.append(") ");
                    msg = sb.toString();
                } else {
                    sb.append("[");
                    sb.append(current.getFileName());
                    sb.append(":");
                    sb.append(current.getMethodName()).append("()");
                    sb.append(":");
                    sb.append(current.getLineNumber());
                    sb.append("]");
                    sb.append(msg);
                    sb.append(" (");
                    sb.append(current.getFileName());
                    sb.append(":");
                    sb.append(current.getLineNumber());
                    sb.append(")");
                    msg = sb.toString();
                }
            }
        }

        // Levels are android.util.Log constants. WARN, VERBOSE and any other value are dropped.
        switch (level) {
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            default:
                break;
        }
    }

}
