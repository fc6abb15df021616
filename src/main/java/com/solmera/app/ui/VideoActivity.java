/*
 * Plays a video on creation: the title extra goes into the title view, and the URL extra is parsed
 * into a Uri that is handed to the VideoView. start is requested at once, in onCreate.
 */
package com.solmera.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.VideoView;

import com.quarador.longriseweexlibrary.R;

/**
 * Opened by VideoModule.playeVideo through the action "com.quarador.weex.stander.videoActivity":
 * plays the "videoUrlKey" extra and shows "videoTitleKey" above it.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);
        TextView titleText = (TextView) findViewById(R.id.tv_video_title);
        titleText.setText(getIntent().getStringExtra("videoTitleKey"));
        VideoView videoView = (VideoView) findViewById(R.id.vv_video);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrlKey")));
        videoView.start();
    }
}
