/*
 * Shows a fixed consent document screen with a header title and a left header button; it takes no
 * input.
 */
package com.telraria.app.android.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.util.HeaderUtil;

public class LawInformedActivity extends Activity {
    /**
     * Starts the screen from any context with no extras, since all the content comes from the
     * layout.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LawInformedActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_informed);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_Text)).setText("康复治疗知情同意书");
        HeaderUtil.initLeftButton(this, -1);
    }
}
