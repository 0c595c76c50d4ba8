// Stand-in for an SDK that App starts with a(context) and that the code does not name: it keeps
// the context and does nothing else.
package com.d;

import android.content.Context;

public class a_2 {
    private static Context context;

    public static void a(Context context) {
        a_2.context = context.getApplicationContext();
    }
}
