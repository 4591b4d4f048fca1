/*
 * Carries a response whose RSPID is the ID of the answered request and whose CODE is a status such
 * as 200, 400 or 500.
 */
package dftp.command;

import dftp.protocol.Command;

public class RspCommand extends Command {
    public RspCommand() {
        super("RSP");
    }

    public RspCommand(String id, String code) {
        this();
        super.setParam("RSPID", id);
        super.setParam("CODE", code);
    }

    public RspCommand(Command command) {
        super(command.getMethod());
        super.setParam("RSPID", command.getParam("RSPID"));
        super.setParam("CODE", command.getParam("CODE"));
    }
}
