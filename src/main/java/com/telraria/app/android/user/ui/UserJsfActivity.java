/*
 * Shows the static user_jsf_detail_layout and has no other behaviour.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;

public class UserJsfActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_jsf_detail_layout);
    }


}
