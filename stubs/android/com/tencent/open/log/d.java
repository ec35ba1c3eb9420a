// Stand-in for the Tencent open SDK's log utilities (d): level mask check and external storage space.
package com.tencent.open.log;

import android.os.Environment;

import java.io.File;

public class d {

    public static class a {
        /**
         * Whether the mask accepts the level.
         */
        public static boolean a(int mask, int level) {
            return (mask & level) == level;
        }
    }

    public static class b {
        /**
         * The external storage, or null when it is not mounted.
         */
        public static c b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return new c(Environment.getExternalStorageDirectory());
        }
    }

    public static class c {
        private final File root;

        c(File root) {
            this.root = root;
        }

        /**
         * Bytes available to the app.
         */
        public long c() {
            return root.getUsableSpace();
        }
    }
}
