package com.veltafen.obd.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This abstract class is to be implemented extended by commands that don't need to be run constantly
 * or at all.  It memoizes the response data so the command isn't sent every time.
 * </p>
 *
 */
public abstract class PersistentCommand extends ObdCommand {

    /**
     * These maps are static, so the cache is shared by every instance. Keys are simple class
     * names, so classes with the same simple name in different packages share one entry.
     */
    private static Map<String, String> knownValues = new HashMap<String, String>();
    private static Map<String, ArrayList<Integer>> knownBuffers = new HashMap<String, ArrayList<Integer>>();

    public PersistentCommand(String cmd) {
        super(cmd);
    }

    /**
     * This method is meant so you can create extensions of your persistent command by passing its keys to the base command.
     * That is why it isn't deep.
     *
     * @param command the command to be created from.
     */
    public PersistentCommand(ObdCommand command) {
        this(command.cmd);
    }

    /**
     * <p>Clears the commands known data (buffer and rawData).</p>
     */
    public static void reset() {
        // New maps replace the old ones. Every command is then sent again on its next run.
        knownValues = new HashMap<String, String>();
        knownBuffers = new HashMap<String, ArrayList<Integer>>();
    }

    /**
     * <p>Convenience method to convert the class object to a key and test.</p>
     *
     * @param clazz clazz of the OBDCommand to be tested
     * @return true or false
     */
    public static boolean knows(final Class clazz) {
        // This key must match the one used in readResult and run.
        final String key = clazz.getSimpleName();
        return knownValues.containsKey(key);
    }

    /**
     * memoize the value, and the resulting buffer information
     * {@inheritDoc}
     */
    @Override
    protected void readResult(InputStream in) throws IOException {
        super.readResult(in);

        // now memoize the result
        final String key = getClass().getSimpleName();
        // The cache is filled only after super.readResult returns. A read that throws leaves
        // nothing cached.
        knownValues.put(key, rawData);
        // A copy is stored, so later changes to this command's buffer do not reach the cache.
        knownBuffers.put(key, new ArrayList<Integer>(buffer));
    }

    /**
     * <p>
     * Uses the memoized response if one is known for this command, otherwise
     * sends the OBD-II request and deals with the response.
     * </p>
     *
     * @param in  a {@link java.io.InputStream} object.
     * @param out a {@link java.io.OutputStream} object.
     * @throws java.io.IOException            if any.
     * @throws java.lang.InterruptedException if any.
     */
    @Override
    public void run(InputStream in, OutputStream out) throws IOException,
            InterruptedException {
        final String key = getClass().getSimpleName();
        if (knownValues.containsKey(key)) {
            rawData = knownValues.get(key);
            // On a hit the cached list itself is assigned, so edits to buffer after this change
            // the cached entry.
            buffer = knownBuffers.get(key);
            // On a hit there is no I/O, and the cached raw data is parsed again.
            performCalculations();
        } else {
            super.run(in, out);
        }
    }
}
