/*
 * Tests that SimpleAsyncTask runs doInBackground off the main thread and delivers the result to
 * onPostExecute on the main looper. It also checks that a task whose doInBackground throws
 * produces no onPostExecute call. run starts one task that either returns the given string or
 * throws when given null.
 */
package com.evdarex.camera.util.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleAsyncTaskTest {

    private List<String> mHeard = new ArrayList<>();

    private void run(final String result) {
        new SimpleAsyncTask<String>() {
            @Override
            protected String doInBackground() throws Exception {
                assertNotSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                if (result == null) {
                    throw new Exception("failed");
                }
                return result;
            }

            @Override
            protected void onPostExecute(String value) {
                mHeard.add(value + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
            }
        }.execute();
    }

    @Test
    public void resultArrivesOnMainThreadAndExceptionReachesNothing() throws InterruptedException {
        // Tasks run in order on one thread, so the failed one is done when the next one's result arrives.
        run(null);
        run("done");
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so posted results
        // are delivered.
        for (int i = 0; i < 500 && mHeard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only one entry: the failed task produced no onPostExecute call, not even with null.
        assertEquals(List.of("done on main"), mHeard);
    }
}
