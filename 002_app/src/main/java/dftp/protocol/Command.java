package dftp.protocol;

import alrario.DftpServerContext;
import app.log.Logger2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DFTP control command: a method (POST, DEL, STOP, RSP) and named string parameters, sent in one
 * session packet through CommandCodec. Commands the server acts on override handle.
 */
public class Command {
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Command(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getType() {
        return method;
    }

    /**
     * A null value removes the parameter.
     */
    public void setParam(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public String getValue(String key) {
        return params.get(key);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void execute(DftpServerContext context) {
        handle(context);
    }

    /**
     * A command the server does not act on is refused with code 400.
     */
    public void handle(DftpServerContext context) {
        Logger2.error("DftpCommand", "server does not handle " + method);
        context.respond(getParam("ID"), "400");
    }
}
