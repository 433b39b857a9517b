package com.evlerio.core.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A controller with a content view that its host shows inside the activity's window. The host
 * attaches it to a container (its stub), activates it while the activity is in front and asks it
 * first about Back; requestDetach takes it away again.
 */
public class AppDialog {
    private final ManagedContext context;
    private View contentView;
    private ViewGroup stub;
    private boolean active;
    private boolean activatedBefore;

    public AppDialog(AppContext context) {
        this.context = context instanceof ManagedContext
                ? (ManagedContext) context : ManagedContext.from((android.content.Context) context);
    }

    public ManagedContext getContext() {
        return context;
    }

    public Activity getActivity() {
        return ActivityUtils.getActivity(context);
    }

    public void setContentView(int layoutId) {
        setContentView(LayoutInflater.from(context).inflate(layoutId, null, false));
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Called by the host: shows the content view in the stub and activates this controller.
     */
    public void attach(ViewGroup stub) {
        this.stub = stub;
        stub.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setActive(true);
    }

    public boolean isAttached() {
        return stub != null;
    }

    public void requestDetach() {
        if (stub == null) {
            return;
        }
        setActive(false);
        stub.removeView(contentView);
        stub = null;
    }

    /**
     * Called by the host when the activity comes to the front or leaves it.
     */
    public void setActive(boolean active) {
        if (this.active == active || (active && stub == null)) {
            return;
        }
        this.active = active;
        if (active) {
            boolean first = !activatedBefore;
            activatedBefore = true;
            onActive(first);
        }
    }

    /**
     * Called by the host on Back; true when this controller consumed it.
     */
    public boolean dispatchBack() {
        return onBack();
    }

    protected void onActive(boolean first) {
    }

    protected boolean onBack() {
        return false;
    }
}
