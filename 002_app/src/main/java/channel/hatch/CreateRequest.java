/*
 * Builds the parameterless CREATE command that createSocket sends.
 */
package channel.hatch;

import app.command.Command;

public class CreateRequest extends Command {
    public static final String CREATE = "CREATE";

    public CreateRequest() {
        super(CREATE);
    }
}
