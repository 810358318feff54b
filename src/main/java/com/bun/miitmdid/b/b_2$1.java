/*
 * AsyncTask subclass tied to an outer b_2 instance, which it keeps in both fields; each of its
 * work methods is declared native.
 */
package com.bun.miitmdid.b;

import android.os.AsyncTask;

class b_2$1 extends AsyncTask {
    final b_2 val$b;
    b_2 a;

    b_2$1(b_2 outer) {
        super();
        val$b = outer;
        a = val$b;
    }


    protected native b_2.b_3 a(Void... p0);

    protected native void a(b_2.b_3 p0);

    @Override
    protected native Object doInBackground(Object[] p0);

    @Override
    protected native void onPostExecute(Object p0);
}
