/*
 * Stand-in for Firebase encoders' JsonDataEncoderBuilder settings, under this renamed name
 * (library internals, not runnable here): only the members the app calls.
 */
package encoders;

import java.util.Map;

public class EncoderConfig {
    public Map<Class<?>, Object> objectEncoders;
    public Map<Class<?>, Object> valueEncoders;
    public Object fallbackEncoder;
    public boolean ignoreNulls;
}
