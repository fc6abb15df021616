/*
 * Shows the guide layout and, when the enter button is tapped, starts the Intent that arrived in
 * this activity's own "nextPage" extra and then finishes.
 */
package com.quarador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarador.android.zyfw.R;

/**
 * 首次安装时的引导页，点击“进入”后打开FirstActivity交来的首页（同FirstActivity.startIntent）。
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidelayout);
        findViewById(R.id.enterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent();
            }
        });
    }

    private void startIntent() {
        //跳转到 FirstQuaradorWeexActivity：FirstActivity 交来的下一页
        startActivity(getIntent().getParcelableExtra("nextPage"));
        // Finishing takes the guide off the back stack, so Back from the next page does not return
        // here.
        this.finish();
    }
}
