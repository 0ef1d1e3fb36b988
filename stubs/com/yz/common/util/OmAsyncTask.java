// Stands for the com.yz common library's async task (not available here); hands on to android.os.AsyncTask:
// doInBackground runs off the main thread, onPostExecute on it, and cancel(boolean) stops it.
package com.yz.common.util;

import android.os.AsyncTask;

public abstract class OmAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
