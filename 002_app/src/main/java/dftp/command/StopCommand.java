/*
 * Carries a STOP request, keeping only the ID parameter of the decoded command.
 */
package dftp.command;

import dftp.protocol.Command;

public class StopCommand extends Command {

    public StopCommand(Command command) {
        super(command.getMethod());
        super.setParam("ID", command.getParam("ID"));
    }
}
