// Stand-in for the Tencent open SDK's log delegate (a): formats one log entry as a line and hands it to the file sink.
package com.tencent.open.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class a {

    private final b sink;

    public a(b sink) {
        this.sink = sink;
    }

    /**
     * Writes time, level, thread name, tag and message, then the stack trace if there is one.
     */
    public void b(int level, Thread thread, long time, String tag, String msg, Throwable t) {
        String sep = sink.separator;
        StringBuilder line = new StringBuilder();
        synchronized (sink.timeFormat) {
            line.append(sink.timeFormat.format(new Date(time)));
        }
        line.append(sep).append(levelName(level)).append(sep).append(thread.getName())
                .append(sep).append(tag).append(sep).append(msg);
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            line.append(sink.lineEnd).append(trace.toString().trim());
        }
        sink.a(line.toString());
    }

    public void a() {
        sink.a();
    }

    public void b() {
        sink.b();
    }

    private static String levelName(int level) {
        switch (level) {
            case 1:
                return "V";
            case 2:
                return "D";
            case 4:
                return "I";
            case 8:
                return "W";
            case 16:
                return "E";
            default:
                return "A";
        }
    }
}
