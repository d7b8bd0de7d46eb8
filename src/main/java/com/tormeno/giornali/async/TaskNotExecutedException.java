/*
 * Checked exception thrown by get when execute has not been called first.
 */
package com.tormeno.giornali.async;

public class TaskNotExecutedException extends Exception {
    public TaskNotExecutedException() {
        super("Task not executed before calling get()");
    }
}
