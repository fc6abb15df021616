package com.quarador.android;

import android.content.Context;
import android.view.View;

/**
 * Base of a framework page: a controller that supplies its view and takes the host's lifecycle
 * calls.
 */
public abstract class LFView {

    protected Context context;
    protected int formLevel = 0;

    public LFView(Context context) {
        this.context = context;
    }

    public void setFormLevel(int level) {
        this.formLevel = level;
    }

    public abstract void init();

    public abstract FormParameter getFormParameter();

    public abstract void refreshByTime();

    public abstract void refresh();

    public abstract void OnDestroy();

    public abstract View getView();
}
