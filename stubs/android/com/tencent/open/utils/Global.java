// Stand-in for the Tencent open SDK's Global: the running application's package name and files folder.
package com.tencent.open.utils;

import com.common.wangchong.commonutils.base.BaseApplication;

import java.io.File;

public class Global {

    public static String getPackageName() {
        return BaseApplication.getInstance().getPackageName();
    }

    public static File getFilesDir() {
        return BaseApplication.getInstance().getFilesDir();
    }
}
