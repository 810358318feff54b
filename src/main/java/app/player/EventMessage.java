package app.player;

/**
 * An event of the streaming engine, as EventBus5 hands it to the streaming service: 1 the upload
 * speed (FloatPayload), 2 the frame rate and the share of frames dropped (IntFloatPayload), 3 an
 * error (ErrorPayload), 4 the transfer ended (no payload).
 */
public class EventMessage {
    public final int type;
    public final Object payload;

    public EventMessage(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public static class FloatPayload {
        public final float value;

        public FloatPayload(float value) {
            this.value = value;
        }
    }

    public static class IntFloatPayload {
        public final int value;
        public final float ratio;

        public IntFloatPayload(int value, float ratio) {
            this.value = value;
            this.ratio = ratio;
        }
    }

    public static class ErrorPayload {
        public final int code;
        public final String text;

        public ErrorPayload(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }
}
