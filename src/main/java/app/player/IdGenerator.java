/*
 * Hands out int ids from 1 up to 0xFFFFFF, then wraps back to 1, without locking and across
 * threads.
 */
package app.player;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private final static AtomicInteger counter = new AtomicInteger(1);

    public static int nextId() {
        while (true) {
            final int id = counter.get();
            int next = id + 1;
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            // The compare-and-set fails if another thread moved the counter first, and the loop
            // then retries with the fresh value. At 0xFFFFFF the method returns 0xFFFFFF and
            // stores 1.
            if (counter.compareAndSet(id, next)) {
                return id;
            }
        }
    }
}
