package com.veltafen.obd.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 *         An OBD Multi Command is an implementation which executes serval OBD Commands
 *         at once.
 */
public class ObdMultiCommand {
    /**
     * Commands run and are formatted in insertion order. The same command can be added more than
     * once.
     */
    private ArrayList<ObdCommand> commands = new ArrayList<ObdCommand>();

    /**
     * <p>Add a command to the list of commands to execute.</p>
     *
     * @param command A command to add.
     */
    public void add(ObdCommand command) {
        commands.add(command);
    }

    /**
     * <p>Remove a command from the list of commands to execute.</p>
     *
     * @param command A command to remove.
     */
    public void remove(ObdCommand command) {
        // ArrayList.remove(Object) drops only the first entry equal to command.
        commands.remove(command);
    }

    /**
     * <p>
     * Send all the commands in the command list to the OBD.
     * </p>
     *
     * @param in  The input stream.
     * @param out The output stream.
     * @throws java.io.IOException            If it can't write to the stream.
     * @throws java.lang.InterruptedException If it can't proceed.
     */
    public void sendCommands(InputStream in, OutputStream out)
            throws IOException, InterruptedException {
        // Stops at the first command that throws, and later commands are not sent.
        for (ObdCommand command : commands) {
            command.run(in, out);
        }
    }

    /**
     * <p>
     * getFormattedResult.
     * </p>
     *
     * @return a {@link String} object.
     */
    public String getFormattedResult() {
        StringBuilder res = new StringBuilder();
        for (ObdCommand command : commands) {
            res.append(command.getFormattedResult());
            // Every result is followed by "||", the last included, e.g. "A||B||". An empty list
            // gives "".
            res.append("||");
        }
        return res.toString();
    }

}
