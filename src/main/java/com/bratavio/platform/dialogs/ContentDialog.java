/*
 * Overlay window that wraps any caller-supplied layout in a shared dialog frame and can set that
 * frame's title text. setContentLayout inflates the frame, nests the given layout in its content
 * area and installs the result, so setDialogTitle finds a title view only after that call.
 */
package com.bratavio.platform.dialogs;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratavio.platform.ui.OverlayWindow;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.ui.R;

public class ContentDialog extends OverlayWindow {

    public ContentDialog(Context context) {
        // Wrapping the context in the dialog theme styles every view later inflated from this
        // window.
        super(new ContextThemeWrapper(context, R.style.QhTheme_Dialog), 32);
    }

    /* (non-Javadoc)
     * @see com.bratavio.platform.ui.OverlayWindow#setContentLayout(int)
     */
    @Override
    public void setContentLayout(int resourceId) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The temporary FrameLayout provides layout parameters for the frame's root without
        // attaching it, because setContentView attaches it below.
        View view = inflater.inflate(AppResources.LayoutRes.dlg_overlay, new FrameLayout(this), false);
        ViewGroup customFrame = (ViewGroup) view.findViewById(AppResources.IdRes.flContentFrame);
        inflater.inflate(resourceId, customFrame, true);

        super.setContentView(view);
    }

    public void setDialogTitle(String title)
    {
        TextView titleView = (TextView)findView(AppResources.IdRes.tvTitle);
        // The null check keeps this call harmless when the current content has no title view.
        if(titleView!=null)
        {
            titleView.setText(title);
        }
    }
}
