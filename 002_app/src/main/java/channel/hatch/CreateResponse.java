/*
 * Builds and reads the CREATE_RSP reply, which holds RESULT and PORT as string parameters that are
 * parsed on demand.
 */
package channel.hatch;

import app.log.Logger;

import app.command.Command;

public class CreateResponse extends Command {
    public static final String CREATE_RSP = "CREATE_RSP";

    private static final String RESULT = "RESULT";
    private static final String PORT = "PORT";

    public CreateResponse(int result, int port) {
        super(CREATE_RSP);
        putParam(RESULT, String.valueOf(result));
        putParam(PORT, String.valueOf(port));
    }

    /**
     * Copies the type and both parameters from a decoded command, so a missing parameter stays
     * null until a getter parses it.
     */
    public CreateResponse(Command cmd) {
        super(cmd.getType());
        putParam(RESULT, cmd.getParam(RESULT));
        putParam(PORT, cmd.getParam(PORT));
    }

    /**
     * A missing or non-numeric RESULT falls back to 1, which ChannelHatch treats as refusal.
     * Integer.parseInt throws NumberFormatException for null as well.
     */
    public int getResult() {
        int result;
        try {
            result = Integer.parseInt(getParam(RESULT));
        } catch (NumberFormatException e) {
            Logger.error("CommandCreateChannelRsp", "getResult error");
            result = 1;
        }
        return result;
    }

    /**
     * Falls back to 0 in the same way; for example, a PORT of "abc" yields 0.
     */
    public int getPort() {
        int port;
        try {
            port = Integer.parseInt(getParam(PORT));
        } catch (NumberFormatException e) {
            Logger.error("CommandCreateChannelRsp", "getPort error");
            port = 0;
        }
        return port;
    }

}
