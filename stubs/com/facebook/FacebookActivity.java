/*
 * Stand-in for Facebook's sign-in and game-request screen (not the real SDK): the person types the
 * Facebook user id to sign in as, or for a game request (its title and message shown) the friends
 * to invite (field "edit"), and confirms ("button1"), or cancels ("button2"). The result carries
 * the id and a new token (for a request, its id).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String USER_ID = "user_id";
    public static final String TOKEN = "token";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        boolean request = getIntent().hasExtra(MESSAGE);
        title.setText(request ? getIntent().getStringExtra(TITLE) + "\n" + getIntent().getStringExtra(MESSAGE)
                : "Facebook sign-in (stand-in)");
        EditText userId = new EditText(this);
        userId.setId(android.R.id.edit);
        userId.setHint(request ? "Friends to invite" : "Facebook user id");
        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("Continue");
        confirm.setOnClickListener(v -> {
            String id = userId.getText().toString().trim();
            if (!TextUtils.isEmpty(id)) {
                setResult(RESULT_OK, new Intent().putExtra(USER_ID, id).putExtra(TOKEN, UUID.randomUUID().toString()));
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(title);
        layout.addView(userId);
        layout.addView(confirm);
        layout.addView(cancel);
        setContentView(layout);
    }
}
