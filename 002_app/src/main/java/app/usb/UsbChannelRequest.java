/*
 * Builds and reads the CREATE_USB command, carrying two integers as string parameters; a received
 * Command can be rewrapped to read them back as numbers.
 */
package app.usb;

import app.command.Command;
import app.log.Logger;

/**
 * Channel hatch command that hands the USB authorization to the peer: the device id travels as
 * RESULT and the authorization group as PORT.
 */
public class UsbChannelRequest extends Command {
    public static final String CREATE_USB = "CREATE_USB";

    private static final String RESULT = "RESULT";
    private static final String PORT = "PORT";

    public UsbChannelRequest(int deviceId, int authGroup) {
        super(CREATE_USB);
        putParam(RESULT, String.valueOf(deviceId));
        putParam(PORT, String.valueOf(authGroup));
    }

    /**
     * Keeps the received command's type and copies only the two parameters.
     */
    public UsbChannelRequest(Command cmd) {
        super(cmd.getType());
        putParam(RESULT, cmd.getParam(RESULT));
        putParam(PORT, cmd.getParam(PORT));
    }

    public int getResult() {
        return parse(RESULT, -1);
    }

    public int getPort() {
        return parse(PORT, 0);
    }

    /**
     * A missing or non-numeric value makes parseInt throw NumberFormatException, as parseInt(null)
     * also does, so getResult falls back to -1 and getPort to 0.
     */
    private int parse(String key, int fallback) {
        try {
            return Integer.parseInt(getParam(key));
        } catch (NumberFormatException e) {
            Logger.error("UsbChannelRequest", "parse " + key + " error");
            return fallback;
        }
    }
}
