package com.prireria.hydrogenbus

import com.facebook.soloader.SoLoader
import com.prireria.hydrogenbus.stubserver.StubServer

/**
 * The application Robolectric starts for the tests and the launcher: the backend stand-in runs
 * in-process and the app is pointed at it before HydrogenBus starts; Fresco's SoLoader runs in
 * test mode, since Robolectric has no native library folder.
 */
class TestHydrogenBus : HydrogenBus() {
    override fun onCreate() {
        System.setProperty("hydrogenbus.base.url", StubServer.shared().baseUrl())
        SoLoader.setInTestMode()
        super.onCreate()
    }
}
