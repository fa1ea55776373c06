/*
 * Keeps JSON text in files under the app cache directory and deletes them again. One method either
 * reads or writes cache/folder/name.json, depending on whether text is passed. The delete helpers
 * remove a single file or a whole folder tree recursively.
 */
package com.evrevia.android.json;

import com.evrevia.android.app.ProApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class JsonSaveApp {

	/**
	 * 保存json或者读去json
	 * 
	 * @param folderName
	 * @param fileName
	 * @param Json
	 * @return String
	 */
	public static String findAndSaveJsonApp(String folderName, String fileName,
			String Json) {
		String savejson = null;
		fileName = fileName + ".json";
		File newsFilesdirFile = ProApplication.getInstance().getCacheDir();
		File newsFile = new File(newsFilesdirFile.getPath() + "/" + folderName);
		if (!newsFile.exists()) {
			newsFile.mkdirs();
		}
		newsFile = new File(newsFile, fileName);

		try {
			// The file is created before branching, so reading a name that was never written
			// returns an empty string instead of failing.
			newsFile.createNewFile();
			// jsonSting 为null 读取 json
			if (null == Json) {

				BufferedReader bufferedReader = new BufferedReader(
						new FileReader(newsFile));

				StringBuilder builder = new StringBuilder();
				String temp = null;
				// readLine drops line breaks, so multi-line JSON comes back joined into one line.
				while ((temp = bufferedReader.readLine()) != null) {
					builder.append(temp);
				}
				bufferedReader.close();
				return builder.toString();

			} else {

				// 写入json到 手机。
				BufferedWriter bufferedWriter = new BufferedWriter(
						new FileWriter(newsFile));
				bufferedWriter.write(Json);
				bufferedWriter.flush();
				bufferedWriter.close();

			}

		} catch (Exception e) {

		}
		// After a write, or after any exception (which is swallowed), the result is null.
		return savejson;

	}

	/**
	 * 删除文件夹
	 * 
	 * @param folder
	 * @return void
	 */
	public static void delJsonNews(String folder) {
		File newsFilesdirFile = ProApplication.getInstance().getCacheDir();
		File newsFile = new File(newsFilesdirFile.getPath());
		newsFile = new File(newsFile, folder);
		if (newsFile.exists()) {
			delFile(newsFile);
		}

	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 * @return void
	 */
	public static void delFile(String path) {
		File newsFile = new File(path);
		if (newsFile.exists()) {
			delFile(newsFile);
		}

	}

	private static void delFile(File newsFile) {
		if (newsFile.isFile()) {

			newsFile.delete();
		} else {

			File[] file = newsFile.listFiles();
			if (file.length == 0) {
				newsFile.delete();
			}
			// Subfolders are emptied recursively and then removed; the folder itself is deleted
			// last, at the end.
			for (File l : file) {
				if (l.isFile()) {
					l.delete();
				} else {
					delFile(l);
					l.delete();
				}
			}
		}

		newsFile.delete();

	}

}
