/*
 * Static helpers for Android UI feedback and simple I/O: a one-button alert, a two-button exit
 * dialog, custom toasts, a verbose logger and a stream-to-string reader. Each toast is built from
 * a black, size-20 TextView on the toast_bg drawable. No state is kept, and each call builds its
 * own dialog or Toast from the given Context.
 */
package com.evrevia.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.android.R;
import com.evrevia.android.ui.ActivityTaskManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidUtil {
	
	public static void showAlertDialog(Context context, String msg){
		// The message is set as the dialog title, not its body; the positive button has no
		// listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(context).setPositiveButton("确定", null).setTitle(msg).create().show();
	}

	public static void showExitDialog(final Context context) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Dismisses first, then asks ActivityTaskManager to close all activities; the
				// negative button below only dismisses.
				ActivityTaskManager.getInstance().closeAllActivity();
			}
		}).setTitle("确定要退出吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	//自定义底部显示Toast
	public static void showToast(Context context,String text){
		// A null text shows nothing, while an empty string still shows an empty styled toast.
		if (text!=null) {
			Toast t=new Toast(context);
			TextView tt=new TextView(context);
			tt.setText(text);
			tt.setTextSize(20);
			tt.setTextColor(Color.BLACK);
			tt.setBackgroundResource(R.drawable.toast_bg);
			t.setView(tt);
			t.setDuration(Toast.LENGTH_SHORT);
			// Sits at the bottom edge with a 30-pixel vertical offset.
			t.setGravity(Gravity.BOTTOM, 0, 30);
			t.show();
		}
	}
	
	//中间显示
	public static void showToastAtCenter(Context context,String text){
		if (text!=null) {
			Toast t = new Toast(context);
			TextView tt = new TextView(context);
			tt.setText(text);
			tt.setTextSize(20);
			tt.setTextColor(Color.BLACK);
			tt.setBackgroundResource(R.drawable.toast_bg);
			t.setView(tt);
			t.setDuration(Toast.LENGTH_SHORT);
			// Same styling as the bottom toast; only the gravity differs, with the same 30-pixel
			// vertical offset.
			t.setGravity(Gravity.CENTER, 0, 30);
			t.show();
		}
	}
	
	/**
	 * 底部Toast,分长短（长为Toast.LENGTH_LONG、短为Toast.LENGTH_SHORT）
	 * @param context	上下文	
	 * @param text	文本说明
	 * @param state	状态值
	 * 0 短
	 * 1 长
	 */
	public static void showToast(Context context,String text,int state){
		if (text!=null) {
			Toast t=new Toast(context);
			TextView tt=new TextView(context);
			tt.setText(text);
			tt.setTextSize(20);
			tt.setTextColor(Color.BLACK);
			tt.setBackgroundResource(R.drawable.toast_bg);
			t.setView(tt);
			t.setGravity(Gravity.BOTTOM, 0, 30);
			// Only states 0 and 1 reach show; any other value builds the toast, but nothing
			// appears.
			switch (state) {
			case 0:
				t.setDuration(Toast.LENGTH_SHORT);
				t.show();
				break;
			case 1:
				t.setDuration(Toast.LENGTH_LONG);
				t.show();
				break;
			}
		}
	}
	
	public static void logF(Object object){
		// String.valueOf turns a null argument into the text "null" instead of throwing.
		Log.v("Fover", String.valueOf(object));
	}
	
	public static String readTextFile(InputStream inputStream) throws IOException {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    byte buf[] = new byte[1024];
	    int len;
	    try {
	        // Copies in 1024-byte chunks until read returns -1; writing only len bytes keeps stale
	        // buffer bytes out after a short final read.
	        while((len=inputStream.read(buf))!=-1){
	            outputStream.write(buf, 0, len);
	        }
	        outputStream.close();
	        // The input stream is closed here, so callers must not reuse it; on an IOException it
	        // is left open and the error goes to the caller, not the partial text.
	        inputStream.close();

	    } catch (IOException e){
	        throw e;
	    }  
	    // The bytes are decoded with the platform default charset.
	    return outputStream.toString();
	}
}
