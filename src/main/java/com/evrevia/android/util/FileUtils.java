package com.evrevia.android.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <ul>
 * <li>创建文件</li>
 * <li>创建目录</li>
 * <li>实现写入SDCard</li>
 * </ul>
 * 
 */
public class FileUtils {
	/**
	 * 音频缓存目录
	 */
	public static String AudioCachePath = Environment.getExternalStorageDirectory()
			+ File.separator + "Android"
			+ File.separator + "data"
			+ File.separator + "com.bjcss.babyer.activity/"
			+ "AudioCachePath";

	/**
	 * All paths in this class are resolved under AudioCachePath.
	 */
	private String SDCardRoot = AudioCachePath;

    /**
     * 在SD卡上创建文件
     *
     * @throws java.io.IOException
     */
    public File createFileInSDCard(String fileName) throws IOException {
            // Creates the parent folders first, because createNewFile fails if the directory does
            // not exist.
            File file = new File(SDCardRoot + File.separator + fileName);

            // createSDDir prepends SDCardRoot again to the full path it is given, so the directory
            // it makes is not the file's parent.
            createSDDir(file.getPath());
            file.createNewFile();
            return file;
    }

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		// No separator is added between SDCardRoot and dirName, so dirName should start with one.
		File dir = new File(SDCardRoot + dirName + File.separator);
		System.out.println(dir.mkdirs());
		return dir;
	}

    /**
     * 判断SD卡上的文件是否存在
     */
    public boolean isFileExist(String fileName) {
        File file = new File(SDCardRoot + File.separator + fileName);
        return file.exists();
    }


	public File write2SDFromInput(String fileName, InputStream in) {
		File file = null;
		OutputStream output = null;
		try {
			// 创建文件
			file = createFileInSDCard(fileName);
			// 写入SD
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4*1024];
			int temp;
			// Copies 4 KB chunks until end of stream; the input stream is not closed here.
			while ((temp = in.read(buffer)) != -1 ){
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				// If the file could not be created, output is still null and this close throws,
				// which the catch below reports.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On a failed creation, read or write null is returned, never a partial file.
		return file;


    }

    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

}
