/*
 * A confirm/cancel dialog whose message and button labels are held in public fields and read once
 * in onCreate. showDialog fills those fields before show(), and show() triggers onCreate, so the
 * order matters. A button whose label is empty is hidden. Clicks notify the optional listener
 * before the dialog closes.
 */
package com.telraria.app.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telraria.app.android.R;

public class CommonDialog extends Dialog {
    public CommonDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
    }


    public CommonDialog(Context context, int theme) {
        super(context, R.style.AlertDialogStyle);
    }

    public CommonDialogListener listener;
    TextView tv_content;
    Button btn_cancel, btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        tv_content.setText(content);

        // A null or empty label hides the button. For example, passing only confirmText gives a
        // single-button dialog.
        if (TextUtils.isEmpty(cancelText)) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(cancelText);
        }

        if (TextUtils.isEmpty(confirmText)) {
            btn_confirm.setVisibility(View.GONE);
        } else {
            btn_confirm.setVisibility(View.VISIBLE);
            btn_confirm.setText(confirmText);
        }

        // With both buttons hidden, touching outside is the on-screen way to close the dialog.
        if (btn_cancel.getVisibility() == View.GONE && btn_confirm.getVisibility() == View.GONE) {
            setCanceledOnTouchOutside(true);
        }


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
                // cancel() is used here and dismiss() on confirm, so any OnCancelListener set on
                // the dialog fires only for this button.
                cancel();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onConfirm();
                dismiss();
            }
        });

    }

    public static CommonDialog showDialog(Context context, String cancelText, String confirmText, String content, CommonDialogListener listener) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.cancelText = cancelText;
        dialog.confirmText = confirmText;
        dialog.content = content;
        dialog.listener = listener;
        dialog.show();

        return dialog;
    }


    /**
     * These fields are read only in onCreate, so changing them after the first show does not
     * update the views.
     */
    public String cancelText, confirmText, content;

    public static interface CommonDialogListener {
        public void onCancel();

        public void onConfirm();
    }

}
