/*
 * Builds and shows the app's dialogs: a loading dialog, a centered dialog for entering a shortcut
 * title and question, and a centered confirm dialog with a message. showLoadingDialog stores its
 * activity in a static field, and dismissDialog checks that field. So dismissDialog acts only
 * after a loading dialog has been shown for an activity that is not finishing. Each centered
 * dialog closes on cancel, an outside touch, back, or an accepted OK, and OK then calls the
 * caller's listener.
 */
package com.evlato.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.evlato.R;
import com.evlato.info.QuestionItem;

/**
 * 弹出选择框
 */
public class DialogHelper {

    /**
     * Set only by showLoadingDialog and never cleared, so it holds the activity of the most recent
     * loading dialog.
     */
    private static Activity currentActivity;

    public static void dismissDialog(Dialog dialog) {
        // A null dialog, or one that is not showing, is ignored.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        // This checks the activity of the last loading dialog, not the dialog's own. If that
        // activity is finishing, or none was recorded, the dialog stays open.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            try {
                // Both dismiss and cancel run, and any exception from them is reported instead of
                // thrown.
                dialog.dismiss();
                dialog.cancel();

            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }
    }

    /**
     * 显示一个loading的dialog
     *
     * @param activity   上下文
     * @param message    提示信息
     * @param cancelable 能否取消
     */
    public static Dialog showLoadingDialog(Activity activity, String message, boolean cancelable) {
        // A null or finishing activity gets no dialog and a null return, and the recorded activity
        // is left unchanged.
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        currentActivity = activity;

        LoadingDialog dialog = new LoadingDialog(activity, R.layout.view_tips_loading2, message);
        dialog.setCancelable(cancelable);
        // Outside touches never close it; back closes it only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 添加快捷方式的弹窗
     * @param activity 上下文
     * @param existingQuestion 默认的问题
     * @param clickListener 点击确定后的事件
     */
    public static void showAddShortcutDialog(final Activity activity,
                                             final QuestionItem existingQuestion,
                                             final View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(
                R.layout.ease_add_shortcut_dialog, null);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setBackgroundDrawable(DialogUtils.getBackgroundDrawable());
        // 将窗口放在中心
        layoutParams.x = 0;
        layoutParams.y = 0;
        // 设置重心位置
        layoutParams.gravity = Gravity.CENTER;

        // Pushes the edited attributes to the dialog window so the centering takes effect.
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText titleView = dialogView.findViewById(R.id.dialog_title2);
        final EditText questionView = dialogView.findViewById(R.id.dialog_question);

        // A null existingQuestion leaves both fields blank for a new entry; a given one only
        // pre-fills them and is never modified.
        if (existingQuestion != null) {
            titleView.setText(existingQuestion.title);
            questionView.setText(existingQuestion.question);
        }

        View cancelButton = dialogView.findViewById(R.id.dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View okButton = dialogView.findViewById(R.id.dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String title = titleView.getText().toString();
                String question = questionView.getText().toString();

                // Title is checked before question, so when both are empty only the title message
                // appears and the dialog stays open.
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.show("标题不能为空");
                    return;
                }

                if (TextUtils.isEmpty(question)) {
                    ToastUtils.show("问题不能为空");
                    return;
                }

                dialog.dismiss();

                if (clickListener != null) {
                    QuestionItem info = new QuestionItem();
                    info.question = question;
                    info.title = title;

                    // The listener gets the input through the OK view's tag. It is a new
                    // QuestionItem with only title and question set, so hint stays null and type
                    // stays 0.
                    v.setTag(info);

                    clickListener.onClick(v);
                }
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * 简单的说话的选择弹窗
     * @param activity 上下文
     * @param message 内容
     * @param clickListener 确定点击的事件
     */
    public static void showConfirmDialog(final Activity activity,
                                         final String message,
                                         final View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(
                R.layout.ease_confirm_dialog, null);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setBackgroundDrawable(DialogUtils.getBackgroundDrawable());
        // 将窗口放在中心
        layoutParams.x = 0;
        layoutParams.y = 0;
        // 设置重心位置
        layoutParams.gravity = Gravity.CENTER;

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView textView = dialogView.findViewById(R.id.dialog_content);
        // The message is shown exactly as passed, including null.
        textView.setText(message);

        View cancelButton = dialogView.findViewById(R.id.dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View okButton = dialogView.findViewById(R.id.dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the listener runs, and it also closes when the listener
                // is null.
                dialog.dismiss();

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();

    }
}
