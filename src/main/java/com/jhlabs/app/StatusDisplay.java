package com.jhlabs.app;

/**
 * Something that can show a status message and the progress of a long job.
 */
public interface StatusDisplay {
    public void showMessage(String message);

    public void showProgress(int percentage);
}
