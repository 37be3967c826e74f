/*
 * Shows the saved user name and, when the logout button is tapped, blanks the stored login status,
 * token and user id, then closes the screen.
 */
package com.project.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.project.activity.common.TruckPreferences;

public class Me extends BaseActivity {

    private Button logoutButton;
    private TextView whatuserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me);


        logoutButton = findViewById(R.id.tcdl);
        whatuserId = findViewById(R.id.whatuserId);
        whatuserId.setText(TruckPreferences.getUserName(Me.this));

        // The activity itself is the listener, so a tap on this button runs onClick below.
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        TruckPreferences.setLoginstatus(Me.this,"");
        TruckPreferences.setToken(Me.this,"");
        TruckPreferences.setUserId(Me.this, "");
        // Only this screen finishes.
        finish();
    }
}
