/*
 * Plays the video whose path or URL arrives in the "url" intent extra, using a VideoView with
 * standard media controls. The close icon finishes the activity.
 */
package tr.brirovex.unique_model;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

public class MyVideoDialog extends Activity {

    Activity m_activity;
    ImageView img_close;
    VideoView video;
    MediaController mc;

    String url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity=this;
        APP.setWindowsProperties(this,false);

        url = getIntent().getStringExtra("url");

        setContentView(R.layout.a_my_video_dialog);

        img_close = findViewById(R.id.img_close);
        img_close.setImageResource(R.drawable.b_ic_close_white);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        video = findViewById(R.id.video);
        mc = new MediaController(this);
        // Anchoring to the VideoView places the control bar over the video.
        mc.setAnchorView(video);
        video.setMediaController(mc);
        video.setVideoPath(url);
        video.start();

    }

}
