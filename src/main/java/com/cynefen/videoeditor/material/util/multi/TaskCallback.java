package com.cynefen.videoeditor.material.util.multi;

/**
 * Hears one download task; MultiTaskCallback forwards to it only while its tag equals the task key.
 */
public abstract class TaskCallback {

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public abstract void progress(int current, int total);

    public abstract void down();

    public abstract void failed();

    public abstract void start();
}
