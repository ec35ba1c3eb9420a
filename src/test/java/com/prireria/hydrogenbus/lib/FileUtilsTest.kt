/*
 * Tests FileUtils against a local HttpServer on a free port, created with the test instance and
 * stopped after each test. An article request succeeds only as a POST with cookie SESSION=s1, body
 * articleId=<id>&sign=<MD5 of articleId=<id>>, and id 7. Any path ending in .mp4 succeeds, and
 * everything else gets 404. Each answer reads "content of <path> <id>", so a test can tell which
 * request made a file.
 */
package com.prireria.hydrogenbus.lib

import com.common.wangchong.commonutils.utils.FileUtils
import com.common.wangchong.commonutils.utils.SPUtil
import com.prireria.hydrogenbus.AppTestSupport.app
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {
    private val files = FileUtils(app)

    /** A throw-away article and video server: articles answer a POST signed as the app signs it. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = ex.requestBody.reader().readText()
            // substringAfter returns the whole string when the delimiter is missing. A video GET
            // has an empty body, so id is empty and the answer ends in a space, as in "content of
            // /v2.mp4 ".
            val id = body.substringAfter("articleId=").substringBefore('&')
            val ok = when (ex.requestURI.path) {
                "/article" -> ex.requestMethod == "POST" && ex.requestHeaders.getFirst("Cookie") == "SESSION=s1" &&
                    body == "articleId=$id&sign=${md5("articleId=$id")}" && id == "7"
                else -> ex.requestURI.path.endsWith(".mp4")
            }
            val answer = "content of ${ex.requestURI.path} $id".toByteArray()
            // A length of -1 sends no body.
            ex.sendResponseHeaders(if (ok) 200 else 404, if (ok) answer.size.toLong() else -1)
            if (ok) ex.responseBody.write(answer)
            ex.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    @Test
    fun articlesAreFetchedSavedCachedFoundAndDeleted() {
        SPUtil.getInstance(app).save("user_token", "SESSION=s1")
        // Id 8 is refused with 404, which getArticleFromNet turns into null.
        assertNull(files.getArticleFromNet("$base/article", "8"))
        files.savePDF(files.getArticleFromNet("$base/article", "7"), "7")
        assertEquals("content of /article 7", File(files.getFilePath("7")).readText())

        // The cache is separate from the downloaded copy: clearing it below leaves the saved
        // article in place.
        files.cachePDF("cached 7".byteInputStream(), "7")
        files.cachePDF("cached 9".byteInputStream(), "9")
        assertEquals("cached 7", files.getPdfFromCache("7").reader().readText())
        files.deleteCacheFile("7")
        assertNull(files.getPdfFromCache("7"))
        // Without an id, every remaining cached file goes, including 9.
        files.deleteCacheFile()
        assertFalse(File(files.getCacheFilePath("9")).exists())
        assertEquals("content of /article 7", File(files.getFilePath("7")).readText())
        files.deleteDownloadFile("7")
        assertFalse(File(files.getFilePath("7")).exists())
    }

    @Test
    fun aNewVideoReplacesTheOlderOne() {
        // An empty old URL: only the download happens.
        FileUtils.downNewVideoRemoveOlder(app, "$base/v1.mp4", "")
        FileUtils.downNewVideoRemoveOlder(app, "$base/v2.mp4", "$base/v1.mp4")
        assertEquals("content of /v2.mp4 ", files.getVideoFromStorage(md5("$base/v2.mp4") + ".mp4").reader().readText())
        assertNull(files.getVideoFromStorage(md5("$base/v1.mp4") + ".mp4"))
        assertEquals("$base/v2.mp4", SPUtil.getInstance(app).read("video", ""))
        // v3 does not end in .mp4, so the download fails. The saved URL and the v2 file both stay.
        FileUtils.downNewVideoRemoveOlder(app, "$base/v3", "$base/v2.mp4")
        assertEquals("$base/v2.mp4", SPUtil.getInstance(app).read("video", ""))
        assertNotNull(files.getVideoFromStorage(md5("$base/v2.mp4") + ".mp4"))
    }

    /**
     * Lowercase hex padded to 32 characters. BigInteger(1, …) reads the digest as a positive
     * number.
     */
    private fun md5(s: String) = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))
}
