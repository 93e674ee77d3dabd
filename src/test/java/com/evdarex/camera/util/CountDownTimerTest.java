/*
 * Tests CountDownTimer's callback order and spacing on Robolectric's paused main looper. Each
 * timer is an anonymous subclass that records every tick value and the finish as "value@seconds",
 * measured from when the test instance was built. runUntil advances the looper in step with real
 * time until enough entries arrive.
 */
package com.evdarex.camera.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    private List<String> mHeard = new ArrayList<>();
    /**
     * Taken when JUnit builds the test instance, before any timer starts, so the first tick reads
     * as second 0.
     */
    private long mStart = SystemClock.uptimeMillis();

    /** Seconds since the start on the looper's clock, to the nearest. */
    private long seconds() {
        // Rounding absorbs small drift: for example, 1003 ms gives 1.003 and then 1.
        return Math.round((SystemClock.uptimeMillis() - mStart) / 1000.0);
    }

    private CountDownTimer timer(int seconds) {
        return new CountDownTimer(seconds) {
            @Override
            public void onTick(int currentSeconds) {
                mHeard.add(currentSeconds + "@" + seconds());
            }

            @Override
            public void onFinish() {
                mHeard.add("finish@" + seconds());
            }
        };
    }

    /** Runs the looper until this much is heard, or for 4 s at most. */
    private void runUntil(int heard) throws InterruptedException {
        // The timer measures its delays with the wall clock, so the looper's clock keeps pace.
        long wall = System.currentTimeMillis();
        // At most 80 passes of 50 ms, about 4 s. Each pass advances the looper by the real time
        // that passed, so delays based on real time fall due.
        for (int i = 0; i < 80 && mHeard.size() < heard; i++) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - wall));
            wall = now;
        }
    }

    @Test
    public void ticksASecondApartThenFinishes() throws InterruptedException {
        timer(3).start();
        runUntil(4);
        // A 3-second timer ticks 3, 2, 1 at seconds 0, 1, 2 and finishes at 3, giving four
        // entries.
        assertEquals(List.of("3@0", "2@1", "1@2", "finish@3"), mHeard);
    }

    @Test
    public void countsDownAgainWhenStartedAfterFinishing() throws InterruptedException {
        CountDownTimer timer = timer(2).start();
        runUntil(3);
        // Restarting right after the finish begins a second count at second 2; runUntil(6) counts
        // the three earlier entries too.
        timer.start();
        runUntil(6);
        assertEquals(List.of("2@0", "1@1", "finish@2", "2@2", "1@3", "finish@4"), mHeard);
    }

    @Test
    public void cancelStopsIt() {
        CountDownTimer timer = timer(3).start();
        // 1.5 s covers the ticks at 0 and 1 s; after cancel, 5 more seconds add nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("3@0", "2@1"), mHeard);
    }
}
