/*
 * Stand-in for Firebase encoders' JsonValueObjectEncoderContext, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package encoders;

import java.io.Writer;
import java.util.Map;

public class JsonEncoder {
    public final Writer writer;

    public JsonEncoder(Writer writer, Map<Class<?>, Object> objectEncoders,
            Map<Class<?>, Object> valueEncoders, Object fallbackEncoder, boolean ignoreNulls) {
        this.writer = writer;
    }

    public void encodeObject(Object value) {
    }

    public void finish() {
    }
}
