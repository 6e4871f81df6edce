/*
 * Shows the stored user's picture, full name and e-mail read straight from APP.main_user, which
 * must already be set when the screen opens because its fields are read without a null check. The
 * back control only closes the screen. Sign-out clears the user in memory and in the saved USER
 * value before the entry options open.
 */
package tr.brirovex.unique_model.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.unique_model.app.user.LoginOptions;

/**
 * The signed-in user's profile. Signing out forgets the stored user, opens the entry options and
 * answers Main with result code 1 so that Main closes too.
 */
public class Home extends AppCompatActivity {
    /**
     * Kept so the anonymous click listeners can pass this activity as the Intent context.
     */
    Activity m_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        setContentView(R.layout.z_profile);

        ((SimpleDraweeView) findViewById(R.id.img)).setImageURI(APP.main_user.image);
        ((TextView) findViewById(R.id.tv_name)).setText(APP.main_user.name + " " + APP.main_user.surname);
        ((TextView) findViewById(R.id.tv_mail)).setText(APP.main_user.email);

        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.lay_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the in-memory user and committing a null USER value before LoginOptions
                // starts means neither this run nor a later launch finds a signed-in user.
                APP.main_user = null;
                APP.e.putString("USER", null);
                APP.e.commit();
                startActivity(new Intent(m_activity, LoginOptions.class));
                // setResult has to come before finish() for the code to reach the caller; 1 is the
                // value the caller checks to close as well.
                setResult(1);
                finish();
            }
        });
    }
}
