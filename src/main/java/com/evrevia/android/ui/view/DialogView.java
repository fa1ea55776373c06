/*
 * Wraps a dialog styled as a progress indicator, with content inflated from a layout and a window
 * that sizes to that content. Callers create it once, then toggle it with show and hide or close
 * it with cancel, and any exception from those calls is swallowed.
 */
package com.evrevia.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evrevia.android.R;

/**
 * 进度提示框
 *
 */
@SuppressLint("NewApi")
public class DialogView {

    Context context;
    Dialog dialog;

    public DialogView(Context c) {
        context = c;
        dialog = new Dialog(context, R.style.progress_dialog);
        // Touches outside the window leave it open, so it closes through hide or cancel here or
        // through the dialog returned by getDialog.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialogview,
                null);
        dialog.setContentView(view);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度随内容
        p.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度随内容
        p.alpha = 5.0f; // 设置本身透明度
        dialog.getWindow().setAttributes(p); // 设置生效
    }

    public Boolean isShow() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Exposes the wrapped dialog, for example to attach a cancel listener that cancel will then
     * fire.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 显示提示框
     */
    public void show() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.show();
            } else {
                dialog.hide();
                dialog.show();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 隐藏提示框
     */
    public void hide() {
        try {
            if (dialog != null) {
                // hide keeps the dialog instance, so show can bring it back later without
                // inflating the layout again.
                dialog.hide();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 取消提示框
     */
    public void cancel() {
        try {
            if (dialog != null) {
                // cancel also fires any cancel listener set on the dialog returned by getDialog,
                // unlike hide.
                dialog.cancel();
            }
        } catch (Exception e) {

        }

    }
}
