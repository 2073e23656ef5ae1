package server;

public class Fail extends RuntimeException {
    public final String result;

    public Fail(String result, String message) {
        super(message);
        this.result = result;
    }
}
