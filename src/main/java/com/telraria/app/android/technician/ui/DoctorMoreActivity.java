/*
 * Menu screen for the technician side with four clickable rows: open the subjects grid, open
 * personal info, show a customer-service call dialog, and log out. The call dialog is built on the
 * first tap and cached in phoneCallDialog for later taps. Logging out empties the stored user
 * data, opens the login screen and finishes this activity.
 */
package com.telraria.app.android.technician.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.SharedPreferenceUtil;
import com.telraria.app.android.util.UiUtil;

public class DoctorMoreActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_more);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.ll_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorKeMuActivity.launch(DoctorMoreActivity.this);
            }
        });  // 我的科目

        findViewById(R.id.ll_person_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TechInfoActivity.launch(DoctorMoreActivity.this);
            }
        }); // 个人详情

        findViewById(R.id.ll_yuyue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built only on the first tap. builder.show() both creates and
                // displays it, and the result is kept for reuse.
                if (phoneCallDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DoctorMoreActivity.this);
                    // Not cancelable, so back or an outside touch cannot close it; only the two
                    // buttons can.
                    builder.setCancelable(false);
                    builder.setTitle("Title");
                    builder.setMessage("客服电话:4000000000");
                    builder.setPositiveButton("拨打",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // leaves the user to place the call, so no call permission is
                                    // needed.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                            .parse("tel:" + "4000000000"));
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    phoneCallDialog = builder.show();
                }
                // On the first tap the dialog is already showing and this is skipped. On later
                // taps it re-shows the cached dialog after the negative button dismissed it.
                if (phoneCallDialog != null && !phoneCallDialog.isShowing()) {
                    phoneCallDialog.show();
                }
            }
        });  // 服务预约

        findViewById(R.id.ll_tuichu_denglu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtil.showShortToast("已退出");
                String share = SharedPreferenceUtil.getInstance().getString(DoctorMoreActivity.this, "login_file", "user_data", "");
                // Writing an empty string over user_data clears the saved login in the login_file
                // store.
                SharedPreferenceUtil.getInstance().putString(DoctorMoreActivity.this, "login_file", "user_data", "");
                UiUtil.openActivity(DoctorMoreActivity.this, LoginActivity.class);
                // Finishing after opening the login screen keeps this screen off the back stack
                // once the user is logged out.
                finish();
            }
        });
    }

    /**
     * Null until the first tap on ll_yuyue; after that, the same instance is reused.
     */
    Dialog phoneCallDialog;

}
