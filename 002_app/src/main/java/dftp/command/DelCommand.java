/*
 * Carries a DEL request with ID and PATH parameters; on the receiving side it deletes that path
 * for the context's client and answers 200 on success or 400 on failure.
 */
package dftp.command;

import app.alrario.DftpServerFile;
import app.log.Logger2;
import dftp.protocol.Command;
import alrario.DftpServerContext;

public class DelCommand extends Command {
    public DelCommand() {
        super("DEL");
    }

    public DelCommand(String cId, String filePath) {
        this();
        super.setParam("ID", cId);
        super.setParam("PATH", filePath);
    }

    /**
     * Only ID and PATH are copied from the decoded command; any other parameters are dropped.
     */
    public DelCommand(Command command) {
        super(command.getMethod());
        super.setParam("ID", command.getParam("ID"));
        super.setParam("PATH", command.getParam("PATH"));
    }

    @Override
    public void handle(DftpServerContext context) {
        String cId = getParam("ID");
        String filePath = getParam("PATH");

        Logger2.info("CommandDEL", "handleCommandDEL begin " + filePath);
        DftpServerFile serverFile = new DftpServerFile(cId, filePath, context.getClientId());

        synchronized (serverFile) {
            if (serverFile.deleteFile()) {
                Logger2.info("CommandDEL", "path " + serverFile.getPath() + "success");
                // The response reuses the request's ID so the sender can match the answer to its
                // request.
                context.respond(cId, "200");
            } else {
                Logger2.error("CommandDEL", "path " + serverFile.getPath() + "failed");
                context.respond(cId, "400");
            }
        }

        Logger2.info("CommandDEL", "handleCommandDEL end");
    }
}
