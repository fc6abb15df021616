/*
 * Base for page views that are hosted as forms. Subclasses supply the content view and the
 * lifecycle callbacks, while this class gives empty refresh and destroy handlers and a full-size
 * form layout without a title.
 */
package com.quarador.mobile.widget.lviewpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

public abstract class FragmentView extends LFView
{

    public FragmentView(Context context)
    {
        super(context);
    }

    public abstract View onCreateView(Context context);

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroyView();

    public abstract void onDestroy();

    public void setLevel(int level)
    {
        super.setFormLevel(level);
    }

    @Override
    public void init()
    {

    }

    /**
     * Each call builds a new parameter with no title bar and MATCH_PARENT width and height.
     */
    @Override
    public FormParameter getFormParameter()
    {
        FormParameter parameter = new FormParameter();

        parameter.setShowtitle(false);
        parameter.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        parameter.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        return parameter;
    }

    @Override
    public void refreshByTime()
    {

    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void OnDestroy()
    {
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    @Override
    public View getView()
    {
        return null;
    }
}
