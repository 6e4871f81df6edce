/*
 * Login choice screen that offers sign-in, sign-up or skipping straight to the main screen, with
 * animated entry of its two rows. Sign-in replaces this screen with LoginMain. Sign-up and skip
 * open BecomeModel or Main on top of it, so Back returns here.
 */
package tr.brirovex.unique_model.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.unique_model.app.SplashScreen;
import tr.brirovex.unique_model.app.main.BecomeModel;
import tr.brirovex.unique_model.app.main.Main;

public class LoginOptions extends AppCompatActivity {


    LinearLayout lay_signin,lay_signup,row1,row2;
    TextView tv_skip;
    MyTextView tv_signup;
    Animation my_top,my_bot;
    private Activity  m_activity;
    private TransparentProgressDialog pd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous click listeners below can pass the activity as the Intent context,
        // since inside them "this" is the listener.
        m_activity = this;
        APP.setWindowsProperties(this, true);
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_login_options);

        lay_signin=findViewById(R.id.lay_signin);
        lay_signup=findViewById(R.id.lay_sigup);
        tv_skip=findViewById(R.id.tv_skip);
        row1=findViewById(R.id.row1);
        row2=findViewById(R.id.row2);
        tv_signup=findViewById(R.id.tv_signup);

        final Animation anime = AnimationUtils.loadAnimation(this, R.anim.pulse);
        // The pulse animation draws attention to the sign-up label.
        tv_signup.startAnimation(anime);



        my_top = AnimationUtils.loadAnimation(m_activity, R.anim.my_top);
        my_bot = AnimationUtils.loadAnimation(m_activity, R.anim.my_bot);
        // startAnimation runs row1's animation at once, while setAnimation on the next line only
        // attaches row2's, which then plays when row2 is first drawn.
        row1.startAnimation(my_top);
        row2.setAnimation(my_bot);

        lay_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(m_activity,LoginMain.class));
                // finish() drops this screen from the back stack, so Back from LoginMain does not
                // return here.
                finish();
            }
        });

        // Sign-up is shown only when SplashScreen.part4 is "1"
        if(SplashScreen.part4.contentEquals("1")) {
            lay_signup.setVisibility(View.VISIBLE);
        }
        else{
            lay_signup.setVisibility(View.GONE);
        }
        lay_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "call_type" extra is set to "1" for BecomeModel to read.
                startActivity(new Intent(m_activity, BecomeModel.class).putExtra("call_type", "1"));
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(m_activity, Main.class));
            }
        });


    }
}
