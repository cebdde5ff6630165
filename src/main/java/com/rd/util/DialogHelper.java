/*
 * Static helpers for toasts, alert dialogs, a choice list, a title editor and a progress dialog.
 * The toast variants all funnel into show, which adds the title in front when one is given. One
 * progress dialog is kept in a static field: showProgress and showLoading close the earlier one
 * before showing a new one, and dismiss closes and forgets it.
 */
package com.rd.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.rd.login.Listener;

/**
 * 提示、对话框和等待框；dismiss() 关掉当前的等待框
 */
public final class DialogHelper {
    /**
     * Set by showProgress and cleared by dismiss; only the latest progress dialog is held here.
     */
    private static Dialog progress;

    public interface TitleCallback {
        void onTitleChanged(String title);
    }

    /** 短暂提示；ms 超过两秒时显示得久一些 */
    public static void show(Context context, String title, String msg, int ms) {
        // Joins title and message with a full-width colon only when the title is non-empty. A
        // duration over 2000 ms picks LENGTH_LONG and anything else picks LENGTH_SHORT; for
        // example, 3000 gives long and 1500 gives short.
        Toast.makeText(context, TextUtils.isEmpty(title) ? msg : title + "：" + msg,
                ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Same behaviour as show; ms feeds only the long-or-short choice.
     */
    public static void showMessage(Context context, String title, String msg, int ms) {
        show(context, title, msg, ms);
    }

    public static void showTimedMessage(Context context, String title, String msg, int ms) {
        show(context, title, msg, ms);
    }

    public static void showMessage(Context context, String title, String msg) {
        // Toast.LENGTH_SHORT is 0, which is not over 2000, so the short duration is used.
        show(context, title, msg, Toast.LENGTH_SHORT);
    }

    public static void showDialog(Context context, String title, String msg, String posText,
                                  DialogInterface.OnClickListener posListener, String negText,
                                  DialogInterface.OnClickListener negListener) {
        // Always cancelable, and shown as soon as it is built.
        createDialog(context, title, msg, posText, posListener, negText, negListener, true).show();
    }

    public static Dialog createDialog(Context context, String title, String msg, String posText,
                                      DialogInterface.OnClickListener posListener, String negText,
                                      DialogInterface.OnClickListener negListener, boolean cancelable) {
        // Builds the dialog without showing it, so callers decide when to show it; cancelable
        // controls whether the back key can close it.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(posText, posListener).setNegativeButton(negText, negListener)
                .setCancelable(cancelable).create();
    }

    /** 选项列表，点中第 which 项时回调 listener */
    public static void showChoice(Context context, String title, String[] items, final Listener<Integer> listener) {
        new AlertDialog.Builder(context).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the dialog's list view and the zero-based index tapped; for example,
                // tapping the third item sends 2.
                listener.onAction(((AlertDialog) dialog).getListView(), which);
            }
        }).show();
    }

    public static Dialog showProgress(Context context, String msg) {
        // Closes any earlier progress dialog first, so only the newest one stays tracked.
        dismiss();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
        // Stored so that a later dismiss() closes this dialog.
        progress = dialog;
        return dialog;
    }

    public static void showLoading(Context context, String msg) {
        showProgress(context, msg);
    }

    /** 编辑标题：确定时把输入（去掉首尾空白）交给 callback */
    public static Dialog showTitleDialog(Context context, String title, final TitleCallback callback) {
        final EditText input = new EditText(context);
        // Prefills the field with the current title for editing.
        input.setText(title);
        return new AlertDialog.Builder(context).setTitle("编辑标题").setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed text is passed even when empty; for example, "  abc "
                        // arrives as "abc" and whitespace-only input arrives empty.
                        callback.onTitleChanged(input.getText().toString().trim());
                    }
                }).setNegativeButton("取消", null).show();
    }

    public static void dismiss() {
        if (progress != null) {
            progress.dismiss();
            // Cleared so that a second dismiss call does nothing.
            progress = null;
        }
    }
}
