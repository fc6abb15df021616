package com.quarador.android.album.internal.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.album.R;

import java.util.List;

public final class GalleryActivity extends AppCompatActivity implements
        View.OnClickListener,
        PhotoAdapter.OnItemSelectedListener,
        Handler.Callback,
        FolderPopup.PopupListener,
        MediaObserver.MediaListener {

    /**
     * Message codes for handleMessage: a failed load, a finished load, and a request to open the
     * folder popup.
     */
    private static final int MSG_MEDIA_LOAD_FAILED = 0;
    private static final int MSG_MEDIA_LOAD_SUCCEED = 1;
    private static final int MSG_FOLDER_POPUP_SHOW = 2;

    /**
     * The activity itself is the callback, so every message on this handler lands in
     * handleMessage.
     */
    private final Handler handler = new Handler(this);

    private AlbumParams params;
    private View backButton;
    private RecyclerView photoList;
    private TextView folderText;
    private TextView totalText;
    private TextView confirmText;
    private TextView tipsText;
    private View loadingView;
    private PhotoAdapter adapter;
    private MediaObserver mediaObserver;

    private ArraySet<String> selectedImages;
    private List<AlbumFolder> folders;
    private Runnable hideTipsTask;
    /**
     * Id of the folder currently in the grid. 0 means the all-images view set after each load, and
     * onFolderSelected compares against it.
     */
    private int folderId;
    private boolean folderShowing;
    private View shadeView;
    private int maxHeight;
    /** Held while the screen is open: the query thread keeps its callback only weakly. */
    private MediaQueryThread.QueryCallback queryCallback;

    private Message createMessage(int what) {
        return handler.obtainMessage(what);
    }

    private void readParams(Bundle savedInstanceState) {
        // Saved state wins over the launching intent, so a recreated screen keeps the params
        // stored by onSaveInstanceState.
        params = savedInstanceState != null ?
                savedInstanceState.getParcelable("extra_album_params")
                : getIntent().getParcelableExtra("extra_album_params");
    }

    private void showTips(String tips, int cancelTime) {
        // Cancelling the pending hide stops an older timer from clearing a newer tip early. For
        // example, tip A shown at 0 ms with 3000 and tip B at 2000 ms means B still stays its full
        // 3 s.
        if (hideTipsTask != null) {
            handler.removeCallbacks(hideTipsTask);
        }
        setTips(tips);
        // A cancelTime of zero or less keeps the tip until another one replaces it; showLoadError
        // passes -1.
        if (cancelTime > 0) {
            handler.postDelayed(getHideTipsTask(), cancelTime);
        }
    }

    private void showImages(String name, List<String> images, int total) {
        loadingView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setPaths(images);
        }
        totalText.setText(String.format(GalleryContext.getStringResource(R.string.lib_album_string_num), total));
        folderText.setText(name);
    }

    private void toggleSelection(String path) {
        // Removing a path is always allowed. Adding is refused when the set is full: with maxCount
        // 9 and 9 selected, a tenth tap only shows the limit tip for 3 s.
        if (selectedImages.contains(path)) {
            selectedImages.remove(path);
        } else {
            if (selectedImages.size() >= params.maxCount) {
                showTips(String.format(GalleryContext.getStringResource(R.string.lib_album_string_max_select), params.maxCount), 3000);
                return;
            }
            selectedImages.add(path);
        }
    }

    private void setupRecycler() {
        photoList.setLayoutManager(new GridLayoutManager(this, 4));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The decoration is built with the grid's 4 columns and the screen width, and the item
        // height it reports sizes the adapter's cells.
        GridItemDecoration decoration = new GridItemDecoration(4, 6, 6, screenWidth);
        photoList.addItemDecoration(decoration);
        adapter = new PhotoAdapter(this, params.maxCount);
        adapter.setItemSize(decoration.getItemHeight());
        photoList.setAdapter(adapter);
    }

    private void setTips(String tips) {
        tipsText.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
        tipsText.setText(tips);
    }

    private void updateConfirmButton() {
        int selectedCount = selectedImages.size();
        if (selectedCount > 0) {
            String confirmFormat = GalleryContext.getStringResource(R.string.lib_album_string_confirm);
            // The format gets the selected count, then the maximum, for example 3 and 9.
            confirmText.setText(String.format(confirmFormat, selectedCount, params.maxCount));
            confirmText.setVisibility(View.VISIBLE);
        } else {
            confirmText.setVisibility(View.GONE);
        }
    }

    private Runnable getHideTipsTask() {
        if (hideTipsTask == null) {
            // A single Runnable is kept and reused, so that removeCallbacks in showTips can find
            // the pending one.
            hideTipsTask = new Runnable() {
                @Override
                public void run() {
                    setTips("");
                }
            };
        }
        return hideTipsTask;
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        photoList = findViewById(R.id.rcv_photos);
        findViewById(R.id.folder).setOnClickListener(this);
        folderText = findViewById(R.id.tv_folder);
        totalText = findViewById(R.id.tv_total);
        confirmText = findViewById(R.id.tv_config);
        shadeView = findViewById(R.id.view_shade);
        tipsText = findViewById(R.id.tv_tips);
        loadingView = findViewById(R.id.loading);
        bindClicks();
        setupRecycler();
    }

    private void loadFolders() {
        // Each load replaces the stored callback, so the screen holds only the callback of its
        // latest query.
        queryCallback = new MediaQueryThread.QueryCallback() {
            @Override
            public void onImagesLoaded(ImageFolders imageFolders) {
                // A null result becomes the failure message; otherwise the folders travel in
                // message.obj to handleMessage.
                if (isFinishing()) return;

                // Hand the result over to the handler
                int messageType = imageFolders != null ? MSG_MEDIA_LOAD_SUCCEED : MSG_MEDIA_LOAD_FAILED;
                Message message = createMessage(messageType);
                message.obj = imageFolders;
                message.sendToTarget();
            }
        };
        // Every call starts a new query thread. This includes each media change reported by
        // onMediaChanged.
        new MediaQueryThread(this, queryCallback).start();
    }

    private void showLoadError() {
        loadingView.setVisibility(View.GONE);
        // -1 keeps the failure tip on screen with no timeout.
        showTips(GalleryContext.getStringResource(R.string.lib_album_string_load_failed), -1);
    }

    private void bindClicks() {
        backButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    private void returnSelection() {
        int selectedCount = selectedImages.size();
        String[] outputPaths = new String[selectedCount];
        for (int i = 0; i < selectedCount; i++) {
            // Paths come out in the ArraySet's index order, which is not necessarily the order of
            // the taps.
            String path = selectedImages.valueAt(i);
            outputPaths[i] = "file://" + path;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("output", outputPaths);
        // This only sets the result; onClick finishes the activity right after.
        setResult(RESULT_OK, resultIntent);
    }

    private void showFolderPopup() {
        // Before the first successful load there are no folders, so tapping the label does
        // nothing.
        if (folders == null) return;
        // The cap is computed once: the content view height minus 93 dp converted by
        // GalleryContext.dpToPx. If 93 dp converts to 279 px, 1800 px of content gives a cap of
        // 1521.
        if (maxHeight <= 0) {
            int windowHeight = getWindow().findViewById(android.R.id.content).getHeight();
            maxHeight = windowHeight - GalleryContext.dpToPx(93.0F);
        }
        // A new popup is built on every open. folderShowing blocks a second one until
        // onPopupDismiss clears it.
        FolderPopup.create(this).setFolders(folders).setMaxHeight(maxHeight).setPopupListener(this).showAt(folderText);
        folderShowing = true;
    }

    @Override
    public void onPopupShow() {
        shadeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMediaChanged(Uri uri) {
        if (!isFinishing()) {
            // The reload is posted to the handler, so it runs on this screen's looper after the
            // current callback returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadFolders();
                }
            });
        }
    }

    @Override
    public void onFolderSelected(AlbumFolder albumFolder) {
        // Picking the folder already shown does nothing. Ids come from path hashes, and 0 stands
        // for the all-images view.
        if (folderId != albumFolder.getId()) {
            // The folder has been changed, read data
            showImages(albumFolder.getName(), albumFolder.getImages(), albumFolder.getCount());
            folderId = albumFolder.getId();
        }
    }

    @Override
    public void onItemSelected(String imagePath) {
        if (selectedImages == null) {
            // The set is created on the first tap, with capacity for maxCount paths, before
            // toggleSelection reads it.
            selectedImages = new ArraySet<String>(params.maxCount);
        }
        toggleSelection(imagePath);
        updateConfirmButton();
    }

    @Override
    public void onPopupDismiss() {
        shadeView.setVisibility(View.GONE);
        folderShowing = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once finishing, a message is reported as handled and ignored, so no view is touched.
        if (isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case MSG_MEDIA_LOAD_FAILED: {
                showLoadError();
                return true;
            }
            case MSG_MEDIA_LOAD_SUCCEED: {
                ImageFolders imageFolders = (ImageFolders) msg.obj;
                imageFolders.releaseFolders();
                folders = imageFolders.getFolders();
                // The grid now shows all images, so no folder is selected.
                folderId = 0;
                String folderName = GalleryContext.getStringResource(R.string.lib_album_string_all_images);
                showImages(folderName, imageFolders.getPaths(), imageFolders.getImageCount());
                return true;
            }
            case MSG_FOLDER_POPUP_SHOW: {
                showFolderPopup();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.folder) {
            if (!folderShowing) {
                // Clearing any queued popup message first means several quick taps before it is
                // handled open only one popup; folderShowing is set only when the message runs.
                handler.removeMessages(MSG_FOLDER_POPUP_SHOW);
                createMessage(MSG_FOLDER_POPUP_SHOW).sendToTarget();
            }
        } else if (id == R.id.tv_config) {
            // With no tap yet the set is null, and the screen closes without setting a result.
            if (selectedImages != null) {
                returnSelection();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // GalleryContext is set up before anything else, because the views and messages read their
        // strings and sizes through it.
        GalleryContext.init(this);
        super.onCreate(savedInstanceState);
        readParams(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initViews();
        mediaObserver = MediaObserver.register(this);
        loadFolders();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message and runnable keeps loads, tip hides and popup opens from
        // running after destroy.
        handler.removeCallbacksAndMessages(null);
        if (mediaObserver != null) {
            mediaObserver.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The params are saved under the same key that readParams looks for.
        outState.putParcelable("extra_album_params", params);
    }
}
