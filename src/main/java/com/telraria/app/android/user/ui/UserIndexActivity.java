/*
 * Shows the user index layout with a back button and a title taken from a string resource.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.widget.Button;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.HeaderUtil;

public class UserIndexActivity extends BaseActivity {

    Button btnFinish;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_index_layout);

        // Sets the header's back button with the common back drawable.
        HeaderUtil.initLeftButton(UserIndexActivity.this, R.drawable.common_back_btn);
        HeaderUtil.initTitleText(UserIndexActivity.this, getResources().getString(R.string.beauty_personal_info));
    }

}
