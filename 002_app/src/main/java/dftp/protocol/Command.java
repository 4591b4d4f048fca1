/*
 * Wraps app.command.Command: getMethod, setParam and getValue forward to getType, putParam and
 * getParam, and execute forwards to handle, so a subclass overrides only handle.
 */
package dftp.protocol;

import alrario.DftpServerContext;
import app.log.Logger2;

/**
 * A DFTP control command: a method (POST, DEL, STOP, RSP) and named string parameters, sent in one
 * session packet through CommandCodec. Commands the server acts on override handle.
 */
public class Command extends app.command.Command {
    public Command(String method) {
        super(method);
    }

    public String getMethod() {
        return getType();
    }

    /**
     * A null value removes the parameter.
     */
    public void setParam(String key, String value) {
        putParam(key, value);
    }

    public String getValue(String key) {
        return getParam(key);
    }

    public void execute(DftpServerContext context) {
        handle(context);
    }

    /**
     * A command the server does not act on is refused with code 400.
     */
    public void handle(DftpServerContext context) {
        Logger2.error("DftpCommand", "server does not handle " + getMethod());
        // The answer carries the command's own ID parameter, so the reply can be matched to its
        // request.
        context.respond(getParam("ID"), "400");
    }
}
