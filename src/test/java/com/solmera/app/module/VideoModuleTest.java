/*
 * Checks that VideoModule.playeVideo hands a URL and title to the video screen, and that an empty
 * URL opens nothing. Before each test a freshly rendered Weex page is opened. The module is
 * attached to that page's instance, the way the engine would attach it. The first test then
 * follows the started intent all the way into a real VideoActivity, to see the title and the
 * player state.
 */
package com.solmera.app.module;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.quarador.longriseweexlibrary.R;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.ui.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {

    private QuaradorWeexActivity page;

    @Before
    public void openPage() throws Exception {
        // Every test rewrites the same "video" bundle directory and renders a new page, so no page
        // or statics carry over from the previous test.
        page = WeexPages.open(WeexPages.writeBundle("video"));
    }

    @Test
    public void playeVideoOpensTheVideoScreen() throws Exception {
        String url = "file:///sdcard/Movies/intro.mp4";
        // The module is built from the engine's registry under "VideoModule", so a wrong
        // registration name fails here, not later.
        WeexPages.<VideoModule>module("VideoModule", page).playeVideo(url, "志愿服务介绍");

        Intent started = shadowOf(page).getNextStartedActivity();
        // The intent names only an action string, so the next assertion resolves it through the
        // package manager to prove that the manifest routes it to VideoActivity.
        assertEquals("com.quarador.weex.stander.videoActivity", started.getAction());
        assertEquals(VideoActivity.class.getName(),
                page.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        // Building the screen from the captured intent makes it read the same extras the module
        // put in.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        assertEquals("志愿服务介绍", ((TextView) video.findViewById(R.id.tv_video_title)).getText().toString());
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.vv_video));
        assertEquals(url, player.getVideoURIString());
        // START shows that playback was actually started, not only that the URI was set.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void playeVideoWithoutUrlStartsNothing() throws Exception {
        // An empty string, not null, is the case covered; the page must start no activity at all.
        WeexPages.<VideoModule>module("VideoModule", page).playeVideo("", "志愿服务介绍");

        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
