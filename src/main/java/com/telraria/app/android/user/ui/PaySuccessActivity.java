/*
 * Shows the payment result and sends the user onward: with an order id it opens that order's
 * details and closes, otherwise it opens the main screen. Back always opens the main screen.
 */
package com.telraria.app.android.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.UserMainActivity;

public class PaySuccessActivity extends Activity {
    public static void launch(Context context, int order_id) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("order_id", order_id);
        context.startActivity(intent);
    }

    private int order_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        getDataFromIntent();

        initViews();
    }

    private void getDataFromIntent() {
        order_id = getIntent().getIntExtra("order_id", 0);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_Text)).setText("支付结果");
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // order_id is 0 when the extra was absent, so the main screen opens and this
                // screen stays in the back stack.
                if (order_id == 0) {
                    Intent intent = new Intent(PaySuccessActivity.this, UserMainActivity.class);
                    startActivity(intent);
                } else {
                    UserOrderInfoActivity.launch(PaySuccessActivity.this, order_id);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, UserMainActivity.class);
        startActivity(intent);
    }
}
