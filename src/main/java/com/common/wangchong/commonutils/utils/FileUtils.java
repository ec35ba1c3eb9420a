/*
 * Handles the app's files: it fetches an article body with a signed POST, and it stores PDFs
 * either in the app's base files directory or in its cachePDF subfolder. It also serializes lists
 * into the internal cache, copies assets and swaps a downloaded video. Most methods find the base
 * directory the same way, using external app files and falling back to internal files when that is
 * null. So savePDF, getFilePath and deleteDownloadFile share one location, while cachePDF,
 * getCacheFilePath, getPdfFromCache and deleteCacheFile(name) share cachePDF. Most methods catch
 * and print exceptions, so callers see null streams or absent files instead of thrown errors.
 */
package com.common.wangchong.commonutils.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class FileUtils {
	/**
	 * Gives storage directories and SPUtil access, and every instance method reads it.
	 */
	private Context context;


	public FileUtils(Context context) {
		this.context = context;
	}

	/**
	 * Sends the stored user_token as the Cookie header and posts articleId with a sign built by
	 * DigestUtils. It returns the response stream only for HTTP 200 and null otherwise; the caller
	 * must close the stream.
	 */
	public  InputStream getArticleFromNet(String url, String articleId){
		InputStream is = null;
		URL articleUrl = null;
		try {
			articleUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {

			//创建请求参数
			HashMap<String, String> requestParams=new HashMap<>();
			// The map holds only articleId, so the signature covers just that field, and the body
			// then appends sign after it.
			requestParams.put("articleId", articleId);

			HttpURLConnection conn = (HttpURLConnection) articleUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.addRequestProperty("Cookie", SPUtil.getInstance(context).read("user_token",""));

			StringBuffer buffer=new StringBuffer();
			String splitSymbol="&";
			// Builds a form body by hand, e.g. id 42 gives articleId=42&sign= followed by the
			// computed signature.
			buffer.append("articleId").append("=").append(articleId)
					.append(splitSymbol)
					.append("sign").append("=").append(DigestUtils.makeVeriSign(requestParams));
			String body = buffer.toString();
			// setDoOutput must come before getOutputStream, which already opens the connection, so
			// the later connect call adds nothing.
			conn.setDoOutput(true);
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(30000);
			conn.getOutputStream().write(body.getBytes());
			conn.connect();
			int result = conn.getResponseCode();
			if (result == 200) {
				is = conn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

			return is;
	}

	/**
	 * Copies the whole stream to name.pdf in the base directory, replacing any file of that name,
	 * and closes both streams once the copy finishes; getFilePath returns this same path.
	 */
	public void savePDF(InputStream inputStream, String pdfName) {
		try {

			// getExternalFilesDir returns null when shared storage is unavailable, and internal
			// files is the fallback used throughout.
			File cacheDir = context.getExternalFilesDir(null);
			if (cacheDir == null) {
				cacheDir = context.getFilesDir();
			}

			File file = new File(cacheDir,pdfName +".pdf");
			FileOutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[2048];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			//关闭流
			os.close();
			inputStream.close();


		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Removes the cachePDF folder and all its contents, and leaves PDFs saved by savePDF in the
	 * base directory untouched.
	 */
	public void deleteCacheFile(){
		File parentFile=null;
		File cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
		}
		parentFile = new File(cacheDir+"/cachePDF");
		if (parentFile.exists()) {
			deleteDir(parentFile);
		}
	}

	/**
	 * Works like savePDF but writes into cachePDF, the folder that getPdfFromCache reads and that
	 * both deleteCacheFile variants clear.
	 */
	public void cachePDF(InputStream inputStream, String name ){
		try {
			File cacheDir = context.getExternalFilesDir(null);
			if (cacheDir == null) {
				cacheDir = context.getFilesDir();
			}
			// test.pdf is only a probe path: when it is absent, its parent cachePDF gets created
			// before writing.
			File parentF=new File(cacheDir+"/cachePDF/","test.pdf");
			if (!parentF.exists()) {
				parentF.getParentFile().mkdir();
			}
			File file = new File(cacheDir+"/cachePDF/",name+ ".pdf");
			FileOutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[2048];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			//关闭流
			os.close();
			inputStream.close();

		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Always resolves under the internal cache directory and creates nothing, e.g. CacheNews gives
	 * cacheDir/CacheNews.
	 */
	public static File getDisCacheDir(Context context, String uniqueName) {
		// 外部存储是否挂载都用内部缓存路径
		String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	public String getFilePath(String name) {
		File cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
		}

		File file = new File(cacheDir, name+".pdf");

		return file.getAbsolutePath();
	}

	/**
	 * Deletes one PDF from cachePDF, and a missing file is ignored.
	 */
	public void deleteCacheFile(String name) {
		File cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
		}

		File file = new File(cacheDir+"/cachePDF/", name+".pdf");
		if (file.exists()) file.delete();
	}

	/**
	 * Counterpart for files written by savePDF directly in the base directory.
	 */
	public void deleteDownloadFile(String name) {
		File cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
		}

		File file = new File(cacheDir, name+".pdf");
		if (file.exists()) file.delete();
	}

	public String getCacheFilePath(String name) {
		File cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
		}

		File file = new File(cacheDir+"/cachePDF/", name+".pdf");

		return file.getAbsolutePath();
	}

	/**
	 * Creates cachePDF the same way cachePDF does, then returns an open stream on name.pdf, or
	 * null when the file cannot be opened.
	 */
	public InputStream getPdfFromCache(String name) {
		FileInputStream is = null;
		File cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
		}
		File parentF=new File(cacheDir+"/cachePDF/","test.pdf");
		if (!parentF.exists()) {
			parentF.getParentFile().mkdir();
		}
		File file = new File(cacheDir+"/cachePDF/", name+".pdf");

		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return is;
		}

		return is;
	}

	/**
	 * Unlike the PDF helpers, this appends no extension, so name must already include it; it
	 * returns null when the file cannot be opened.
	 */
	public InputStream getVideoFromStorage(String name){
		FileInputStream is = null;
		File cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
		}
		File file = new File(cacheDir, name);

		try {
			is = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return is;
		}

		return is;
	}

	/**
	 * Deletes depth-first: children are removed before their directory, because File.delete does
	 * not remove a non-empty directory.
	 */
	public static void deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] fileNames = dir.list();
			for (int i = 0; i < fileNames.length; i++) {
				deleteDir(new File(dir, fileNames[i]));
			}
		}
		if (dir.exists())
		dir.delete();
	}

	/**
	 * Writes the list with Java serialization to cache file Cache plus name, overwriting it; a
	 * non-serializable element makes the write fail, and that failure is only printed.
	 */
	public void cacheData(String name, List articleLists) {

		File cachePath = getDisCacheDir(context, "Cache" + name);
		ObjectOutputStream objectOutputStream = null;

		try {
//Serializable
			objectOutputStream = new ObjectOutputStream(new FileOutputStream(cachePath));
			objectOutputStream.writeObject(articleLists);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Copies the asset of the same name into the internal cache directory. It returns true when
	 * the copy already exists or succeeds, and false if the file cannot be created or IO fails.
	 */
	public static boolean copyAssetAndWrite(Context context, String fileName){
		try {
			File cacheDir = context.getCacheDir();
			if (!cacheDir.exists()){
				cacheDir.mkdirs();
			}
			File outFile = new File(cacheDir, fileName);
			if (!outFile.exists()){
				if (!outFile.createNewFile()){
					return false;
				}
			} else {
				// A file longer than 10 bytes counts as already copied, and an existing file of 10
				// bytes or fewer is overwritten.
				if (outFile.length() > 10){//表示已经写入一次
					return true;
				}

			}
			InputStream is = context.getAssets().open(fileName);
			FileOutputStream fos = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int byteCount=0;
			while(-1 != (byteCount = is.read(buffer))){
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();//刷新缓冲区
			is.close();
			fos.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Downloads videoUrl into the base directory, then stores the URL under the video key and
	 * deletes the previous video's file. On a non-200 reply or an exception, nothing is saved
	 * under the key and no old file is deleted.
	 */
	public static void  downNewVideoRemoveOlder(Context context, String videoUrl, String lastVideoUrl){
		HttpURLConnection connection = null;
		InputStream is =  null;
		FileOutputStream os  = null;

		File cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
		}

		// The name comes from the URL's MD5 plus .mp4, so a given URL always maps to the same
		// file; that is how the previous download is found again below.
		File file = new File(cacheDir,  DigestUtils.getMD5(videoUrl) +".mp4");

		try {
			URL url = new URL(videoUrl);

			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.connect();
			int result = connection.getResponseCode();
			if (result == 200) {
				is = connection.getInputStream();

				os = new FileOutputStream(file);
				byte[] buf = new byte[2048];
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				// The URL is stored under "video" and the older file removed only once the new one is
				// downloaded.
				SPUtil.getInstance(context).save("video", videoUrl);

				//判断上个视频文件是否存在，存在就删除
				if (!TextUtils.isEmpty(lastVideoUrl)) {

					cacheDir = context.getExternalFilesDir(null);
					if (cacheDir == null) {
						cacheDir = context.getFilesDir();
					}

					// Applies the same hashing rule to lastVideoUrl to locate the earlier
					// download.
					file = new File(cacheDir,  DigestUtils.getMD5(lastVideoUrl) + ".mp4");

					if (file.exists()) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs on every path, and each close is guarded on its own so one failure does not
			// skip the rest.
			if (connection != null)
			connection.disconnect();
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}


}
