package com.almelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shown when the server reports the account as blocked. There is no way forward from here.
 */
public class Blocked_User extends Activity {

    /**
     * APP WILL CLOSE ON BACK BUTTON
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_user);
    }
}
