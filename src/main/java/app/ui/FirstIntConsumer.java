/*
 * Passes each int to whatever consumer is in consumers[0] at call time, so the slot can be filled
 * later; null drops the value.
 */
package app.ui;

import java.util.function.IntConsumer;

public final class FirstIntConsumer implements java.util.function.IntConsumer {
    public final IntConsumer[] consumers;
    public FirstIntConsumer(IntConsumer[] consumers) { this.consumers = consumers; }
    @Override public final void accept(int value) { IntConsumer consumer = consumers[0]; if (consumer != null) consumer.accept(value); }
}
