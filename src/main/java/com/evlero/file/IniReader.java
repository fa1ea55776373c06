/*
 * Loads an ini file from the app assets, decoded as GBK, and keeps only one value: the entry whose
 * key is ReadIndex inside the section named TitleValue. The constructor feeds each line through
 * reader to parseLine, and reading stops early once the wanted value is complete. parseLine tracks
 * the open section and collects the value in Result, continuation lines included. reader then
 * stores that value in its section's Properties for getValue to look up, while every other section
 * stays empty.
 */
package com.evlero.file;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * 读取.ini配置文件的工具类(内部使用Properties实现)
 * 
 */
public class IniReader {
	/**
	 * Maps each section name to its Properties; a repeated section header replaces the earlier
	 * entry.
	 */
	protected HashMap<String, Properties> sections = new HashMap<String, Properties>();

	private transient Properties current;

	private transient String currentSection;

	private String name = "";

	private String Result = "";

	private Context context;

	/**
	 * Set by parseLine when a line of the wanted value ends in "]", which stops the read loop.
	 */
	private boolean breakRead;

	/**
	 * True while the lines being read belong to the wanted key, so continuation lines are appended
	 * to Result.
	 */
	private boolean IsNeedInfo;

	private String TitleValue;

	private String ReadIndex;

	/**
	 * 构造
	 * 
	 * @param filename
	 *            assets中ini配置文件的名称
	 */
	public IniReader(String filename, String TitleV,String RIndex, Context context)
			throws IOException {
		this.context = context;
		name = "";
		Result = "";
		breakRead = false;
		IsNeedInfo = false;
		TitleValue = TitleV;
		ReadIndex = RIndex;
		InputStream in = context.getAssets().open(filename);

		InputStreamReader reader = new InputStreamReader(in, "GBK");
		try {
			if (reader != null) {
				BufferedReader read = new BufferedReader(reader);
				reader(read);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FileNotFoundException("文件不存在或者文件读取失败");
		}
	}

	private void reader(BufferedReader reader) throws IOException {
		try {
			String line;
			while ((line = reader.readLine()) != null&&!breakRead) {
				parseLine(line);
			}
			if(name.equals("")&&Result.equals("")){
				Toast.makeText(context, "读取城市列表失败", Toast.LENGTH_SHORT).show();
			}
			// Only the wanted key and the collected Result are stored, into its section (the one
			// open last); a key that was never found stores nothing.
			if (IsNeedInfo) {
				current.setProperty(name, Result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("文件内容读取失败");
		}
	}

	/**
	 * 解析每一行数据
	 */
	private void parseLine(String line) {
		try {
			if (line != null) {
				line = line.trim();
				if (line.matches("\\[.*\\]")) {
					currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
					current = new Properties();
					sections.put(currentSection, current);
				} else if (current != null) {
					// An empty line makes this substring throw; the catch below swallows it, so
					// the line is skipped.
					String BreakSymbol = line.substring(line.length() - 1,
							line.length());
					if (line.matches(".*=.*")) {
						int i = line.indexOf('=');
						// Assumes one space on each side of '=': for "city = abc", i is 5, the key
						// is "city" and the value starts at index 7, giving "abc".
						name = line.substring(0, i - 1);// 获取键名
						// The key counts only inside the requested section TitleValue.
						if(!name.equals(ReadIndex) || !TitleValue.equals(currentSection)){
							IsNeedInfo = false;
							return ;
						}
							IsNeedInfo = true;
							Result += line.substring(i + 2);// 获取内容
					} else if(IsNeedInfo){
						Result += line.trim();
					}
					if(BreakSymbol.equals("]")&&(IsNeedInfo)){
						breakRead = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getValue(String section, String name) {
		Properties p = sections.get(section);
		if (p == null) {
			return null;
		}
		return p.getProperty(name);
	}

}
