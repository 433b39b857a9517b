package com.evlerio.core.app;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller with a content view that its host shows inside the activity's window. The host
 * attaches it to a container (its stub), activates it while the activity is in front and asks it
 * first about Back; requestDetach takes it away again. A controller may have sub-controllers whose
 * views it shows itself: those it activates are active while it is.
 */
public class AppDialog {
    private final ManagedContext context;
    private View contentView;
    private ViewGroup stub;
    private final List<AppDialog> subControllers = new ArrayList<>();
    private AppDialog parent;
    private boolean selected;
    private boolean active;
    private boolean activatedBefore;

    public AppDialog(AppContext context) {
        this.context = ManagedContext.from((android.content.Context) context);
    }

    public AppDialog(AppContext context, int layoutId) {
        this(context);
        setContentView(layoutId);
    }

    public ManagedContext getContext() {
        return context;
    }

    public Activity getActivity() {
        return ActivityUtils.getActivity(context);
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public Resources getResources() {
        return context.getResources();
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
     * Called by the host: shows the content view in the stub, in its own layout params when it
     * has them, else filling the stub, and activates this controller.
     */
    public void attach(ViewGroup stub) {
        this.stub = stub;
        stub.addView(contentView, contentView.getLayoutParams() != null ? contentView.getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onAttachToStub();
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
        onDetachFromStub();
        stub.removeView(contentView);
        stub = null;
    }

    /**
     * Called by the host when the activity comes to the front or leaves it.
     */
    public void setActive(boolean active) {
        if (this.active == active || (active && stub == null && parent == null)) {
            return;
        }
        this.active = active;
        if (active) {
            boolean first = !activatedBefore;
            activatedBefore = true;
            onActive(first);
        }
        for (AppDialog controller : subControllers) {
            controller.setActive(active && controller.selected);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void addSubController(AppDialog controller) {
        subControllers.add(controller);
        controller.parent = this;
    }

    public void removeSubController(AppDialog controller) {
        deactivate(controller);
        subControllers.remove(controller);
        controller.parent = null;
    }

    public List<AppDialog> getSubControllers() {
        return subControllers;
    }

    /**
     * Makes the sub-controller active now, if this one is, and whenever this one becomes active.
     */
    public void activate(AppDialog controller) {
        controller.selected = true;
        controller.setActive(active);
    }

    public void deactivate(AppDialog controller) {
        controller.selected = false;
        controller.setActive(false);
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

    /**
     * Called once the content view is in its stub.
     */
    protected void onAttachToStub() {
    }

    /**
     * Called before the content view leaves its stub.
     */
    protected void onDetachFromStub() {
    }
}
