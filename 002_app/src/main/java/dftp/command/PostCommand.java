/*
 * Carries a POST request that announces a file upload by ID, PATH and LENGTH, and on the receiving
 * side prepares the target file before data arrives. The handler validates the parameters,
 * replaces any existing file, creates parent directories, then either creates an empty file for
 * length zero or opens the file and passes it to the context to receive the bytes. Each failure
 * answers an error code under the request ID and stops.
 */
package dftp.command;

import app.alrario.DftpServerFile;
import app.log.Logger2;
import dftp.protocol.Command;
import alrario.DftpServerContext;

public class PostCommand extends Command {
    public final String logTag = "CommandPOST";

    public PostCommand() {
        super("POST");
    }

    public PostCommand(String fileid, String filePath, String length) {
        this();
        setParam("ID", fileid);
        setParam("PATH", filePath);
        setParam("LENGTH", length);
    }

    public PostCommand(Command command) {
        super(command.getMethod());
        setParam("ID", command.getParam("ID"));
        setParam("PATH", command.getParam("PATH"));
        setParam("LENGTH", command.getParam("LENGTH"));
    }

    @Override
    public void handle(DftpServerContext context) {
        String cId = getParam("ID");
        String filePath = getParam("PATH");
        String lens = getParam("LENGTH");
        // A missing LENGTH becomes -1 so the check below rejects it; a non-numeric value makes
        // parseLong throw NumberFormatException, which is not caught here.
        long fileLength = lens == null ? -1 : Long.parseLong(lens);

        // Example: LENGTH "-5" parses to -5 and gets 400, as does a request with no PATH.
        if (filePath == null || lens == null || fileLength < 0) {
            Logger2.error(logTag, "invalid input. path " + filePath + ", length " + lens + " cId=" + cId);
            context.respond(cId, "400");
            return;
        }

        DftpServerFile dftpFile = new DftpServerFile(cId, filePath, context.getClientId());
        synchronized (dftpFile) {
            dftpFile.setFileTotalLength(fileLength);
            Logger2.debug(logTag, "server recvFile cId=" + cId + " len=" + fileLength + " path=" + filePath);

            /**
             * Determine whether exist the file in this path.
             */
            if (dftpFile.exists()) {
                // An existing file is deleted rather than reused; if the delete fails the request
                // is refused with 400.
                Logger2.error(logTag, "file already exist.");
                if (!dftpFile.deleteFile()) {
                    Logger2.error(logTag, "file delete fail when file already exists");
                    context.respond(cId, "400");
                    return;
                }
            }

            /**
             * => mkdir for file path if not exist.
             */
            if (!dftpFile.makeParentDirs()) {
                Logger2.error(logTag, "mkdir for file error.");
                context.respond(cId, "400");
                return;
            }

            /**
             * => if the file length == 0, just create the file
             */
            if (fileLength == 0) {
                if (!dftpFile.create()) {
                    Logger2.error(logTag, "create file error");
                    // Directories may already have been made for this file, so rollbackDirs runs
                    // before answering 500.
                    dftpFile.rollbackDirs();
                    context.respond(cId, "500");
                    return;
                }
                Logger2.debug(logTag, "file is empty, just create new file  path=" + filePath);
                // A zero-length file needs no data transfer, so 200 is answered at once and
                // startRecv is never called.
                context.respond(cId, "200");
                return;
            }

            /**
             * if normally open the file to get ready for receiving data.
             */
            if (!dftpFile.openFile()) {
                Logger2.error(logTag, "open file error.");

                // delete the file also
                if (dftpFile.exists()) {
                    if (!dftpFile.deleteFile()) {
                        Logger2.error(logTag, "file delete fail when file open error");
                    }
                }

                context.respond(cId, "400");
                return;
            }

            // This path sends no response itself; it hands the request ID and the open file to the
            // context to receive the data.
            context.startRecv(cId, dftpFile);
        }
    }
}
