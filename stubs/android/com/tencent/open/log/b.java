// Stand-in for the Tencent open SDK's log file sink (b): appends lines to one file, flushing every few lines.
package com.tencent.open.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;

/**
 * One buffered writer, opened on first use, is shared by a(String), a() and b(); the formatter
 * class a reads timeFormat, separator and lineEnd directly. The maxBytes check sees only flushed
 * bytes, so buffered lines can carry the file past it.
 */
public class b {

    private final File file;
    private final int bufferSize;
    private final String charset;
    final SimpleDateFormat timeFormat;
    final String separator;
    private final boolean append;
    private final int flushLines;
    final String lineEnd;
    private final long maxBytes;
    private Writer writer;
    private int pendingLines;

    public b(File file, int bufferSize, String charset, String timeFormat, String separator, boolean append,
             int flushLines, String lineEnd, long maxBytes) {
        this.file = file;
        this.bufferSize = bufferSize;
        this.charset = charset;
        this.timeFormat = new SimpleDateFormat(timeFormat);
        this.separator = separator;
        this.append = append;
        this.flushLines = flushLines;
        this.lineEnd = lineEnd;
        this.maxBytes = maxBytes;
    }

    /**
     * Appends one line; the file starts over once it reaches maxBytes.
     */
    public synchronized void a(String line) {
        try {
            if (writer == null) {
                open(append && file.length() < maxBytes);
            } else if (file.length() >= maxBytes) {
                writer.close();
                open(false);
            }
            writer.write(line);
            writer.write(lineEnd);
            if (++pendingLines >= flushLines) {
                a();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void open(boolean keep) throws IOException {
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, keep), charset), bufferSize);
    }

    /**
     * Flushes buffered lines to the file.
     */
    public synchronized void a() {
        if (writer == null) {
            return;
        }
        try {
            writer.flush();
            pendingLines = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the file; a later line opens it again.
     */
    public synchronized void b() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writer = null;
        pendingLines = 0;
    }
}
