package com.tormeno.giornali.async;

/**
 * AdvancedAsyncTask with the platform AsyncTask's shape: doInBackground takes its params as
 * varargs, and execute() runs it with none.
 */
public abstract class AsyncTask<Params, Progress, Result> extends AdvancedAsyncTask<Params[], Progress, Result> {

    @Override
    protected abstract Result doInBackground(Params... params);
}
